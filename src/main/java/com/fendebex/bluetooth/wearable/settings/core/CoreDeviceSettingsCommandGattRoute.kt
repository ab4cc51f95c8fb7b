/*
 * Maps a wearable product and a settings command to the GATT characteristic that the command is
 * written to. The service comes from the product and the characteristic UUID comes from the
 * command. Products without a Core-style operation service get null, and every write is meant to
 * use the with-response type.
 */
package com.fendebex.bluetooth.wearable.settings.core

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import java.util.UUID

internal object CoreDeviceSettingsCommandGattRoute {
    val SYSTEM_OPERATION_CHARACTERISTIC_UUID: UUID =
        UUID.fromString("252AEB30-C6EC-43EC-8072-5B08F13DAE36")
    val USER_INSTALLATION_ID_CHARACTERISTIC_UUID: UUID =
        UUID.fromString("7160779B-6FB5-4252-BA14-FA8ABDFAA276")
    val TIME_SETTING_CHARACTERISTIC_UUID: UUID =
        UUID.fromString("6D869FA1-F69C-418E-9988-E7352744BDA0")

    /**
     * Exposed so callers writing to the characteristics from characteristicFor can use it;
     * with-response writes wait for the device's acknowledgement.
     */
    val writeType = BleWriteType.WITH_RESPONSE

    fun characteristicFor(
        product: WearableProduct,
        command: CoreDeviceSettingsCommand
    ): BleCharacteristic? {
        val service = when (product) {
            WearableProduct.CORE -> FendebexGattProfile.CORE_OPERATION_SERVICE
            WearableProduct.CORE_TWO -> FendebexGattProfile.CORE_TWO_OPERATION_SERVICE
            WearableProduct.SPARK -> FendebexGattProfile.SPARK_OPERATION_SERVICE
            // These products have no operation service here, so the lookup returns null before the
            // command is examined.
            WearableProduct.PULSE, WearableProduct.UNKNOWN -> return null
        }
        val characteristic = when (command) {
            // These three commands share one characteristic, so the characteristic alone does not
            // tell them apart.
            CoreDeviceSettingsCommand.FIRST_USE_UNLOCK,
            CoreDeviceSettingsCommand.FACTORY_RESET,
            CoreDeviceSettingsCommand.UNPAIR -> SYSTEM_OPERATION_CHARACTERISTIC_UUID
            CoreDeviceSettingsCommand.USER_INSTALLATION_ID ->
                USER_INSTALLATION_ID_CHARACTERISTIC_UUID
            CoreDeviceSettingsCommand.TIME_SETTING -> TIME_SETTING_CHARACTERISTIC_UUID
        }
        // Example: SPARK with TIME_SETTING gives SPARK_OPERATION_SERVICE paired with
        // TIME_SETTING_CHARACTERISTIC_UUID; the characteristic UUIDs are the same for all three
        // supported products.
        return BleCharacteristic(service, characteristic)
    }
}
