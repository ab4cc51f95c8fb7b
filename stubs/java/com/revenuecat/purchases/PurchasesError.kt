// Stand-in for RevenueCat's error types (com.revenuecat.purchases:purchases); see Purchases.kt.
package com.revenuecat.purchases

class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String get() = code.description

    override fun toString() = "PurchasesError(code=$code, underlyingErrorMessage=$underlyingErrorMessage, message='$message')"
}

/**
 * Only a few of RevenueCat's error codes exist here.
 */
enum class PurchasesErrorCode(val code: Int, val description: String) {
    PurchaseCancelledError(1, "Purchase was cancelled."),
    StoreProblemError(2, "There was a problem with the store."),
    PurchaseNotAllowedError(3, "The device or user is not allowed to make the purchase."),
    ProductAlreadyPurchasedError(6, "This product is already active for the user."),
    ConfigurationError(23, "There is an issue with your configuration."),
    LogOutWithAnonymousUserError(22, "Called logOut but the current user is anonymous.")
}
