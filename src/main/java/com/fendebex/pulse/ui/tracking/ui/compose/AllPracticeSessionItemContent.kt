/*
 * Draws one swipeable practice-session row for a lazy list index, with colors, section and click
 * handlers fixed at construction. The row's shape comes from its index within section.sessions,
 * and only the first row loses its top gap.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class AllPracticeSessionItemContent(
    private val items: List<Any?>,
    private val rowColor: Color,
    private val textColor: Color,
    private val subtitleColor: Color,
    private val section: AllPracticeSessionsSectionUiModel,
    private val onSessionClick: (AllPracticeSessionItemUiModel) -> Unit,
    private val onDeleteSessionClick: (AllPracticeSessionItemUiModel) -> Unit,
) {
    @Composable
    fun invoke(
        @Suppress("UNUSED_PARAMETER") itemScope: LazyItemScope,
        index: Int,
    ) {
        // Each entry must be an AllPracticeSessionItemUiModel; any other value, null included,
        // throws ClassCastException.
        val item = items[index] as AllPracticeSessionItemUiModel
        AllPracticeSessionSwipeRow(
            session = item,
            rowColor = rowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            shape = practiceSessionRowShape(
                index = index,
                totalItems = section.sessions.size,
            ),
            onSessionClick = onSessionClick,
            onDeleteSessionClick = onDeleteSessionClick,
            modifier = Modifier.padding(
                top = if (index == 0) {
                    // Index 0 sits flush against what comes before; index 3, say, gets
                    // PracticeSessionRowGap above it.
                    0.dp
                } else {
                    PracticeSessionRowGap
                },
            ),
        )
    }
}
