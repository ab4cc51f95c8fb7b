package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.home.v4.debug.StreakRowDebugSamples
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_WeeklyFriGoalFourSkirtWeekend() {
    StreakRowPreviewScaffold { StreakRow(model = getPreviewRowModel(), spec = StreakRowPreviewSpec()) }
}

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_PureUiState() {
    val context = LocalContext.current
    // Keyed on context so the labels reload when the context changes; the order Monday to Sunday
    // lines up with the seven flags in the snapshot.
    val dayLabels = remember(context) {
        arrayOf(
            context.getString(R.string.GENERAL_DAY_MON),
            context.getString(R.string.GENERAL_DAY_TUE),
            context.getString(R.string.GENERAL_DAY_WED),
            context.getString(R.string.GENERAL_DAY_THU),
            context.getString(R.string.GENERAL_DAY_FRI),
            context.getString(R.string.GENERAL_DAY_SAT),
            context.getString(R.string.GENERAL_DAY_SUN)
        )
    }
    val snapshot = remember {
        // The flag list has seven entries, one per label in dayLabels.
        PracticeStreakSnapshot(listOf(true, false, true, false, false, false, false), 3, 7, true, false, true)
    }
    StreakRowPreviewScaffold { StreakRowTrack(snapshot, dayLabels, 3, false, true) }
}

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_PlaceholderState() {
    StreakRowPreviewScaffold { StreakRow(model = getPreviewRowModel(), spec = StreakRowPreviewSpec(showPlaceholder = true)) }
}

/**
 * Renders on a tablet-sized device to check the wide layout.
 */
@Preview(showBackground = true, device = Devices.PIXEL_C)
@Composable
private fun StreakRowPreview_Tablet() {
    StreakRowPreviewScaffold { StreakRow(model = getPreviewRowModel(), spec = StreakRowPreviewSpec()) }
}

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_LightBg() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF2F2F7))
            .padding(16.dp)
    ) {
        StreakRow(
            model = getPreviewRowModel().copy(currentStreak = 4),
            spec = StreakRowPreviewSpec(trialSessionError = StreakRowDebugSamples.dailyActiveMidWeek())
        )
    }
}

/**
 * Same result as slotLeftX + index * stepPx - nodePaddingPx for every index, index 0 included.
 * Example: slotLeftX 10, nodePaddingPx 4, stepPx 30 gives 6 at index 0 and 66 at index 2.
 */
internal fun streakRowTrackCenterX(slotLeftX: Float, nodePaddingPx: Float, stepPx: Float, index: Int): Float =
    if (index == 0) slotLeftX - nodePaddingPx
    else slotLeftX + index * stepPx - nodePaddingPx
