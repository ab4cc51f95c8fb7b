/*
 * Holds play time as a String, plus an Int first-played value and a Long total defaulting to 0L.
 */
package com.fendebex.pulse.ui.tracking.model

data class ActivityPlayTimeModel(
    val playTime : String,
    val firstPlayedTime: Int,
    val totalPlayTimeAsLong: Long = 0L
)
