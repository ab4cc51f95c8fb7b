/*
 * Callback for refreshing classic sync stability, either overall or per device MAC address.
 */
package com.fendebex.devices.utilities

interface UpdateStableSyncStateListener {
    fun updateClassicSyncStableStateAndParameters()
    fun updateStableSyncStateForClassicSyncDevice(isSyncStateStable: Boolean, macAddress: String)
}
