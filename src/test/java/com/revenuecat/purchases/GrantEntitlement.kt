package com.revenuecat.purchases

/** Tests alone mark the user as having bought [productId], active under [entitlementId]; the stand-in answers unpaid. */
fun Purchases.grantEntitlementForTests(entitlementId: String, productId: String, willRenew: Boolean = true) {
    paid[entitlementId] = EntitlementInfo(entitlementId, true, willRenew, productId)
    val info = customerInfo()
    post { updatedCustomerInfoListener?.onReceived(info) }
}
