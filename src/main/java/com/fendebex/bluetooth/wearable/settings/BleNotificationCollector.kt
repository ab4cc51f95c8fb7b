/*
 * Forwards BLE notifications to the settings controller, starting a separate coroutine in the
 * given scope for each, so emit returns before handling finishes.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleNotification

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collector for BLE notifications
 */
internal class BleNotificationCollector(
    private val scope: CoroutineScope,
    private val controller: CoreConsolidatedSettingsController
) : FlowCollector<BleNotification> {

    override suspend fun emit(value: BleNotification) {
        // Notifications with sequence zero are dropped unhandled.
        if (value.sequence != 0L) {
            scope.launch {
                controller.handleNotification(value)
            }
        }
    }
}
