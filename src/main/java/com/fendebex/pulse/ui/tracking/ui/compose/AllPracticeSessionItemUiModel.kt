package com.fendebex.pulse.ui.tracking.ui.compose

import com.parse.ParseFile
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession

/**
 * UI state for a single row in the all-practice-sessions list.
 */
data class AllPracticeSessionItemUiModel(
    val id: String?,
    val durationText: String,
    val instrumentName: String,
    val dateText: String,
    val imageFile: ParseFile?,
    val swipeResetToken: Int = 0,
    val restoreAnimationToken: Int = 0,
    val sourceSession: PracticeTrackingSession? = null,
)
