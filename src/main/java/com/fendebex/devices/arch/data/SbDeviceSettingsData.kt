/*
 * Holds one snapshot of a device's user settings as sixteen nullable enum fields, each with a
 * default value, and can build that snapshot straight from a CoreDevice. The fields are var, so
 * callers may change them after construction.
 */
package com.fendebex.devices.arch.data

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbNotificationVibrations
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement

/**
 * Defaults apply only when an argument is left out. Being a data class, equality and copy() cover
 * all sixteen fields.
 */
data class SbDeviceSettingsData(
	var wristPlacement: SbWristPlacement? = SbWristPlacement.left,
	var notificationControl: SbDeviceControl? = SbDeviceControl.on,
	var clockDisplay: SbClockDisplay? = SbClockDisplay.twelveHours,
	var raiseToWake: SbRaiseToWake? = SbRaiseToWake.on,
	var volumeAlarm: SbVolumeAlarm? = SbVolumeAlarm.on,
	var language: SbLanguage? = SbLanguage.english,
	var practiceTrackingLight: SbDeviceControl? = SbDeviceControl.on,
	var notificationFlash: SbDeviceControl? = SbDeviceControl.off,
	var notificationVibrations: SbNotificationVibrations? = SbNotificationVibrations.on,
	var alarmStartStrong: SbDeviceControl? = SbDeviceControl.off,
	var chargeLED: SbDeviceControl? = SbDeviceControl.on,
	var extendedSleepTimeOut: SbDeviceControl? = SbDeviceControl.off,
	var metronomeExtendedSleepTimeout: SbDeviceControl? = SbDeviceControl.off,
	var metronomeNoSleep: SbDeviceControl? = SbDeviceControl.off,
	var notificationVibrationLevel: SbDeviceControl? = SbDeviceControl.off,
	var stepCounter: SbDeviceControl? = SbDeviceControl.off,
) {
	/**
	 * Arguments bind by position. Ten fields share the SbDeviceControl type, so swapping two lines
	 * here still compiles but silently moves values between settings. A null read from the device
	 * stays null rather than taking the default.
	 */
	constructor(
		coreDevice: CoreDevice,
	) : this(
		coreDevice.wristPlacement,
		coreDevice.notificationControl,
		coreDevice.clockDisplay,
		coreDevice.raiseToWake,
		coreDevice.volumeAlarm,
		coreDevice.language,
		coreDevice.practiceTrackinLight,
		coreDevice.notificationFlash,
		coreDevice.notificationVibrations,
		coreDevice.alarmStartStrong,
		coreDevice.chargeLED,
		coreDevice.extendedSleepTimeOut,
		coreDevice.metronomeExtendedSleepTimeout,
		coreDevice.metronomeNoSleep,
		coreDevice.notificationVibrationLevel,
		coreDevice.stepCounter,
	)
}
