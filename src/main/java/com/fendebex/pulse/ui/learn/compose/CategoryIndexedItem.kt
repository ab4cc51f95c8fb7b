/*
 * Holds one category row's items, colors, click handler and card height, and renders the item at a
 * given index as a LearnGridContentCard sized by the shared learnHorizontalCardWidth and the
 * height passed in.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.fendebex.pulse.ui.learn.model.ContentRowItem

/**
 * Draws one content card of a category row at the horizontal card size; the click callback is
 * remembered per item.
 */
class CategoryIndexedItem(
    private val items: List<ContentRowItem>,
    private val textColor: Color,
    private val subtitleColor: Color,
    private val onContentClick: (ContentRowItem) -> Unit,
    private val horizontalCardHeight: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before anything is drawn.
        val item = items[index]
        // Remembered against both the handler and the item, so the same lambda is reused across
        // recompositions until either one changes.
        val onClick = remember(onContentClick, item) { { onContentClick(item) } }
        LearnGridContentCard(
            item = item,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            onClick = onClick,
            modifier = Modifier
                .width(learnHorizontalCardWidth)
                .height(horizontalCardHeight),
        )
    }
}
