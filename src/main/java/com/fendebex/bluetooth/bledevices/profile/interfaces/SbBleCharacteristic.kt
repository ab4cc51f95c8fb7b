/*
 * Declares the UUID and display name that every BLE characteristic exposes.
 */
package com.fendebex.bluetooth.bledevices.profile.interfaces

import java.util.UUID

interface SbBleCharacteristic {
    val uuid: UUID
    val name: String
}
