/*
 * Models a Pulse device on top of SbDevice, adding Pulse defaults, capability flags and Parcel
 * support for sync state. Most capability flags have custom getters that compare the firmware
 * revision against a minimum version, so what they report follows firmwareRevision. The others
 * stay at the value they are given. Two paths copy settings between devices: the SbDevice
 * constructor pulls them from another device, and setDeviceToDefaultSettings pushes this device's
 * settings onto one. writeToParcel and readFromParcel first handle SbDevice's fields through
 * super, then the sync queue, sync and latency values. Both must keep the same field order.
 */
package com.fendebex.devices

import android.os.Parcel
import android.os.Parcelable

import com.fendebex.commons.util.SbLog
import com.fendebex.devices.arch.chargeable.PulseBatteryReading
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.arch.syncable.SbClassicSync
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.constants.WaveForms
import com.fendebex.commons.util.toByte
import com.fendebex.devices.utilities.ColorUtilities

class PulseDevice : SbDevice, Parcelable,
	ClassicSyncDevice {

	/**
	 * Fifteen seconds, given in milliseconds.
	 */
	override val CONNECTION_TIMEOUT_MILLIS: Long = 15000

	override var supportChargingLight: Boolean = false
	override var isContactTunerUnlocked: Boolean = false
	/**
	 * The getter ignores the backing field, so reads always return the firmware comparison and
	 * assignments never change what is read. The same holds for every property below that has a
	 * get() block.
	 */
	override var supportsAdditionalSubdivision: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.15")
	override var supportsAlarmSettings: Boolean = false
	override var supportsLanguageChange: Boolean = false
	override var supportsStepCounter: Boolean = false
	override var supportsAbletonLink: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.14")
	override var supportsExtendedBPMRange: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.14")
	override var supportsExtendedWakelockSettings: Boolean = false
	override var supportsNotificationVibrationLevel: Boolean = false
	override var supportsAppDock: Boolean = false
	override var supportsAndroidPushNotifications: Boolean = false
	override var supportsAndroidMediaControl: Boolean = false
	override var name: String = "Pulse"
	override var latency: Float = 0f
	override var canSupportNotificationLights: Boolean = false
	override var canReceivePracticeStreak: Boolean = false
	override var supportsDynamicSyncInterval: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.2.0")
	override var supportsMetronomeModality: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.16")
	override var supportsPairingForFota: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.16")
	override var supportsNewSync: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.16")

	/**
	 * Haptic effects are held as WaveForms ordinals (Int), so copying them between devices copies
	 * plain numbers. Only accent 1 uses a Pulse-specific default.
	 */
	override var hapticEffectAccent1 = WaveForms.defaultPulseHapticEffectAccent1.ordinal
	override var hapticEffectAccent2 = WaveForms.defaultHapticEffectAccent2.ordinal
	override var hapticEffectAccent3 = WaveForms.defaultHapticEffectAccent3.ordinal
	override var colorAccent1: SbDeviceColor = SbDeviceColorConstants.sbdWhite
	override var colorAccent2: SbDeviceColor = SbDeviceColorConstants.pulseGreenTwo
	override var colorAccent3: SbDeviceColor = SbDeviceColorConstants.pulseBlueTwo

	/**
	 * Its queue, lastSyncSkew and correctedTimeStamp are what writeToParcel and readFromParcel
	 * carry beyond SbDevice's own fields.
	 */
	override var sync: SbClassicSync = SbClassicSync()

	/**
	 * Nullable, because the SbDevice copy constructor takes the source's reading as is, which may
	 * be null.
	 */
	override var batteryReading: PulseBatteryReading? = PulseBatteryReading()

	override var supportsControllerModeDuringOnboarding: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.15")
	override var supportsReadRequests: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.13")
	override var supportsFloatingPointBPM: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.14")
	override var supportsAdditionalColors: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.13")
	override var supportsUpdateWithAndroidOS: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.6")
	override var supportsCapacitiveTouchRecalibration: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.19")
	override var supportsBPMChangeSourceTracking: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.20")
	override var supportsTapTempoLinearRegression: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.20")
	override var supportsBPMPrescaler: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.21")
	override var supportsRetainMetronomeSettings: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.20")
	override var supportsResetToFactorySettings: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.20")
	override var supportsRemotePowerOff: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.21")
	override var supportsNewPlayCommandCommunication: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.20")
	override var supportsInteractionLockPlayPause: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.22")
	override var supportsInteractionLightsSwitch: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.23")
	override var supportsImprovedTapTempo: Boolean = false
		get() = isFirmwareGreaterOrEqualTo("1.0.23")

	/**
	 * Unlike most flags above, this one has no firmware getter and stays false unless assigned.
	 */
	override var supportsMetaFlagsInMetronomeConfig: Boolean = false

	/**
	 * Used only by CREATOR. Property initializers run first, and then readFromParcel overwrites
	 * them with the parcelled values.
	 */
	private constructor(parcel: Parcel) {
		readFromParcel(parcel)
	}

	/** Copy constructor to convert. */
	constructor(device: SbDevice){
		this.name = device.name
		this.macAddress = device.macAddress

		this.isVisualEnabled = device.isVisualEnabled
		this.isHapticEnabled = device.isHapticEnabled

		this.hapticEffectAccent1 = device.hapticEffectAccent1
		this.hapticEffectAccent2 = device.hapticEffectAccent2
		this.hapticEffectAccent3 = device.hapticEffectAccent3
		this.connectionState = device.connectionState

		this.colorAccent1 = device.colorAccent1
		this.colorAccent2 = device.colorAccent2
		this.colorAccent3 = device.colorAccent3

		this.batteryPercentage = device.batteryPercentage
		this.isCharging = device.isCharging
	    this.firmwareRevision = device.firmwareRevision
		this.hardwareRevision = device.hardwareRevision
		this.softwareRevision = device.softwareRevision
		this.productModelNumber = device.productModelNumber
		this.lastFirmwareUpdateReminderDate = device.lastFirmwareUpdateReminderDate
		this.lastSyncedAt = device.lastSyncedAt

		// Contact tuner locking.
		this.isContactTunerUnlocked = false

		// Retain settings
		try {
			this.retainPulseMetronomeSettings = device.retainPulseMetronomeSettings
		} catch (e: Exception) {
			SbLog.log(e)
		}

		// Interaction lights off
		try {
			this.interactionLightsOffSettings = device.interactionLightsOffSettings
		} catch (e: Exception) {
			SbLog.log(e)
		}

		// Battery
		this.batteryReading = device.batteryReading
	}

	/**
	 * Name stays "Pulse" and all other settings keep their defaults.
	 */
	constructor(macAddress:String){
		this.macAddress = macAddress
	}

	constructor(macAddress:String, name:String){
		this.name = name
		this.macAddress = macAddress
	}

	/**
	 * Copies this device's name, output, colour and lock settings onto the given device. It does
	 * not copy battery, revision or sync data.
	 */
	fun setDeviceToDefaultSettings(device: SbDevice) {
		device.name = name
		device.isVisualEnabled = this.isVisualEnabled
		device.isHapticEnabled = this.isHapticEnabled
		// Set to FULL_OUTPUT every time, not copied from this device.
		device.metronomeModality = SbDeviceModality.FULL_OUTPUT
		device.hapticEffectAccent1 = this.hapticEffectAccent1
		device.hapticEffectAccent2 = this.hapticEffectAccent2
		device.hapticEffectAccent3 = this.hapticEffectAccent3
		device.connectionState = this.connectionState
		device.colorAccent1 = this.colorAccent1
		device.colorAccent2 = this.colorAccent2
		device.colorAccent3 = this.colorAccent3

		device.isInteractionLockActive = this.isInteractionLockActive
		device.isPlayPauseLocked = this.isPlayPauseLocked
		device.isWheelLocked = this.isWheelLocked
		device.isTapLocked = this.isTapLocked
		device.isSwitchingSongsInSetlistLocked = this.isSwitchingSongsInSetlistLocked

		// As in the copy constructor, a failing setting is logged and the remaining copies still
		// take effect.
		try {
			device.retainPulseMetronomeSettings = this.retainPulseMetronomeSettings
		} catch (e: Exception) {
			SbLog.log(e)
		}

		try {
			device.interactionLightsOffSettings = this.interactionLightsOffSettings
		} catch (e: Exception) {
			SbLog.log(e)
		}
	}

	/**
	 * The local name is not used. Empty data leaves colorAccent1 untouched, and any other data
	 * replaces it with the colour decoded by ColorUtilities. Both paths return false.
	 */
	override fun setupPropertiesFromAdvertisementData(
		manufacturerData: ByteArray,
		bleAdvertisedLocalName: String?
	): Boolean {
		if (manufacturerData.isEmpty()) return false
		this.colorAccent1 = ColorUtilities.getRgbwFromManufacturerData(manufacturerData)
		return false
	}

	/**
	 * Equality is decided entirely by SbDevice.
	 */
	override fun equals(other: Any?): Boolean {
		return super.equals(other)
	}

	/**
	 * Layout after super's fields: an int, a float array, a float, a byte, a float, a byte, then
	 * five floats. Booleans go through toByte, so readFromParcel must read them back as bytes in
	 * exactly this order.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		super.writeToParcel(dest, flags)
		dest.writeInt(this.sync.queue.skewCounter)
		dest.writeFloatArray(this.sync.queue.queue)
		dest.writeFloat(this.sync.queue.deltaSkew)
		dest.writeByte(this.sync.queue.skewPolarity.toByte())
		dest.writeFloat(this.sync.queue.skewPolarityScalar)
		dest.writeByte(this.sync.queue.isStable.toByte())
		dest.writeFloat(this.sync.queue.syncScalarStepThrottle)
		dest.writeFloat(this.sync.queue.syncScalarDerivative)
		dest.writeFloat(this.sync.lastSyncSkew)
		dest.writeFloat(this.sync.correctedTimeStamp)
		dest.writeFloat(this.latency)
	}

	override fun readFromParcel(parcel: Parcel?) {
		super.readFromParcel(parcel)
		// With a null parcel only super's read runs, and the sync fields and latency keep their
		// current values.
		if (parcel != null) {
			this.sync.queue.skewCounter = parcel.readInt()

			// Copy the parcelled values into the existing queue array
			val floatArray = parcel.createFloatArray() ?: FloatArray(5)
			floatArray.forEachIndexed { index, value ->
				this.sync.queue.queue[index] = value
			}

			this.sync.queue.deltaSkew = parcel.readFloat()
			// Any nonzero byte reads as true: 1 gives true, 0 gives false.
			this.sync.queue.skewPolarity = parcel.readByte().toInt() != 0
			this.sync.queue.skewPolarityScalar = parcel.readFloat()
			this.sync.queue.isStable = parcel.readByte().toInt() != 0
			this.sync.queue.syncScalarStepThrottle = parcel.readFloat()
			this.sync.queue.syncScalarDerivative = parcel.readFloat()
			this.sync.lastSyncSkew = parcel.readFloat()
			this.sync.correctedTimeStamp = parcel.readFloat()
			this.latency = parcel.readFloat()
		}
	}

	/**
	 * Kept consistent with equals, so equal devices hash alike.
	 */
	override fun hashCode(): Int {
		// equals is super's, so the hash is super's too.
		return super.hashCode()
	}

	/**
	 * Named CREATOR so the Android Parcel machinery finds it. It builds a PulseDevice but is typed
	 * as Creator of SbDevice.
	 */
	companion object CREATOR : Parcelable.Creator<SbDevice> {
		override fun createFromParcel(parcel: Parcel): SbDevice {
			return PulseDevice(parcel)
		}

		override fun newArray(size: Int): Array<SbDevice?> {
			// Returns an array of nulls for the framework to fill.
			return arrayOfNulls(size)
		}
		const val MANUFACTURER_DATA_LENGTH = 4
	}
}
