/*
 * Runs a subscription purchase for a selected RevenueCat package. purchaseSelectedPackage first
 * refreshes customer info and stops if that fails or if Plus is already active with auto-renew on.
 * Otherwise startSelectedPackagePurchase picks a subscription option, captures a request token and
 * calls purchaseWith. Each result is checked against that token, and if it is no longer current it
 * is reported as not completed instead of being applied. onComplete's Boolean is true only for a
 * purchase or restore that was accepted.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.app.Activity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.purchaseWith
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog

/**
 * A null package ends at once with (null, false, null), with no refresh and no purchase.
 */
fun PaywallSubscriptionManager.purchaseSelectedPackage(
    pkg: Package?,
    activity: Activity,
    onComplete: (CustomerInfo?, Boolean?, PurchasesError?) -> Unit,
    onUserCanceled: () -> Unit
) {
    if (pkg == null) {
        onComplete(null, false, null)
        return
    }

    refreshCustomerInfoForPaywall { refreshed, refreshError ->
        if (!refreshed) {
            // With no refresh error, the reported code falls back to "customerInfoUnavailable";
            // otherwise it is the error code's number as text.
            purchaseError(activity, refreshError?.code?.code?.toString() ?: "customerInfoUnavailable")
            onComplete(null, false, refreshError)
            return@refreshCustomerInfoForPaywall
        }

        val refreshedCustomerInfo = SubscriptionUserState.currentCustomerInfo

        // Blocks a second purchase while an active Plus entitlement auto-renews. The refreshed
        // info is returned with false and no error.
        if (hasPlusEntitlement && isPlusAutoRenewEnabled) {
            RevenueCatLog.d("MC_9837", "purchase_preflight_blocked activePlus=true autoRenew=true package=${pkg.identifier}")
            onComplete(refreshedCustomerInfo, false, null)
            return@refreshCustomerInfoForPaywall
        }

        startSelectedPackagePurchase(
            manager = this,
            pkg = pkg,
            activity = activity,
            onComplete = onComplete,
            onUserCanceled = onUserCanceled
        )
    }
}

private fun startSelectedPackagePurchase(
    manager: PaywallSubscriptionManager,
    pkg: Package,
    activity: Activity,
    onComplete: (CustomerInfo?, Boolean?, PurchasesError?) -> Unit,
    onUserCanceled: () -> Unit
) {
    val subscriptionOptions = pkg.product.subscriptionOptions

    // Example: for "annual_no_trial" with options [trial, base] this picks base, and for "annual"
    // it picks trial. When no option has a trial, a normal package falls back to the first option,
    // while a _no_trial package gets null if every option has a free phase.
    var selectedOption = subscriptionOptions?.let {
        if (pkg.identifier.contains("_no_trial", ignoreCase = true)) {
            it.find { option -> option.freePhase == null }
        } else {
            it.find { option -> option.freePhase != null } ?: it.firstOrNull()
        }
    }

    if (selectedOption != null) {
        // Captured before purchaseWith so that each result can be matched against the identity
        // state that started it.
        val requestToken = SubscriptionUserState.captureRevenueCatRequest()
        val params = PurchaseParams.Builder(activity, selectedOption).build()

        Purchases.sharedInstance.purchaseWith(
            params,
            onError = { error, userCancelled ->
                if (!SubscriptionUserState.isCurrentRevenueCatRequest(requestToken)) {
                    // Stale error: it is passed on with false, and no cancel or error UI is shown.
                    RevenueCatLog.d("MC_9837", "purchase_result_discarded reason=identity_changed")
                    onComplete(null, false, error)
                    return@purchaseWith
                }

                RevenueCatLog.d("MC_", "error on purchase = ${error.message}")

                if (userCancelled || error.code == PurchasesErrorCode.PurchaseCancelledError) {
                    // Cancellation calls onUserCanceled instead of onComplete.
                    manager.subscriptionCanceledByUser()
                    onUserCanceled()
                } else if (isAlreadySubscribedPurchaseError(error)) {
                    // The restore result is delivered only if the token is still current;
                    // otherwise onComplete is not called from this branch.
                    manager.alreadySubscribedRestorePrompt(activity, error.message) { restoredCustomerInfo ->
                        if (SubscriptionUserState.isCurrentRevenueCatRequest(requestToken)) {
                            syncDebugPlusStateAfterSuccessfulPurchase(activity, restoredCustomerInfo)
                            onComplete(restoredCustomerInfo, true, null)
                        }
                    }
                } else {
                    if (error.code == PurchasesErrorCode.PurchaseNotAllowedError) {
                        manager.parentalControlError(activity)
                    } else {
                        manager.purchaseError(
                            activity,
                            error.code.code.toString()
                        )
                    }
                    // Failure reports whatever manager.customerInfo holds, not info from this
                    // purchase call.
                    onComplete(manager.customerInfo, false, error)
                }
            },
            onSuccess = { _, customerInfo ->
                if (!SubscriptionUserState.applyCustomerInfo(customerInfo, requestToken)) {
                    // applyCustomerInfo both checks the token and, when it is current, applies the
                    // info; false means the success was discarded.
                    RevenueCatLog.d("MC_9837", "purchase_success_discarded reason=identity_changed")
                    onComplete(null, false, null)
                    return@purchaseWith
                }

                syncDebugPlusStateAfterSuccessfulPurchase(activity, customerInfo)
                onComplete(customerInfo, true, null)
            }
        )
    } else {
        // When no option is found, this branch only logs; neither onComplete nor onUserCanceled is
        // called.
        RevenueCatLog.e("MC_", "No valid subscription option found for ${pkg.identifier}")
    }
}

private fun isAlreadySubscribedPurchaseError(error: PurchasesError): Boolean {
    if (error.code == PurchasesErrorCode.ProductAlreadyPurchasedError) return true
    // Falls back to matching the message text, case-insensitively; a null message yields false.
    return error.message?.lowercase()?.contains("already subscribed") == true
}

/**
 * Called after an accepted purchase and after an accepted restore from the already-subscribed
 * prompt.
 */
private fun syncDebugPlusStateAfterSuccessfulPurchase(
    activity: Activity,
    customerInfo: CustomerInfo
) {
    // Intentionally empty.
}
