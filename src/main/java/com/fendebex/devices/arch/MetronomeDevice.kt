/*
 * Combines the naming, connection and sync contracts with haptic and visual toggles and a
 * metronome modality.
 */
package com.fendebex.devices.arch

import com.fendebex.devices.constants.SbDeviceModality

interface MetronomeDevice: NameableDevice, ConnectableDevice, SyncableDevice {
    var isHapticEnabled: Boolean
    var isVisualEnabled: Boolean
    var metronomeModality: SbDeviceModality
}
