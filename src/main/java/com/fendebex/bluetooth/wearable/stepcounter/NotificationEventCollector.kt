/*
 * Turns BLE notifications into step-counter events for one admitted step context. Packets from a
 * changed generation or another context are dropped; the rest are logged, decoded and passed to
 * the consumer.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import android.util.Log

import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.wearable.stepcounter.DefaultWearableDeviceStepCounter.StepContext

import kotlinx.coroutines.flow.FlowCollector

internal class NotificationEventCollector(
    private val counter: DefaultWearableDeviceStepCounter,
    private val admitted: StepContext,
    private val decoder: WearableStepCounterEventDecoder,
    private val consumer: suspend (WearableStepCounterEvent) -> Unit,
) : FlowCollector<BleNotification> {
    override suspend fun emit(notification: BleNotification) {
        // Gate each packet on a fresh read of the device state: the generation must be
        // unchanged and the packet must belong to the admitted context.
        val current = counter.readyStepContext( counter.deviceState.value)
        // When the device is not ready, current is null. As long as admitted.generation is not
        // null, that fails this check, which is what lets current!! below succeed.
        if (current?.generation != admitted.generation || !with(counter) { notification.belongsTo(admitted) }) {
            return
        }

            val bytes = notification.value
            // Each byte is masked with 0xFF so it logs unsigned, for example -1 as 255. Positions
            // missing from a short payload log as null.
            Log.d(
                "NordicStepCounter",
                "notification_received " +
                    "address=${counter.debugAddress(counter.identity.address)} " +
                    "size=${bytes.size} " +
                    "firstByte=${bytes.firstOrNull()?.toInt()?.and(0xFF)} " +
                    "secondByte=${bytes.getOrNull(1)?.toInt()?.and(0xFF)} " +
                    "connectionGeneration=${notification.connectionGeneration} " +
                    "serviceGeneration=${notification.serviceGeneration}",
            )
            // Decoding uses the product from the current context. A null result drops the packet,
            // and the next notification waits until the consumer returns.
            decoder.decode(
                current!!.product,
                notification,
            )?.let { event -> consumer(event) }
    }
}
