/*
 * Writes a debug log of the annual baseline price, the discounted price and their percentage
 * badge. It does this only when offerings are ready, the discount label contains "secret" in any
 * case, both prices exist and they pass the order check.
 */
package com.fendebex.pulse.ui.subscriptions

import androidx.compose.runtime.State

import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatUtils

internal fun logSecretDiscount(
    effectiveDiscount: String?,
    offeringsReady: State<Boolean>
) {
    if (!offeringsReady.value) return
    // A null label fails too, because null?.contains(...) gives null, which is not true.
    if (effectiveDiscount?.contains("secret", ignoreCase = true) != true) return

    val baselinePrice = PaywallSubscriptionManager.getAnnualPriceWithoutDiscount()
    val selectedPrice = PaywallSubscriptionManager.getAnnualPriceWithDiscount()
    if (baselinePrice == null || selectedPrice == null) return
    // Returns before computing the badge when the two prices fail the utility's order check.
    if (!RevenueCatUtils.isDiscountPriceOrderValid(baselinePrice, selectedPrice)) return

    val badge = RevenueCatUtils.calculatePercentageDifference(baselinePrice, selectedPrice)
    RevenueCatLog.d(
        "MC_9837",
        "secret_dialog_title_discount baseline=$baselinePrice selected=$selectedPrice badge=$badge"
    )
}
