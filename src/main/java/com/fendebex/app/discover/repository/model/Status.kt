/*
 * Two-valued flag; SubscriptionCardViewModel posts TRUE to request a price reload.
 */
package com.fendebex.app.discover.repository.model

enum class Status {
  TRUE,
  FALSE
}
