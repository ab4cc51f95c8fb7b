/*
 * Adds a BleNotify target to a characteristic, for characteristics that send notifications.
 */
package com.fendebex.bluetooth.bledevices.profile.interfaces

interface SbBleNotifiableCharacteristic : SbBleCharacteristic {
    val notify: BleNotify
}
