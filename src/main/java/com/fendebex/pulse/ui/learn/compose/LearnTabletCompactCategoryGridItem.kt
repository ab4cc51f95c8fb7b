/*
 * Renders one column of a lazy horizontal grid in the tablet compact layout. The entry at the
 * given index is a list of content rows, stacked vertically with 16 dp gaps. Each card is fixed to
 * the compact width and reports a click with its own row item. Colors, the click handler and the
 * width are set once at construction and shared by every column.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.pulse.ui.learn.model.ContentRowItem

internal class LearnTabletCompactCategoryGridItem(
    private val items: List<List<ContentRowItem>>,
    private val textColor: Color,
    private val subtitleColor: Color,
    private val onContentClick: (ContentRowItem) -> Unit,
    private val compactCardWidth: Dp
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws if the index is outside the list, so the lazy list must be sized to
        // items.
        val column = items[index]
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            column.forEach { item ->
                LearnHorizontalContentItem(
                    item = item,
                    titleColor = textColor,
                    subtitleColor = subtitleColor,
                    onClick = { onContentClick(item) },
                    modifier = Modifier.width(compactCardWidth)
                )
            }
            // Only a column of exactly one card gets the 84 dp spacer. An empty column draws
            // nothing, and a column of two or more cards gets no spacer.
            if (column.size == 1) {
                // Extra space below a column holding a single card.
                Spacer(modifier = Modifier.height(84.dp))
            }
        }
    }
}
