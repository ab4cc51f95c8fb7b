/*
 * Holds the screen's category rows, colors and both click handlers, and renders the row at a given
 * index through LearnCategorySection, passing the handlers on unchanged.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.fendebex.pulse.ui.learn.model.CategoryRowItem
import com.fendebex.pulse.ui.learn.model.ContentRowItem

/**
 * Draws one category row of the screen; rows at even indices show their content horizontally.
 */
class ScreenIndexedItem(
    private val items: List<CategoryRowItem>,
    private val textColor: Color,
    private val subtitleColor: Color,
    private val onContentClick: (ContentRowItem) -> Unit,
    private val onCategoryClick: (CategoryRowItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Layout alternates by position: indices 0 and 2 get horizontal content and 1 and 3 a
        // grid, which matches the content type ScreenIndexedContentType reports for the same
        // index.
        LearnCategorySection(
            row = item,
            horizontalContent = index % 2 == 0,
            textColor = textColor,
            subtitleColor = subtitleColor,
            onContentClick = onContentClick,
            onCategoryClick = onCategoryClick,
        )
    }
}
