/*
 * Checks whether a BLE device's MTU is large enough for its device type and, if not, asks the
 * device for an MTU of 35 and reports the result to a listener. negotiateCoreMtu looks up the
 * device by MAC address and checks its connection state and isMtuCorrect. It then either reports
 * success at once or starts negotiation. The negotiation callback re-checks the MTU and calls
 * negotiateCoreMtu again on a timeout, or when a reported success still leaves the MTU too small.
 */
package com.fendebex.bluetooth.gatt.utils

import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BleManager
import com.cyritro.sweetblue.ReadWriteListener
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.contracts.GattMtuNegotiationListenerContract
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.constants.SbDeviceType

object GattMtuUtils {

    val TAG = this::class.java.simpleName

    /**
     * Core, Core2 and Spark devices pass when the effective write MTU is at least 32 or the MTU is
     * at least 35, so values of 20 and 23 fail. Pulse always passes. A null device or an unknown
     * type logs an error and fails.
     */
    fun isMtuCorrect(device: BleDevice?): Boolean {
        val sbDeviceType = device?.sbDeviceType()

        return when (sbDeviceType) {
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                // The device is non-null here, because a null device gives a null type and takes
                // the last branch.
                device!!.getEffectiveWriteMtuSize() >= 32 || device.getMtu() >= 35
            }
            SbDeviceType.PULSE_DEVICE -> {
                true
            }
            SbDeviceType.UNKNOWN_DEVICE, null -> {
                SbLog.loge(TAG, "Cannot evaluate MTU of UNKNOWN_DEVICE: ${device?.getName_debug()}.")
                false
            }
        }
    }

    fun negotiateCoreMtu(bleManager: BleManager?, macAddress: String, gattMtuNegotiationListener: GattMtuNegotiationListenerContract) {
        val bleDevice = bleManager?.getDevice(macAddress)

        if (bleDevice == null) {
            SbLog.loge(TAG, "\uD83E\uDD32 Can't negotiate the MTU: BleManager or BleDevice is null")
            return
        }

        // A device that is still connecting counts as connected, so negotiation may start before
        // the connection completes.
        val isBleDeviceConnected = bleDevice.`is`(BleDeviceState.CONNECTED) || bleDevice.`is`(BleDeviceState.CONNECTING_OVERALL)
        val isMtuCorrect = isMtuCorrect(bleDevice)

        when {
            // The listener is not called in this case.
            !isBleDeviceConnected -> {
                SbLog.loge(TAG, "Can't negotiate the MTU of a device that is not connected: ${bleDevice.getName_debug()}")
            }
            !isMtuCorrect -> {
                bleDevice.negotiateMtu(35) {
                    it?.apply {
                        when {
                            wasSuccess() -> {
                                // Both the event's device and a fresh lookup from the manager must
                                // pass. Otherwise the whole flow restarts and checks the
                                // connection again first.
                                if (isMtuCorrect(it.device()) && isMtuCorrect(bleManager?.getDevice(macAddress))) {
                                    SbLog.log(TAG, "Succeeded when negotiating MTU for: ${bleDevice.getName_debug()}, ${it.device().getMtu()}")
                                    gattMtuNegotiationListener.onMtuNegotiationSucceeded(macAddress)
                                } else {
                                    SbLog.logi(TAG, "Retrying MTU negotiation after fake success")
                                    negotiateCoreMtu(bleManager, macAddress, gattMtuNegotiationListener)
                                }

                            }
                            status() == ReadWriteListener.Status.TIMED_OUT -> {
                                SbLog.logi(TAG, "Retrying MTU negotiation after timeout")
                                negotiateCoreMtu(bleManager, macAddress, gattMtuNegotiationListener)
                            }
                            // Other failures report failure only while the MTU is still too small.
                            !isMtuCorrect(it.device()) -> {
                                SbLog.loge(TAG, "Failed to negotiate MTU for: ${bleDevice.getName_debug()} with status: ${it.status()}")
                                gattMtuNegotiationListener.onMtuNegotiationFailed(macAddress)
                            }
                        }
                    }
                }
            }
            else -> {
                SbLog.logi(TAG, "No need to negotiate MTU that already satisfies our needs")
                gattMtuNegotiationListener.onMtuNegotiationSucceeded(macAddress)
            }
        }
    }
}
