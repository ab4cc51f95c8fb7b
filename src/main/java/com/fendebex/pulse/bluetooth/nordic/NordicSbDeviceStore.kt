/*
 * Defines the suspend persistence operations for Nordic devices, each returning a result wrapper
 * instead of throwing.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommand
import com.fendebex.devices.SbDevice

/**
 * Persistence boundary for devices handled by the Nordic connection layer.
 */
interface NordicSbDeviceStore {
    /**
     * The loaded value is nullable, so Success may carry no device.
     */
    suspend fun load(
        identity: WearableIdentity,
        product: WearableProduct
    ): NordicSbDeviceStoreResult<SbDevice?>

    /**
     * Saves the device as the profile record for this identity and product.
     */
    suspend fun upsertProfile(
        identity: WearableIdentity,
        product: WearableProduct,
        device: SbDevice
    ): NordicSbDeviceStoreResult<Unit>

    /**
     * Applies one settings command to the stored record for this identity and product.
     */
    suspend fun applySettingsCommand(
        identity: WearableIdentity,
        product: WearableProduct,
        command: WearableSettingsCommand
    ): NordicSbDeviceStoreResult<Unit>
}
