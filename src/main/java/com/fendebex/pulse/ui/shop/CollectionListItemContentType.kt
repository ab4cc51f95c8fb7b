/*
 * Gives every list index a null content type after reading its item, so an out-of-range index
 * throws.
 */
package com.fendebex.pulse.ui.shop

import com.shopify.sample.domain.model.CollectionListItem

private class CollectionListItemContentType(
    private val items: List<CollectionListItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
