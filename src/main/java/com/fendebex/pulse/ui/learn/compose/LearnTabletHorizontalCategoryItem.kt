/*
 * Renders one card of a lazy horizontal row in the tablet layout. It looks up the row item by
 * index and draws it as a grid content card with the shared colors and click handler.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.fendebex.pulse.ui.learn.model.ContentRowItem

internal class LearnTabletHorizontalCategoryItem(
    private val items: List<ContentRowItem>,
    private val textColor: Color,
    private val subtitleColor: Color,
    private val onContentClick: (ContentRowItem) -> Unit,
    private val horizontalCardHeight: Dp
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Width comes from learnHorizontalCardWidth rather than a constructor argument, so only
        // the height is set per instance.
        LearnGridContentCard(
            item = item,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            onClick = { onContentClick(item) },
            modifier = Modifier
                .width(learnHorizontalCardWidth)
                .height(horizontalCardHeight)
        )
    }
}
