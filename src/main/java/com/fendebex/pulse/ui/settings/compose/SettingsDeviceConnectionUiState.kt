/*
 * Holds the device connection screen state: Bluetooth and permission flags, scan progress and the
 * device rows.
 */
package com.fendebex.pulse.ui.settings.compose

data class SettingsDeviceConnectionUiState(
    val isBluetoothEnabled: Boolean = true,
    val hasBluetoothPermission: Boolean = true,
    val hasLocationRequirements: Boolean = true,
    val isScanning: Boolean = false,
    val hasSearchTimedOut: Boolean = false,
    val devices: List<SettingsDeviceConnectionItem> = emptyList(),
) {
    /**
     * Ignores isScanning and hasSearchTimedOut, so only the three prerequisite flags decide it.
     */
    val canSearch: Boolean
        get() = isBluetoothEnabled && hasBluetoothPermission && hasLocationRequirements
}
