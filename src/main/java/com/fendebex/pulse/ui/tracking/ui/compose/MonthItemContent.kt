/*
 * Renders one month entry of a lazy list by taking the month at the given index and passing it,
 * with fixed colours and the session map, to MonthSection. Each day-level callback it hands over
 * is a small handler object around the shared selected-day-menu state: tapping a day toggles that
 * state, while dismissing, picking a session or adding a missing one clears it. The handlers are
 * remembered, so recomposition reuses the same instances.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem

class MonthItemContent(
    private val items: List<CalendarMonthItem>,
    private val horizontalPadding: Dp,
    private val daySessionsByDate: Map<String, TrackingState.DaySessions>,
    private val selectedDayMenuKey: MutableState<String?>,
    private val onSessionClicked: (String) -> Unit,
    private val onAddMissingSessionClicked: (Boolean, Long) -> Unit,
    private val dateCellColorPracticed: Color,
    private val dateCellColorNotPracticed: Color,
    private val dateCellColorEmpty: Color,
    private val dateCellColorTodayHighlight: Color,
    private val textColorPrimary: Color,
    private val textColorSecondary: Color,
    private val todayRowCenterYState: MutableState<Float>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // Throws IndexOutOfBoundsException if index is not a valid position in items.
        val item = items[index]
        // Reading selectedDayMenuKey.value here, during composition, makes this item recompose
        // whenever the open menu changes.
        MonthSection(
            month = item,
            horizontalPadding = horizontalPadding,
            daySessionsByDate = daySessionsByDate,
            selectedDayMenuKey = selectedDayMenuKey.value,
            onDayClicked = remember { SelectedDayMenuToggle(selectedDayMenuKey) },
            onDismissDayMenu = remember { SelectedDayMenuDismiss(selectedDayMenuKey) },
            onSessionClicked = remember(onSessionClicked) { SessionClickHandler(selectedDayMenuKey, onSessionClicked) },
            onAddMissingSessionClicked = remember(onAddMissingSessionClicked) {
                // Keyed on the callback, so a new handler is built when the caller passes a
                // different lambda. The keyless ones are built only once.
                AddMissingSessionHandler(selectedDayMenuKey, onAddMissingSessionClicked)
            },
            onTodayRowCenterYChanged = remember { TodayRowCenterYUpdater(todayRowCenterYState) },
            dateCellColorPracticed = dateCellColorPracticed,
            dateCellColorNotPracticed = dateCellColorNotPracticed,
            dateCellColorEmpty = dateCellColorEmpty,
            dateCellColorTodayHighlight = dateCellColorTodayHighlight,
            textColorPrimary = textColorPrimary,
            textColorSecondary = textColorSecondary
        )
    }
}
