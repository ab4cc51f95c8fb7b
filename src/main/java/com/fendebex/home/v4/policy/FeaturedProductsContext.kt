/*
 * Subscription and device-history flags that FeaturedProductsPolicy reads to choose which product
 * cards appear.
 */
package com.fendebex.home.v4.policy

/**
 * Only forceHideSubscriptionCard has a default (false).
 */
data class FeaturedProductsContext(
  val isPlusUser: Boolean,
  val isAutoRenewalOn: Boolean,
  val forceHideSubscriptionCard: Boolean = false,
  val isCoreUser: Boolean,
  val isPulseUser: Boolean,
  val isWearableUser: Boolean,
  val hasThreeMonthsSinceFirstCoreConnection: Boolean,
  val hasThreeMonthsSinceFirstPulseConnection: Boolean,
)
