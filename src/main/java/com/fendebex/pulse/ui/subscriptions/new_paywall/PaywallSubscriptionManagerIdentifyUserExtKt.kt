/*
 * Ties the app's user identity to the RevenueCat SDK: identifyUser and createAlias log in under an
 * app user ID, and logOutUser returns the SDK to an anonymous user. Each call first opens an
 * identity request with SubscriptionUserState and keeps its token. The SDK callbacks hand that
 * token back, and attributes are refreshed and the caller's callback runs only when
 * SubscriptionUserState reports the request as still current. When it is not current, the request
 * is finished silently, so callers cannot count on a callback arriving.
 */
@file:JvmName("PaywallSubscriptionManagerIdentifyUserExtKt")

package com.fendebex.pulse.ui.subscriptions.new_paywall

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.logOutWith
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/**
 * Logs in under appUserId. callBack receives (customerInfo, null) on success or (null, error) on
 * failure, and only while this request is still current.
 */
fun PaywallSubscriptionManager.identifyUser(
    appUserId: String,
    callBack: ((CustomerInfo?, PurchasesError?) -> Unit)? = null
) {
    RevenueCatLog.d(
        "MC_",
        "RC identifyUser start appUserId=$appUserId parseUserId=${ParseUtilities.userId()} isRegistered=${ParseUtilities.isRegistered()}"
    )
    // Campaign state is reset only when the ID differs from the SDK's current one, so identifying
    // the same user twice keeps campaign data.
    if (Purchases.sharedInstance.appUserID != appUserId) {
        CampaignManager.resetForUserChange()
    }
    // The token is taken before logInWith starts so that both callbacks can ask
    // SubscriptionUserState whether this request is still the current one.
    val identityRequest = SubscriptionUserState.beginRevenueCatIdentityRequest(appUserId)
    Purchases.sharedInstance.logInWith(
        appUserId,
        onError = { error ->
            val isCurrentRequest = SubscriptionUserState.finishRevenueCatIdentityRequest(identityRequest)
            RevenueCatLog.d("MC_", "RC identifyUser error appUserId=$appUserId current=$isCurrentRequest error=${error.message}")
            if (isCurrentRequest) {
                callBack?.invoke(null, error)
            }
        },
        onSuccess = { customerInfo, _ ->
            RevenueCatLog.d(
                "MC_",
                "UserId from parse:$appUserId and customerInfo:$customerInfo | isPlus? ${customerInfo.entitlements["cloud-library-basic"]?.isActive}"
            )

            val isCurrentRequest = SubscriptionUserState.applyCustomerInfo(customerInfo, identityRequest)
            if (isCurrentRequest) {
                // attributes() runs only after applyCustomerInfo has accepted the info for this
                // request, so it is not sent for a result that was discarded.
                this.attributes()
                RevenueCatLog.d("MC_", "RC identifyUser applied appUserId=$appUserId rcAppUserId=${customerInfo.originalAppUserId}")
            } else {
                // A stale success is not applied, but its request is still finished here, so every
                // path finishes the request, as the error branch does.
                SubscriptionUserState.finishRevenueCatIdentityRequest(identityRequest)
                RevenueCatLog.d("MC_", "RC identifyUser ignored appUserId=$appUserId rcAppUserId=${customerInfo.originalAppUserId}")
            }
            if (isCurrentRequest) {
                callBack?.invoke(customerInfo, null)
            }
        }
    )
}


/**
 * Same steps and callback contract as identifyUser, also through logInWith; only the log text
 * differs.
 */
fun PaywallSubscriptionManager.createAlias(
    appUserId: String,
    callBack: ((CustomerInfo?, PurchasesError?) -> Unit)? = null
) {
    RevenueCatLog.d(
        "MC_",
        "RC createAlias start appUserId=$appUserId parseUserId=${ParseUtilities.userId()} isRegistered=${ParseUtilities.isRegistered()}"
    )
    if (Purchases.sharedInstance.appUserID != appUserId) {
        CampaignManager.resetForUserChange()
    }
    val identityRequest = SubscriptionUserState.beginRevenueCatIdentityRequest(appUserId)
    Purchases.sharedInstance.logInWith(
        appUserId,
        onError = { error ->
            val isCurrentRequest = SubscriptionUserState.finishRevenueCatIdentityRequest(identityRequest)
            RevenueCatLog.d("MC_", "RC createAlias error appUserId=$appUserId current=$isCurrentRequest error=${error.message}")
            if (isCurrentRequest) {
                callBack?.invoke(null, error)
            }
        },
        onSuccess = { customerInfo, _ ->
            val isCurrentRequest = SubscriptionUserState.applyCustomerInfo(customerInfo, identityRequest)
            if (isCurrentRequest) {
                this.attributes()
                RevenueCatLog.d("MC_", "RC createAlias applied appUserId=$appUserId rcAppUserId=${customerInfo.originalAppUserId}")
            } else {
                SubscriptionUserState.finishRevenueCatIdentityRequest(identityRequest)
                RevenueCatLog.d("MC_", "RC createAlias ignored appUserId=$appUserId rcAppUserId=${customerInfo.originalAppUserId}")
            }
            if (isCurrentRequest) {
                callBack?.invoke(customerInfo, null)
            }
        }
    )
}

/**
 * Logs out of RevenueCat. Unlike the login paths, it neither resets campaigns nor calls
 * attributes().
 */
fun PaywallSubscriptionManager.logOutUser(
    callBack: ((CustomerInfo?, PurchasesError?) -> Unit)? = null
) {
    RevenueCatLog.d(
        "MC_",
        "RC logOutUser start parseUserId=${ParseUtilities.userId()} isRegistered=${ParseUtilities.isRegistered()}"
    )
    // A null ID opens a request with no target user; it is tracked by the same token rules as a
    // login.
    val identityRequest = SubscriptionUserState.beginRevenueCatIdentityRequest(null)
    Purchases.sharedInstance.logOutWith(
        onError = { error ->
            val isCurrentRequest = SubscriptionUserState.finishRevenueCatIdentityRequest(identityRequest)
            RevenueCatLog.d("MC_", "RC logOutUser error current=$isCurrentRequest error=${error.message}")
            if (isCurrentRequest) {
                callBack?.invoke(null, error)
            }
        },
        onSuccess = { customerInfo ->
            val isCurrentRequest = SubscriptionUserState.applyCustomerInfo(customerInfo, identityRequest)
            if (isCurrentRequest) {
                RevenueCatLog.d("MC_", "RC logOutUser applied rcAppUserId=${customerInfo.originalAppUserId} isRegistered=${ParseUtilities.isRegistered()}")
            } else {
                SubscriptionUserState.finishRevenueCatIdentityRequest(identityRequest)
                RevenueCatLog.d(
                    "MC_",
                    "RC logOutUser ignored rcAppUserId=${customerInfo.originalAppUserId} parseUserId=${ParseUtilities.userId()} isRegistered=${ParseUtilities.isRegistered()}"
                )
            }
            
            if (isCurrentRequest) {
                // Same gating as the login paths: a stale logout result reaches no caller.
                callBack?.invoke(customerInfo, null)
            }
        }
    )
}
