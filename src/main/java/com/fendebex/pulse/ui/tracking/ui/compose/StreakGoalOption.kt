package com.fendebex.pulse.ui.tracking.ui.compose

/**
 * A streak goal value together with its display title.
 */
data class StreakGoalOption(
    val goal: Int,
    val title: String
)
