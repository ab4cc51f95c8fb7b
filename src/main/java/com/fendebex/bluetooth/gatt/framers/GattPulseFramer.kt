/*
 * Decodes notification packets from Pulse devices. parseData reads an event-type byte at index 2
 * and either passes the event to the GattFramerListener or, for settings, updates the SbDevice
 * from GattManager.getDevice and saves the values through GattManagerParse. setBleListener must be
 * called before parsing, because parseData returns early while the listener is null, even for
 * branches that never use it, such as battery status or round trip. Accent colours are also sent
 * back out through GattManager.sendAccentColor, and round-trip packets go to
 * GattManager.parseRoundTripFromData.
 */
package com.fendebex.bluetooth.gatt.framers

import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.bluetooth.gatt.contracts.GattFramerListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerParse
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.byteToUnsignedInt
import com.fendebex.devices.utilities.ColorUtilities

/**
 * Apart from the listener the class keeps no state, so each packet is decoded on its own.
 */
class GattPulseFramer
(
    /**
     * The [GattManager] used to look up devices and to forward parsed data.
     */
    private val bleManager: GattManager,

    /**
     * The parse utilities used to save parsed device settings.
     */
    private val parseUtilities: GattManagerParse
) {

    val TAG = this.javaClass.simpleName

    private var listener: GattFramerListener? = null


    // Expects at least three bytes, because index 2 is read without a size check. Most branches
    // also read index 3 or 4 unchecked; only the accent-colour and haptic branches test data.size
    // first. An address with no known device still reaches the listener events, while the setting
    // branches skip their device updates.
    fun parseData(deviceAddress: String?, data: ByteArray?) {

        if (deviceAddress == null || data == null || listener == null) {
            // nothing to do here
            return
        }

        // doubleBlowPosition is the index of the byte that selects the event type.
        val doubleBlowPosition = 2

        val device = bleManager.getDevice(deviceAddress)

        // Cases above 127, such as 239, can only match if byteToUnsignedInt yields the unsigned
        // value of the byte.
        when (byteToUnsignedInt(data[doubleBlowPosition])) {

            // BPM event
            2 -> {
                listener?.onBpmPackageReceived(deviceAddress, data)
            }

            // play / pause event
            1 -> {

                val newPlayPause = data[3]
                // A byte 3 equal to 1 is reported as true. Every other value, including 0, is
                // reported as false.
                val value = newPlayPause == 1.toByte()
                listener?.onPlayPausePackageReceived(deviceAddress, value)
            }

            // wheel event
            127 -> {

                val newWheelDirection = data[1]
                // This branch reads byte 1, not byte 3. A 0 there is reported as direction 1 and
                // any other value as 0; for example, data[1] = 5 gives 0.
                val direction = newWheelDirection == 0.toByte()
                listener?.onWheelPackageReceived(deviceAddress, if (direction) 1 else 0)
            }

            // song switch
            18 ->
                if (device != null && !device.isWheelLocked) {
                    // Dropped for an unknown device or one whose wheel is locked; otherwise byte 3
                    // is passed on raw.
                    listener?.onSongSwitchPackageReceived(data[3])
                }

            // tap
            12 ->
                listener?.onTapPackageReceived(deviceAddress)

            // battery status
            13 -> bleManager.setDeviceCharging(
                deviceAddress,
                data[3].toInt() == 1
            )

            // disconnect request
            14 ->
                listener?.onDisconnectPackageReceived(deviceAddress)

            // interaction event (Pulse only), sub-type in the fourth byte
            239 -> {

                // The sub-type is compared as a signed Int. Every case value here is below 128, so
                // signedness does not change the match, and any other sub-type returns without
                // action.
                val signalingByte = data[3]
                when (signalingByte.toInt()) {
                    // interaction lights
                    25 -> {

                        val interactionLightsActivated = byteToUnsignedInt(data[4])
                        // A data[4] of 255 stores interactionLightsOff as false, and any other
                        // value stores true (for example, 0 gives true). The device is updated and
                        // broadcast before the value is saved.
                        val interactionLightsOff = interactionLightsActivated != 255

                        if (device != null) {
                            device.interactionLightsOffSettings = interactionLightsOff
                            bleManager.broadcastDevicesUpdatedFromGattFramer()
                            parseUtilities.savePulseInteractionLights(
                                device.macAddress,
                                interactionLightsOff
                            )
                        }

                    }
                    // accent color
                    8 -> {

                        // A size above 8 guarantees that indices 4 to 8 exist, so sliceArray(5..8)
                        // yields exactly four colour bytes.
                        if (data.size > 8) {

                            val colorFromManufacturerData =
                                ColorUtilities.getRgbwFromManufacturerData(data.sliceArray(5..8))

                            val typeOfColor = data[4]

                            // hardwareRevision is set by GattSbDeviceFramer from the Device
                            // Information Service. Until it arrives it is null, and the device is
                            // treated as below revision two.
                            val isRevisionTwo =
                                device?.hardwareRevision?.isRevisionTwoOrHigher() ?: false

                            val needsUpdateForCorrectColorFormat =
                                isRevisionTwo && ColorUtilities.isLegacyColorForHwTwoOrThree(colorFromManufacturerData)

                            // Byte 4 selects the accent: 3, 4 and 5 map to indices 0, 1 and 2. Any
                            // other type keeps -1, so no accent field changes, sendAccentColor is
                            // skipped, and the save below receives -1.
                            var accentIndex = -1
                            if (device != null) {
                                when (typeOfColor) {
                                    3.toByte() -> {
                                        accentIndex = 0
                                        device.colorAccent1 = colorFromManufacturerData!!
                                    }
                                    4.toByte() -> {
                                        accentIndex = 1
                                        device.colorAccent2 = colorFromManufacturerData!!
                                    }
                                    5.toByte() -> {
                                        accentIndex = 2
                                        device.colorAccent3 = colorFromManufacturerData!!
                                    }
                                }

                                if (accentIndex >= 0) {
                                    // needsUpdateForCorrectColorFormat fills the send parameter.
                                    // It is true only for revision two or higher with a colour
                                    // that ColorUtilities.isLegacyColorForHwTwoOrThree accepts.
                                    bleManager.sendAccentColor(
                                        device.macAddress,
                                        accentIndex,
                                        colorFromManufacturerData!!,
                                        needsUpdateForCorrectColorFormat
                                    )
                                }

                                parseUtilities.saveSbDAccentColor(
                                    device.macAddress,
                                    accentIndex,
                                    colorFromManufacturerData!!,
                                    SbDeviceType.PULSE_DEVICE
                                )
                            }
                        }
                    }
                    // haptic feedback
                    7 -> {

                        // A size above 6 guarantees bytes 4 to 6. Each byte is widened with
                        // toInt(), which keeps the sign, so a byte 0xFF becomes -1.
                        if (data.size > 6) {

                            val hapticFeedbackEffects = intArrayOf(
                                data[4].toInt(),
                                data[5].toInt(),
                                data[6].toInt()
                            )

                            // These assignments are skipped for an unknown device, but the save
                            // below still runs, with the address the packet came from.
                            device?.hapticEffectAccent1 = hapticFeedbackEffects[0]
                            device?.hapticEffectAccent2 = hapticFeedbackEffects[1]
                            device?.hapticEffectAccent3 = hapticFeedbackEffects[2]

                            parseUtilities.saveSbdHapticEffects(
                                deviceAddress,
                                hapticFeedbackEffects, SbDeviceType.PULSE_DEVICE
                            )
                        }
                    }

                    // metronome modality
                    111 -> if (device != null) {
                        // Byte 4 is mapped through SbDeviceModality.getValueAt without a size
                        // check, and this branch neither saves nor broadcasts the new value.
                        device.metronomeModality =
                            SbDeviceModality.getValueAt(byteToUnsignedInt(data[4]))
                    }
                    else ->
                        return
                }
            }
            // mode event
            4 -> {

                // A mode byte of 0 is reported through the same disconnect callback as type 14;
                // other modes are ignored here.
                if (data[3] == 0.toByte()) {
                    listener?.onDisconnectPackageReceived(deviceAddress)
                }
            }

            // round trip
            47 -> {
                // The whole packet is passed on, with the address taken from the looked-up device
                // rather than from deviceAddress.
                bleManager.parseRoundTripFromData(device?.macAddress ?: "", data)
            }
        }
    }

    // Setting null makes every later parseData call return at once.
    fun setBleListener(gattFramerListener: GattFramerListener?) {
        listener = gattFramerListener
    }

}
