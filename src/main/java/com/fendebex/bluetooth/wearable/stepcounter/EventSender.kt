/*
 * Forwards each step counter event into the producer scope's channel using trySend, which never
 * suspends waiting for buffer space.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import kotlinx.coroutines.channels.ProducerScope

private class EventSender(
    private val scope: ProducerScope<WearableStepCounterEvent>,
) {
    suspend operator fun invoke(event: WearableStepCounterEvent) {
        scope.trySend(event)
    }
}
