/*
 * Hands one device event to the shared queue, suspending while the channel's buffer is full.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.metronome.WearableMetronomeEvent
import kotlinx.coroutines.channels.Channel

internal suspend fun forwardEvents(
    eventQueue: Channel<WearableMetronomeEvent>,
    event: WearableMetronomeEvent
) {
    eventQueue.send(event)
}
