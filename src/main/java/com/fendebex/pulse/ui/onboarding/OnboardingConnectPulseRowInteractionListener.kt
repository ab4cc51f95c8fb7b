/*
 * Row callbacks a device list raises when a device starts connecting, connects or disconnects.
 */
package com.fendebex.pulse.ui.onboarding

import com.fendebex.devices.SbDevice

internal interface OnboardingConnectPulseRowInteractionListener {

  fun onDeviceConnecting(device: SbDevice)

  fun onDeviceConnected(device: SbDevice)

  fun onDeviceDisconnected(device: SbDevice)
}
