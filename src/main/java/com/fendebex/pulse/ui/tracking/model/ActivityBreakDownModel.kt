/*
 * Pairs an activity name and color Int with its play-time model.
 */
package com.fendebex.pulse.ui.tracking.model

data class ActivityBreakDownModel(
    val activityName: String,
    val activityPlayTime: ActivityPlayTimeModel,
    val activityColor: Int
)
