/*
 * Orders elements by ascending purchaseTime, casting each to PurchaseDetails.
 */
package com.revenuecat.purchases

import com.revenuecat.purchases.models.PurchaseDetails

class PurchaseTimeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as PurchaseDetails).purchaseTime, (b as PurchaseDetails).purchaseTime)
}
