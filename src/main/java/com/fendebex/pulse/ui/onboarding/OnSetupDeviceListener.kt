/*
 * Host callbacks for onboarding device setup: start or restart scanning, request a connection or
 * disconnection, and continue once connected.
 */
package com.fendebex.pulse.ui.onboarding

import com.fendebex.devices.SbDevice

interface OnSetupDeviceListener {
    fun onStartScan()
    fun onRestartScan()
    fun onDisconnectRequested(device: SbDevice?)
    fun onConnectRequested(device: SbDevice)
    fun onDeviceConnected(device: SbDevice, shouldShowFullOnboarding: Boolean = false)
}
