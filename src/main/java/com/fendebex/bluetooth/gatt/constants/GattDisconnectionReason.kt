/*
 * Turns four connection flags into one disconnection code, chosen once at construction by a fixed
 * priority.
 */
package com.fendebex.bluetooth.gatt.constants

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Reason for a GATT disconnection, derived from the connection state flags.
 * Taken along with [SbReconnectionAttemptReason], it tells why a connection has failed.
 */
class GattDisconnectionReason(
    isBluetoothStateValid: Boolean,
    disconnectedFromAppOrSbDevice: Boolean,
    poweredOffFromApp: Boolean,
    deviceNotRecognized: Boolean
) {

    companion object {
        const val UNKNOWN = 0
        const val BLUETOOTH_IS_OFF = 1
        const val INTENTIONAL_DISCONNECTION = 2
        const val INTENTIONAL_POWER_OFF = 3
        const val DEVICE_NOT_RECOGNIZED = 4

        /**
         * Source-retention IntDef lets lint check that value holds only one of the five constants
         * above.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(UNKNOWN, BLUETOOTH_IS_OFF, INTENTIONAL_DISCONNECTION, INTENTIONAL_POWER_OFF, DEVICE_NOT_RECOGNIZED)
        annotation class GattDisconnectionType
    }

    /**
     * First match wins: Bluetooth off, then unrecognized device, intentional disconnection, power
     * off. Example: valid Bluetooth with deviceNotRecognized and disconnectedFromAppOrSbDevice
     * both true gives DEVICE_NOT_RECOGNIZED (4).
     */
    @GattDisconnectionType
    var value: Int = when {
        isBluetoothStateValid.not() -> BLUETOOTH_IS_OFF
        deviceNotRecognized -> DEVICE_NOT_RECOGNIZED
        disconnectedFromAppOrSbDevice -> INTENTIONAL_DISCONNECTION
        poweredOffFromApp -> INTENTIONAL_POWER_OFF
        else -> UNKNOWN
    }
}
