/*
 * Results the decoder emits: either parsed step records or a rejection reason, each tagged with
 * the connection and service generations of its notification.
 */
package com.fendebex.bluetooth.wearable.stepcounter

sealed interface WearableStepCounterEvent {
    val connectionGeneration: Long
    val serviceGeneration: Long

    data class Malformed(
        val reason: String,
        val payloadSize: Int,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableStepCounterEvent

    data class Records(
        val records: List<WearableStepCounterRecord>,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableStepCounterEvent
}
