/*
 * Decides which featured product ids the home screen shows, and in what order.
 * resolveVisibleProductIds always adds three fixed products. It adds up to four more depending on
 * the private shouldShow checks and the wearable flag in FeaturedProductsContext. It then puts the
 * subscription card first and shuffles the rest with a seed that is fixed for the process.
 */
package com.fendebex.home.v4.policy

import kotlin.random.Random

class FeaturedProductsPolicy {

  fun resolveVisibleProductIds(context: FeaturedProductsContext): List<String> {
    val products = buildList {
      if (shouldShowSubscription(context)) add(PRODUCT_SUBSCRIPTION)
      add(PRODUCT_MINUENDO)
      add(PRODUCT_WAVE_IN_EAR)
      add(PRODUCT_WAVE_PRO)
      if (shouldShowCore(context)) add(PRODUCT_CORE_2)
      if (shouldShowPulse(context)) add(PRODUCT_PULSE)
      if (context.isWearableUser) add(PRODUCT_ACCESSORIES)
    }

    // Filter, not first, so this is an empty list when the subscription card is hidden and the
    // concatenation below still works.
    val subscription = products.filter { it == PRODUCT_SUBSCRIPTION }
    // A new Random built from the same seed gives the same permutation for the same input list, so
    // repeated calls within one process return one stable order.
    val shuffledRest = products
      .filterNot { it == PRODUCT_SUBSCRIPTION }
      .shuffled(Random(sessionShuffleSeed))

    return subscription + shuffledRest
  }

  private fun shouldShowSubscription(context: FeaturedProductsContext): Boolean {
    if (context.forceHideSubscriptionCard) return false
    // Hidden only for Plus users with auto-renewal on; for example, a Plus user with renewal off
    // still sees it.
    return !context.isPlusUser || !context.isAutoRenewalOn
  }

  private fun shouldShowCore(context: FeaturedProductsContext): Boolean {
    // Non-owners always see Core 2; owners see it again only after three months since their first
    // connection.
    return !context.isCoreUser || context.hasThreeMonthsSinceFirstCoreConnection
  }

  private fun shouldShowPulse(context: FeaturedProductsContext): Boolean {
    return !context.isPulseUser || context.hasThreeMonthsSinceFirstPulseConnection
  }

  companion object {
    const val PRODUCT_SUBSCRIPTION = "subscription"
    const val PRODUCT_MINUENDO = "minuendo"
    const val PRODUCT_WAVE_IN_EAR = "wave_in_ear"
    const val PRODUCT_WAVE_PRO = "wave_pro"
    const val PRODUCT_CORE_2 = "core_2"
    const val PRODUCT_PULSE = "pulse"
    const val PRODUCT_ACCESSORIES = "accessories"

    // Changes once per app process to keep a stable order within a session.
    private val sessionShuffleSeed: Long = System.currentTimeMillis()
  }
}
