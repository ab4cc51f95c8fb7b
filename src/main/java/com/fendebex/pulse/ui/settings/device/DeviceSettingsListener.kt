/*
 * Declares the callbacks a device settings screen uses to open sub-screens, switch device options,
 * lock taps or the wheel, and start device actions.
 */
package com.fendebex.pulse.ui.settings.device

interface DeviceSettingsListener {
    fun onHapticNavigation()
    fun onRetainPulseMetronomeSettings(retain: Boolean)
    fun onDeviceNameNavigation()
    fun onSetupTutorial()
    fun onDiscreetMode(value: Boolean)
    fun onDisconnect()
    fun onDebugFirmware()
    fun onLightColorNavigation()
    fun onInteractionLock(tapLocked: Boolean, wheelLocked: Boolean)
    fun onSoftwareUpdate()
    fun onFalsePassword()
    fun onDebugMenu()
    fun onMidiMapping()
}
