/*
 * Runs notification collection for one admitted step context by collecting the connection's
 * notification flow into a NotificationEventCollector built from the counter, the admitted
 * context, the decoder and the consumer.
 */
package com.fendebex.bluetooth.wearable.stepcounter

private class NotificationCollectionJob(
    private val counter: DefaultWearableDeviceStepCounter,
    private val admitted: DefaultWearableDeviceStepCounter.StepContext,
    private val decoder: WearableStepCounterEventDecoder,
    private val consumer: suspend (WearableStepCounterEvent) -> Unit,
) {
    suspend operator fun invoke() {
        // collect suspends until the notification flow completes or the calling coroutine is
        // cancelled.
        counter.connection.notifications
            .collect(
                NotificationEventCollector(
                    counter = counter,
                    admitted = admitted,
                    decoder = decoder,
                    consumer = consumer,
                ),
            )
    }
}
