package com.fendebex.home.v4.compose.row

import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak

/**
 * What a preview or a debug scenario fixes for StreakRow instead of reading it from the user and
 * the model. A null field falls back to the real value; streak null falls back to the stored
 * user streak only while preferParseStreakWhenSpecStreakNull is set.
 */
data class StreakRowPreviewSpec(
    val isRegistered: Boolean? = null,
    val isCloudRefreshInProgress: Boolean? = null,
    val streak: PracticeTrackingStreak? = null,
    val preferParseStreakWhenSpecStreakNull: Boolean = true,
    val todayIndexOverride: Int? = null,
)
