/*
 * Filters BLE notifications for one metronome and turns the accepted ones into metronome events.
 * For each notification, emit first logs traffic from selected services. It then reads the
 * metronome's current device state and requires a ready metronome product whose generation equals
 * the one captured at construction. It checks that the notification belongs to that context and
 * decodes it by product before passing any result to onEvent. State is read again for every
 * notification, so a generation change mid-stream stops delivery from this collector.
 */
package com.fendebex.bluetooth.wearable.metronome

import android.util.Log
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationCollector(
    private val metronome: DefaultWearableDeviceMetronome,
    private val admittedGeneration: DefaultWearableDeviceMetronome.MetronomeGeneration,
    private val onEvent: suspend (WearableMetronomeEvent) -> Unit,
) : FlowCollector<BleNotification> {
    override suspend fun emit(notification: BleNotification) {
        // Only metronome, battery and core operation notifications are logged.
        if (notification.characteristic.serviceUuid == FendebexGattProfile.PULSE_SERVICE ||
            notification.characteristic.serviceUuid == FendebexGattProfile.CORE_METRONOME_SERVICE ||
            notification.characteristic == FendebexGattProfile.BATTERY_LEVEL_CHARACTERISTIC ||
            (
                notification.characteristic.characteristicUuid ==
                    FendebexGattProfile.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID &&
                    notification.characteristic.serviceUuid in FendebexGattProfile.CORE_FAMILY_OPERATION_SERVICE_UUIDS
            ) ||
            (
                notification.characteristic.characteristicUuid ==
                    FendebexGattProfile.CORE_CHARGER_STATE_CHARACTERISTIC_UUID &&
                    notification.characteristic.serviceUuid in FendebexGattProfile.CORE_FAMILY_OPERATION_SERVICE_UUIDS
            )
        ) {
            // firstByte is masked with 0xff so it logs as 0..255 (byte -1 logs 255), and an empty
            // value logs "none".
            Log.d(
                "NordicMetronome",
                "notification_received " +
                    "address=${metronome.identity.address} " +
                    "characteristic=${notification.characteristic.characteristicUuid} " +
                    "size=${notification.value.size} " +
                    "firstByte=${notification.value.firstOrNull()?.toInt()?.and(0xff) ?: "none"} " +
                    "connectionGeneration=${notification.connectionGeneration} " +
                    "serviceGeneration=${notification.serviceGeneration}",
            )
        }
        val context = with(metronome) { metronome.deviceState.value.readyMetronomeProduct() } ?: return
        // Generation must match exactly, otherwise the notification is dropped silently.
        if (context.generation != admittedGeneration) return
        if (!with(metronome) { notification.belongsTo(context) }) return
        // When the decoder returns null nothing is emitted, so only recognised notifications reach
        // onEvent.
        WearableMetronomeEventDecoder
            .decode(context.profile.product, notification)
            ?.let { onEvent(it) }
    }
}
