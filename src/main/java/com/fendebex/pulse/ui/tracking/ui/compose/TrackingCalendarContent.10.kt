package com.fendebex.pulse.ui.tracking.ui.compose

import android.content.res.Configuration
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset

@Preview(name = "Dark",
    uiMode = Configuration.UI_MODE_NIGHT_YES,)
@Composable
private fun PreviewTrackingCalendarContentDark() {
    MaterialTheme {
        // Every input is empty, zero or a no-op lambda, so the preview shows the layout with no
        // data.
        TrackingCalendarContent(
            PaddingValues(),
            emptyList(),
            0f,
            0f,
            0f,
            {},
            emptyMap(),
            {},
            { _, _ -> },
        )
    }
}

// Setters backing nullable Float states of the calendar content.
private fun setCalendarFloatState(
    state: MutableState<Float?>,
    value: Float?
) {
    // Null is allowed and stored as is; composables reading this state recompose on change.
    state.value = value
}

/**
 * Internal, unlike the other setters, so code elsewhere in this module can call it.
 */
internal fun setCalendarSecondFloatState(
    state: MutableState<Float?>,
    value: Float?
) {
    state.value = value
}

// Setters backing nullable offset states of a date cell.
private fun setDateCellOffsetState(state: MutableState<IntOffset?>, offset: IntOffset?) {
    state.value = offset
}

private fun setDateCellSecondOffsetState(state: MutableState<IntOffset?>, offset: IntOffset?) {
    state.value = offset
}
