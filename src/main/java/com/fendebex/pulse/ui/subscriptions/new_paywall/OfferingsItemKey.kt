/*
 * Maps a LazyColumn index to an item key by casting items[index] to Package and passing it to key.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import com.revenuecat.purchases.Package

/** LazyColumn item **key** resolver. */
class OfferingsItemKey(
    private val key: (Package) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index] as Package)
}
