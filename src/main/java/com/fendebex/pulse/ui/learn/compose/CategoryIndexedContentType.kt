package com.fendebex.pulse.ui.learn.compose

import com.fendebex.pulse.ui.learn.model.ContentRowItem

/**
 * Content type of every entry in a category row.
 */
class CategoryIndexedContentType(
    private val items: List<ContentRowItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Looks the item up first, so an index outside the list fails as it does for the key
        items[index]
        // All items share one type, so any composed card can be reused for another item.
        return "content"
    }
}
