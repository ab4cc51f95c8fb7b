/*
 * Bridges the device metronome's callback-style event collection to a consumer through a buffered
 * channel, so the consumer runs in its own coroutine. When the stream is admitted, the first
 * callback logs and runs onAdmitted. The second callback queues each event, and processEvents
 * drops stale ones before delivery. When collection returns or throws, the queue is closed and the
 * consumer coroutine is cancelled and awaited.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.metronome.WearableMetronomeEvent
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun collectEvents(
    claim: NordicSettingsClaim,
    consumer: suspend (WearableMetronomeEvent) -> Unit,
    identity: WearableIdentity,
    onAdmitted: suspend () -> Unit
) {
    coroutineScope {
        // With BUFFERED capacity, a slow consumer eventually makes send suspend, which holds back
        // the device's event callback.
        val eventQueue = Channel<WearableMetronomeEvent>(Channel.BUFFERED)
        val consumerJob = launch {
            processEvents(
                eventQueue = eventQueue,
                claim = claim,
                consumer = consumer
            )
        }
        try {
            claim.device.metronome.collectEvents(
                {
                    onEventStreamAdmitted(
                        identity = identity,
                        onAdmitted = onAdmitted
                    )
                },
                { event ->
                    forwardEvents(
                        eventQueue = eventQueue,
                        event = event
                    )
                }
            )
        } finally {
            eventQueue.close()
            // Cancelling instead of draining drops any events still buffered; joining ensures no
            // consumer call runs after this function returns.
            consumerJob.cancelAndJoin()
        }
    }
}
