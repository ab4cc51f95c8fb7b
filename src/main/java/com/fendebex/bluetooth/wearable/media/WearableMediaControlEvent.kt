/*
 * Media events from the wearable: a command code stamped with connection and service generations.
 */
package com.fendebex.bluetooth.wearable.media

interface WearableMediaControlEvent {
    data class Command(
        val command: Int,
        val connectionGeneration: Long,
        val serviceGeneration: Long,
    ) : WearableMediaControlEvent
}
