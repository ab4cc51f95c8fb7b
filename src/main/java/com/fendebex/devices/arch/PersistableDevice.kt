/*
 * Contract bundling a device's lock flags, its three accent colors and haptic effects, its light
 * and metronome preferences, and nullable timestamps for the last sync and the last
 * firmware-update reminder.
 */
package com.fendebex.devices.arch

import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceModality

import java.util.Date

interface PersistableDevice: NameableDevice {
    /**
     * Redeclares name from NameableDevice with the same type, so an implementer still provides a
     * single property.
     */
    override var name: String
    var isPlayPauseLocked: Boolean
    var isSwitchingSongsInSetlistLocked: Boolean
    var isTapLocked: Boolean
    var isInteractionLockActive: Boolean
    var isWheelLocked: Boolean
    var colorAccent1: SbDeviceColor
    var colorAccent2: SbDeviceColor
    var colorAccent3: SbDeviceColor
    /**
     * Each haptic effect is an Int paired by index with colorAccent1 to colorAccent3.
     */
    var hapticEffectAccent1: Int
    var hapticEffectAccent2: Int
    var hapticEffectAccent3: Int
    var interactionLightsOffSettings: Boolean
    var retainPulseMetronomeSettings: Boolean
    var metronomeModality: SbDeviceModality
    /**
     * Both dates are null until first set.
     */
    var lastSyncedAt: Date?
    var isContactTunerUnlocked: Boolean
    var lastFirmwareUpdateReminderDate: Date?
}
