package com.fendebex.pulse.ui.learn.compose

import com.fendebex.pulse.ui.learn.model.ContentRowItem

/**
 * Content type for the compact grid columns; an out-of-range index throws.
 */
internal class LearnTabletCompactCategoryGridContentType(
    private val items: List<List<ContentRowItem>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The item is looked up but every column shares one content type.
        items[index]
        return "tablet-compact-column"
    }
}
