/*
 * Maps a wearable product to the GATT characteristic used to write and read back App Dock
 * settings. It pairs the product's primary service UUID with one fixed characteristic UUID. Only
 * CORE, CORE_TWO and SPARK can get a route; every other product yields null.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import java.util.UUID

/** Resolves the active Core-family operation characteristic for App Dock write/readback. */
internal object CoreAppDockGattRoute {

    val APP_DOCK_CHARACTERISTIC_UUID: UUID = UUID.fromString(
        "FB130939-37B6-5621-4505-D6712D52F13E",
    )
    /**
     * App Dock writes on this route ask the device for a response.
     */
    val writeType: BleWriteType = BleWriteType.WITH_RESPONSE

    fun characteristicFor(product: WearableProduct): BleCharacteristic? {
        // A null from either branch leaves through the elvis operator with no characteristic.
        val primaryServiceUuid = when (product) {
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK,
            -> product.primaryServiceUuid
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> null
        } ?: return null
        return BleCharacteristic(
            serviceUuid = primaryServiceUuid,
            characteristicUuid = APP_DOCK_CHARACTERISTIC_UUID,
        )
    }
}
