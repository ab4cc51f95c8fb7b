/*
 * Collects the metronome connection's notification flow through a NotificationCollector bound to
 * one admitted generation. run suspends for as long as that flow keeps emitting.
 */
package com.fendebex.bluetooth.wearable.metronome

internal class NotificationJob(
    private val metronome: DefaultWearableDeviceMetronome,
    private val admittedGeneration: DefaultWearableDeviceMetronome.MetronomeGeneration,
    private val onEvent: suspend (WearableMetronomeEvent) -> Unit,
) {
    suspend fun run() {
        metronome.connection.notifications.collect(
            NotificationCollector(
                metronome = metronome,
                admittedGeneration = admittedGeneration,
                onEvent = onEvent,
            ),
        )
    }
}
