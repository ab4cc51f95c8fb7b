/*
 * Sends the fragment's listener a fresh ArrayList copy of the devices, unless the user is
 * registered and the devices are not yet ready.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.compose.runtime.State
import com.fendebex.devices.SbDevice

private class DevicesLoadedNotifier(
    private val areDevicesReady: Boolean,
    private val fragment: SettingsFragment,
    private val devices: List<SbDevice>,
    private val uiStateDelegate: State<SettingsHomeUiState>,
) {
    suspend fun run() {
        val uiState = uiStateDelegate.value
        if (uiState.isRegistered && !areDevicesReady) return
        fragment.settingsFragmentListener?.onDevicesLoaded(ArrayList(devices))
    }
}
