/*
 * Pairs a wearable product's primary service with one fixed characteristic for device-name writes,
 * which always use write-with-response. Products outside the Core family and Spark get null.
 */
package com.fendebex.bluetooth.wearable.settings.name

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import java.util.UUID

internal object CoreDeviceNameGattRoute {
    val NAME_CHARACTERISTIC_UUID: UUID =
        UUID.fromString("7157F0E4-95FF-443F-B32C-DB8816C2D2FC")

    val writeType: BleWriteType = BleWriteType.WITH_RESPONSE

    fun characteristicFor(product: WearableProduct): BleCharacteristic? {
        val serviceUuid = when (product) {
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK -> product.primaryServiceUuid
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN -> null
        } ?: return null
        return BleCharacteristic(serviceUuid, NAME_CHARACTERISTIC_UUID)
    }
}
