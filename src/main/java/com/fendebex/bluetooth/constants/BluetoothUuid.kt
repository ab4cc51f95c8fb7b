package com.fendebex.bluetooth.constants

import android.os.ParcelUuid

/**
 * Service UUIDs used when scanning for and advertising Bluetooth LE peripherals.
 */
object BluetoothUuid {
    /** Service of the Bluetooth LE MIDI specification. */
    val MIDI: ParcelUuid = ParcelUuid.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700")
}
