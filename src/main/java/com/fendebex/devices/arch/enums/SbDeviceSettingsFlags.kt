/*
 * Single-bit masks for device setting switches, covering bits 0 through 20. Each mask is distinct,
 * so several can be or-ed into one Int and tested with and. For example, wristPlacement or
 * clockDisplay is 1 + 4 = 5, and 5 and clockDisplay is nonzero. The highest mask, 1 shl 20, is
 * 1048576, well within Int range.
 */
package com.fendebex.devices.arch.enums

object SbDeviceSettingsFlags {
    const val wristPlacement = 1 shl 0
    const val notificationControl = 1 shl 1
    const val clockDisplay = 1 shl 2
    const val airplaneModeControl = 1 shl 3
    const val raiseToWake = 1 shl 4
    const val lowerToDark = 1 shl 5
    const val notificationIncomingCall = 1 shl 6
    const val notificationVibrations = 1 shl 7
    const val notificationVibrationsDnd = 1 shl 8
    const val notificationControlDnd = 1 shl 9
    const val volumeAlarm = 1 shl 10
    const val decibelHistogram = 1 shl 11
    const val practiceTrackingLights = 1 shl 12
    const val notificationFlash = 1 shl 13
    const val alarmStartStrong = 1 shl 14
    const val chargeLED = 1 shl 15
    const val extendedSleepTimeOut = 1 shl 16
    const val metronomeExtendedSleepTimeout = 1 shl 17
    const val metronomeNoSleep = 1 shl 18
    const val stepCounter = 1 shl 19
    const val notificationVibrationStrong = 1 shl 20
}
