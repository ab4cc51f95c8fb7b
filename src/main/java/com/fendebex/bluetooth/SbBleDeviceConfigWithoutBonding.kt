/*
 * Device configuration that disables automatic bond fixes and bonding while disconnected,
 * including its on-disk management.
 */
package com.fendebex.bluetooth

import com.cyritro.sweetblue.BleDeviceConfig

class SbBleDeviceConfigWithoutBonding : BleDeviceConfig() {
    init {
        autoBondFixes = false
        tryBondingWhileDisconnected = false
        tryBondingWhileDisconnected_manageOnDisk = false
    }
}
