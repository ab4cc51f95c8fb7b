/*
 * Turns a key function taking an index and an item into a per-index key by first fetching the item
 * from the list.
 */
package com.fendebex.pulse.ui.shop

import com.shopify.sample.domain.model.CollectionListItem

private class CollectionListItemKey(
    private val key: (Int, CollectionListItem) -> Any,
    private val items: List<CollectionListItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
