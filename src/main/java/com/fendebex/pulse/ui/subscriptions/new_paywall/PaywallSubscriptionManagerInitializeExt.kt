/*
 * Configures the RevenueCat Purchases SDK with the given context and optional app user id. It then
 * sets SubscriptionUserState as the listener for updated customer info; the configure call must
 * come first, since sharedInstance is only usable after it.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.content.Context

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

fun PaywallSubscriptionManager.initialize(context: Context, appUserId: String?) {
    Purchases.configure(
        PurchasesConfiguration.Builder(
            context,
            "REVENUECAT_API_KEY_PLACEHOLDER"
        ).appUserID(appUserId).build()
    )
    Purchases.sharedInstance.updatedCustomerInfoListener = SubscriptionUserState
}
