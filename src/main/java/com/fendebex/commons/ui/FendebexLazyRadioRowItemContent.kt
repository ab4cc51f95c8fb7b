/*
 * Builds the per-index content lambda for a lazy list of radio rows, capturing all styling once so
 * each call only looks up its item. Each call forwards the item, its index and the captured values
 * to FendebexRadioRow, marking it selected when its key equals selectedKey, so a null selectedKey
 * selects nothing.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

private class FendebexLazyRadioRowItemContent<T : Any>(
    private val items: List<FendebexRadioRowItem<T>>,
    private val selectedKey: T?,
    private val groupItems: List<FendebexRadioRowItem<T>>,
    private val radioRowHeight: Dp,
    private val rowBackgroundColor: Color,
    private val pressedRowBackgroundColor: Color,
    private val textColor: Color,
    private val disabledTextAlpha: Float,
    private val selectedRadioColor: Color,
    private val unselectedRadioColor: Color,
    private val subtitleColor: Color,
    private val textStyle: TextStyle,
    private val subtitleMaxLines: Int,
    private val onSelectedKeyChange: (T) -> Unit
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws for an index outside items, so the list's item count must not exceed items.size.
        val item = items[index]
        // itemCount is taken from groupItems, not items: with 2 items and 5 group items, index 1
        // gets itemCount 5.
        FendebexRadioRow(
            item = item,
            selected = item.key == selectedKey,
            itemCount = groupItems.size,
            index = index,
            radioRowHeight = radioRowHeight,
            rowBackgroundColor = rowBackgroundColor,
            pressedRowBackgroundColor = pressedRowBackgroundColor,
            textColor = textColor,
            disabledTextAlpha = disabledTextAlpha,
            selectedRadioColor = selectedRadioColor,
            unselectedRadioColor = unselectedRadioColor,
            subtitleColor = subtitleColor,
            textStyle = textStyle,
            subtitleMaxLines = subtitleMaxLines,
            onSelectedKeyChange = onSelectedKeyChange
        )
    }
}
