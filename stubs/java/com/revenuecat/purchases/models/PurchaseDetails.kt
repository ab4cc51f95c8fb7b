// Stand-in for RevenueCat's purchase record (com.revenuecat.purchases:purchases), read by PurchaseTimeComparator.
package com.revenuecat.purchases.models

class PurchaseDetails(val productIds: List<String>, val purchaseTime: Long)
