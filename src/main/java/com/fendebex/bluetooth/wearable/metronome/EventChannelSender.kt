/*
 * Wraps a ProducerScope so metronome events can be pushed into its channel without suspending.
 */
package com.fendebex.bluetooth.wearable.metronome

import kotlinx.coroutines.channels.ProducerScope

private class EventChannelSender(
    private val scope: ProducerScope<WearableMetronomeEvent>,
) {
    fun send(event: WearableMetronomeEvent) {
        scope.trySend(event)
    }
}
