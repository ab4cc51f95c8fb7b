package com.fendebex.pulse.ui.tracking.ui.compose

import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak

/**
 * Small holder for a titled streak state used in Streak test compose scenarios.
 */
data class StreakTestComposeScenario(
    val title: String,
    val subtitle: String? = null,
    val streak: PracticeTrackingStreak
)
