package com.fendebex.pulse.ui.learn.compose

import com.fendebex.pulse.ui.learn.model.CategoryRowItem

/**
 * Content type of each category row: rows at even indices are horizontal, the others a grid.
 */
class ScreenIndexedContentType(
    private val items: List<CategoryRowItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Looks the row up first, so an index outside the list fails as it does for the key
        items[index]
        // Uses the same even-index rule as ScreenIndexedItem, so a reused row keeps its layout.
        // Index 0 is horizontal and index 1 is a grid.
        return if (index % 2 == 0) "category-horizontal" else "category-grid"
    }
}
