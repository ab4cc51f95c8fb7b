/*
 * Declares persistence operations keyed by a device MAC address string. A device lookup returns
 * its result through a LoadDeviceListener rather than a return value, and saves cover a whole
 * device or single settings such as interaction lights, locks, haptic effects and accent colours.
 */
package com.fendebex.bluetooth.gatt.contracts

import com.fendebex.devices.arch.PersistableDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.LoadDeviceListener

interface GattManagerParse {

    fun getSbDevice(macAddresses: String, listener: LoadDeviceListener)

    fun saveDeviceLocally(device: PersistableDevice)

    fun savePulseInteractionLights(macAddresses: String, interactionLightsOff: Boolean)

    fun saveSbInteractionLock(macAddresses: String, isTapLock: Boolean, isWheelLock: Boolean)

    fun saveSbdHapticEffects(
        macAddresses: String,
        hapticEffects: IntArray,
        sbDeviceType: SbDeviceType = SbDeviceType.UNKNOWN_DEVICE
    )

    fun saveSbDAccentColor(macAddresses: String, accent: Int, color: SbDeviceColor, sbDeviceType: SbDeviceType)
}
