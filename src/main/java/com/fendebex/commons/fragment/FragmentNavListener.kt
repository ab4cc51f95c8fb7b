/*
 * Callbacks a fragment calls on its host to navigate or reload.
 */
package com.fendebex.commons.fragment

interface FragmentNavListener {

  fun startTrackProductItem(productName: String)
  fun reloadSubscriptionDiscountValues(reloadDone: () -> Unit)

  fun startSubscriptionDetails()
}
