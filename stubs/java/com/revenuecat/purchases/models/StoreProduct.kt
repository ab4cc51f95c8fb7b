// Stand-in for RevenueCat's store product models (com.revenuecat.purchases:purchases); see ../Purchases.kt.
// Built from `revenuecat_offerings.json`: a product has a base option and, with a free trial, a trial option first.
package com.revenuecat.purchases.models

class StoreProduct(
    val id: String,
    val title: String,
    val price: Price,
    val period: Period?,
    val subscriptionOptions: SubscriptionOptions?
) {
    override fun toString() = "StoreProduct(id=$id, price=${price.formatted}, period=${period?.iso8601})"
}

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class Period(val iso8601: String)

class PricingPhase(val billingPeriod: Period, val billingCycleCount: Int?, val price: Price)

class SubscriptionOption(val pricingPhases: List<PricingPhase>) {
    val freePhase: PricingPhase? get() = pricingPhases.firstOrNull { it.price.amountMicros == 0L }
}

class SubscriptionOptions(options: List<SubscriptionOption>) : List<SubscriptionOption> by options {
    val freeTrial: SubscriptionOption? get() = firstOrNull { it.freePhase != null }
}

/** A store transaction; the stand-in store never completes one. */
class StoreTransaction(val productIds: List<String>, val purchaseTime: Long)
