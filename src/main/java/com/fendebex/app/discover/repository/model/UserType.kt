/*
 * Three user tiers, published by SubscriptionCardViewModel through its userType LiveData.
 */
package com.fendebex.app.discover.repository.model

enum class UserType {
  REGULAR,
  PULSE,
  CORE
}
