/*
 * Loads calendar screen data on the IO dispatcher, then writes the blur flag, per-date sessions
 * and month items into the caller's Compose states. The unlock overlay is only ever cleared here:
 * it is hidden once dates no longer need blurring and otherwise left as it was.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCalendarState(
    shouldBlurLockedDatesState: MutableState<Boolean>,
    daySessionsByDateState: MutableState<Map<String, List<PracticeTrackingSessionData>>>,
    monthsState: MutableState<List<CalendarMonthItem>>,
    showUnlockOverlay: MutableState<Boolean>,
    context: Context,
) {
    val data = withContext(Dispatchers.IO) { buildCalendarScreenData(context) }
    shouldBlurLockedDatesState.value = data.shouldBlurPlusLockedDates
    daySessionsByDateState.value = data.sessionsByDate
    monthsState.value = data.months
    if (!shouldBlurLockedDatesState.value) {
        showUnlockOverlay.value = false
    }
}
