/*
 * Handles tap and wheel input from devices, routing on whether external MIDI clock input sync is
 * connected. Taps drive the native tempo only while not synced, and wheel turns send MIDI CC only
 * while synced.
 */
package com.fendebex.pulse.services

import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.pulse.utilities.midi.SBMidiServiceManager

fun MainService.handleTapFromDevice(deviceAddress: String, timeOfTap: Double) {
    if (!isMidiClockInputSyncConnected()) {
        postKeepTappingOnSBPTap()
        val device: SbDevice? = getDevice(deviceAddress)
        // Latency stays 0 for unknown addresses and for devices that are not ClassicSyncDevice.
        var latency = 0f
        if (device is ClassicSyncDevice) {
            latency = device.latency
        }
        // Latency is set before the tap so the native side applies it; each call fails on its own,
        // so a latency error still lets the tap through.
        try {
            nativeSetSBPTapLatency(latency)
        } catch (ignored: Exception) {
        }
        try {
            nativeTap(timeOfTap, 0)
        } catch (ignored: Exception) {
        }
    }
}

fun MainService.handleWheelFromDevice(deviceAddress: String, direction: Int) {
    val device = getDevice(deviceAddress)
    // Requires a known device with wheel mapping enabled and an active sync connection.
    if (device != null && device.midiMappingWheelEnabled && isMidiClockInputSyncConnected()) {
        val virtualMidiServiceManager: SBMidiServiceManager? = SBMidiServiceManager.getInstanceForVirtualMidiService()
        
        virtualMidiServiceManager?.sendMidiCCWheelWithDirection(direction, device)
    }
}
