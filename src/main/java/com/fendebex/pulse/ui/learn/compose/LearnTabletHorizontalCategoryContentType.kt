package com.fendebex.pulse.ui.learn.compose

import com.fendebex.pulse.ui.learn.model.ContentRowItem

/**
 * Every card gets the same content type, so lazy items can share compositions.
 */
internal class LearnTabletHorizontalCategoryContentType(
    private val items: List<ContentRowItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The item is looked up but every card shares one content type.
        items[index]
        return "content"
    }
}
