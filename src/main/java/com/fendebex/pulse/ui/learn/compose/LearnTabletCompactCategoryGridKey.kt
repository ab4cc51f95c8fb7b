/*
 * Adapts a two-argument key function to the lazy-list key form, passing each index with its
 * column.
 */
package com.fendebex.pulse.ui.learn.compose

import com.fendebex.pulse.ui.learn.model.ContentRowItem

internal class LearnTabletCompactCategoryGridKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<List<ContentRowItem>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
