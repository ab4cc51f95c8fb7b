/*
 * One decoded step total with start and end times in epoch seconds.
 */
package com.fendebex.bluetooth.wearable.stepcounter

data class WearableStepCounterRecord(
    val startEpochSeconds: Long,
    val endEpochSeconds: Long,
    val steps: Long,
)
