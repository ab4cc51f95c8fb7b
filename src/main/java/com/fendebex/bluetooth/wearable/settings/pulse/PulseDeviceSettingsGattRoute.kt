/*
 * Routes Pulse settings traffic within one Pulse service: commands go to the RX characteristic and
 * notifications, such as status-light replies, come from the TX characteristic.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile

object PulseDeviceSettingsGattRoute {
    /**
     * A write without response gets no acknowledgement from the device.
     */
    val commandWriteType: BleWriteType = BleWriteType.WITHOUT_RESPONSE

    val commandCharacteristic: BleCharacteristic = BleCharacteristic(
        serviceUuid = FendebexGattProfile.PULSE_SERVICE,
        characteristicUuid = FendebexGattProfile.PULSE_RX_CHARACTERISTIC,
    )

    val notificationCharacteristic: BleCharacteristic = BleCharacteristic(
        serviceUuid = FendebexGattProfile.PULSE_SERVICE,
        characteristicUuid = FendebexGattProfile.PULSE_TX_CHARACTERISTIC,
    )
}
