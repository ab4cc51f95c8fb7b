// Stand-in for RevenueCat's CustomerInfo and entitlement types (com.revenuecat.purchases:purchases); see Purchases.kt.
// The stand-in user is unpaid, so the maps are empty unless a test granted an entitlement.
package com.revenuecat.purchases

import java.util.Date

data class CustomerInfo(
    val originalAppUserId: String,
    val entitlements: EntitlementInfos,
    val activeSubscriptions: Set<String>,
    val allPurchaseDatesByProduct: Map<String, Date?>,
    val subscriptionsByProductIdentifier: Map<String, SubscriptionInfo>,
    val requestDate: Date
)

data class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive }

    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

data class EntitlementInfo(
    val identifier: String,
    val isActive: Boolean,
    val willRenew: Boolean,
    val productIdentifier: String
)

data class SubscriptionInfo(val willRenew: Boolean)
