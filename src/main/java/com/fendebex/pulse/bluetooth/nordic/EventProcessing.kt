/*
 * Drains the queue and passes on only events matching the device's current ready connection; all
 * other events are dropped silently.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.metronome.WearableMetronomeEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach

internal suspend fun processEvents(
    eventQueue: Channel<WearableMetronomeEvent>,
    claim: NordicSettingsClaim,
    consumer: suspend (WearableMetronomeEvent) -> Unit
) {
    // The device state is read fresh for each event. The loop ends when the channel is closed, and
    // it cancels the channel if it fails or is cancelled.
    eventQueue.consumeEach { event ->
        val currentState: WearableDeviceState = claim.device.state.value
        // Only events from the current ready connection and service generation are delivered.
        val isCurrentClaim =
            currentState.connectionState == WearableConnectionState.READY &&
                currentState.connectionGeneration == event.connectionGeneration &&
                currentState.serviceGeneration == event.serviceGeneration
        // For example, an event with connection generation 3 is dropped once the state reports
        // generation 4, even while READY.
        if (isCurrentClaim) {
            consumer(event)
        }
    }
}
