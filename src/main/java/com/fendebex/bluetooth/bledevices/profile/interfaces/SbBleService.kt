/*
 * Describes a BLE service by its UUID, a tag and a display name.
 */
package com.fendebex.bluetooth.bledevices.profile.interfaces

import java.util.UUID

interface SbBleService{
    val uuid: UUID
    val tag: String
    val name: String
}
