/*
 * Renders one LazyColumn row per index by casting the item at that index to a RevenueCat Package
 * and showing it as a PackageCard. Tapping the card starts a purchase through
 * PaywallSubscriptionManager, and a canceled purchase calls
 * HardcodedDeeplinkPaywallsHelper.showSecretDeal.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.revenuecat.purchases.Package
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.HardcodedDeeplinkPaywallsHelper

/** LazyColumn item **content** composable: a [PackageCard] that purchases its package when tapped. */
class OfferingsItemContent(
    private val items: List<Any>,
    private val context: Context
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry of items must be a Package, or this cast throws ClassCastException.
        val pkg = items[index] as Package

        // Keyed on pkg and context, so recomposition reuses the same lambda until one of them
        // changes.
        val onClick: () -> Unit = remember(pkg, context) {
            click@{
                // A purchase needs a ComponentActivity, so with any other context the tap does
                // nothing.
                val activityContext = context as? ComponentActivity ?: return@click
                PaywallSubscriptionManager.purchaseSelectedPackage(
                    pkg = pkg,
                    activityContext = activityContext,
                    onSuccess = { _, _, _ -> },
                    cancelSubscriptionCallback = {
                        (context as? Activity)?.let { HardcodedDeeplinkPaywallsHelper.showSecretDeal(it) }
                    }
                )
            }
        }

        PackageCard(
            pkg = pkg,
            onClick = onClick
        )
    }
}
