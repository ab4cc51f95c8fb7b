/*
 * Gives the older paywall its subscription calls. The entitlement and restore are passed through
 * to PaywallSubscriptionManager, while offerings and purchases go straight to the RevenueCat
 * Purchases singleton. The three public fetch methods differ only in the identifier they pass to
 * fetchOffering, and every successful fetch also refreshes isTrialEligibility. Callbacks get
 * either a result or an error; both are null when neither the named nor the current offering
 * exists.
 */
package com.fendebex.pulse.utilities.subscriptions

import android.app.Activity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.purchaseWith
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager

/**
 * The older paywall's view of the subscription: the Plus state comes from PaywallSubscriptionManager,
 * the offerings and purchases from RevenueCat.
 */
object SbSubscriptionManager {

    /** Whether the offered plan starts with a trial; set from the last fetched offering. */
    var isTrialEligibility = false
        /**
         * Written only by fetchOffering, so it reflects the last fetch that found an offering and
         * stays false before any such fetch.
         */
        private set

    val hasPlusEntitlement: Boolean
        get() = PaywallSubscriptionManager.hasPlusEntitlement

    /**
     * Same value as hasPlusEntitlement, under a second name.
     */
    val isFendebexPlus: Boolean
        get() = hasPlusEntitlement

    /**
     * A null identifier skips the lookup by name and takes the current offering.
     */
    fun fetchOfferingWithoutDiscount(callback: (SbSubscriptionOffering?, PurchasesError?) -> Unit) =
        fetchOffering(null, callback)

    fun fetchOfferingWithDiscount(callback: (SbSubscriptionOffering?, PurchasesError?) -> Unit) =
        fetchOffering(OfferingIdentifier.REGULAR_DISCOUNTED, callback)

    fun fetchOfferingByDiscountGroupId(
        discountGroupId: String,
        callback: (SbSubscriptionOffering?, PurchasesError?) -> Unit
    ) = fetchOffering(discountGroupId, callback)

    /** The offering named [identifier] (the current one when null or unknown), with the current one as origin. */
    private fun fetchOffering(identifier: String?, callback: (SbSubscriptionOffering?, PurchasesError?) -> Unit) {
        Purchases.sharedInstance.getOfferingsWith(
            onError = { error -> callback(null, error) },
            onSuccess = { offerings ->
                val current = offerings.current
                val offering: Offering? = identifier?.let { offerings.all[it] } ?: current
                if (offering == null) {
                    // There is no offering to show, yet the fetch succeeded, so no error is passed
                    // either.
                    callback(null, null)
                } else {
                    // True when at least one package's product has a free-trial subscription
                    // option; products without subscription options count as no trial.
                    isTrialEligibility = offering.availablePackages.any { it.product.subscriptionOptions?.freeTrial != null }
                    // The origin is always the current offering, even when a discounted one was
                    // picked, so the paywall can set the two side by side.
                    callback(SbSubscriptionOffering(offering, originOffering = current), null)
                }
            }
        )
    }

    fun purchasePackage(
        activity: Activity,
        packageItem: Package,
        callback: (StoreTransaction?, CustomerInfo?, PurchasesError?, Boolean) -> Unit
    ) {
        // The fourth callback argument is the user-cancelled flag from onError; a success always
        // passes false.
        Purchases.sharedInstance.purchaseWith(
            PurchaseParams.Builder(activity, packageItem).build(),
            onError = { error, userCancelled -> callback(null, null, error, userCancelled) },
            onSuccess = { transaction, customerInfo ->
                callback(transaction, customerInfo, null, false)
            }
        )
    }

    fun restore(callBack: (CustomerInfo?, PurchasesError?) -> Unit) = PaywallSubscriptionManager.restore(callBack)
}
