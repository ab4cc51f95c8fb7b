/*
 * Models one device of the CoreProductIdentifier family: it holds the device's settings, its
 * product type and its sync state, and it answers which features the reported firmware supports.
 * Advertisement parsing starts at setupPropertiesFromAdvertisementData. That method first
 * reconciles the advertised name prefix. Manufacturer data then supplies extra name characters and
 * a 12-character serial, whose first two characters pick productIdentifer and productVariant;
 * these in turn drive productName, isV2 and the practice-tracking decision. Most capability flags
 * are recomputed from the firmware version on every read, and the push, media, practice and streak
 * checks combine them with isInUseByOwner. writeToParcel and readFromParcel must keep the same
 * field order, and the CREATOR companion rebuilds instances through the private Parcel
 * constructor.
 */
package com.fendebex.devices

import android.content.Context
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.toAsciiString
import com.fendebex.devices.arch.PushNotificationDevice
import com.fendebex.devices.arch.TunerDevice
import com.fendebex.devices.arch.chargeable.PulseBatteryReading
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbAirplaneMode
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbLowerToDark
import com.fendebex.devices.arch.enums.SbNotificationIncomingCall
import com.fendebex.devices.arch.enums.SbNotificationVibrations
import com.fendebex.devices.arch.enums.SbNotificationVibrationsInDnD
import com.fendebex.devices.arch.enums.SbNotificationsInDnD
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.constants.WaveForms

/**
 * Core-family device (Core, Core 2, Spark, told apart by productIdentifer) that also takes part in
 * Fendebex sync, tuner and push notifications; most feature flags below depend on the reported
 * firmware version.
 */
class CoreDevice : SbDevice, FendebexSyncDevice, TunerDevice, PushNotificationDevice {
    /**
     * Describes the core product / device name
     */
    override var name = "Core"

    /**
     * The full proper product name of the CoreDevice. Considers the current product identifer and product variant.
     */
    var productName: String = ""
        get() {
            // Computed on every read, so the "" initializer is never returned. The variant matters
            // only for CORE and CORE2, where STEEL and CARBON both take the steel name of that
            // generation. For example, CORE2 with CARBON takes the steel branch. SPARK ignores the
            // variant, and INVALID falls back to the base name.
            return when (productIdentifer) {
                CoreProductIdentifier.CORE -> {
                    when (productVariant) {
                        CoreProductVariant.STEEL, CoreProductVariant.CARBON -> "Core Steel"
                        else -> "Core"
                    }
                }
                CoreProductIdentifier.CORE2 -> {
                    when (productVariant) {
                        CoreProductVariant.STEEL, CoreProductVariant.CARBON -> "Core Steel 2"
                        else -> "Core 2"
                    }
                }
                CoreProductIdentifier.SPARK -> "Spark"
                else -> {
                    "Core"
                }
            }
        }

    /**
     * The full product name combined with the product variant
     */
    var productNameWithVariant: String = ""
        get() {
            // Derived the same way on every read from productIdentifer and productVariant, so it
            // follows them as soon as either is set, for instance by
            // setProductVariantAndIdentifierUsingSerialNumber.
            return when (productIdentifer) {
                CoreProductIdentifier.CORE -> {
                    when (productVariant) {
                        CoreProductVariant.STEEL, CoreProductVariant.CARBON -> "Core Steel"
                        else -> "Core"
                    }
                }
                CoreProductIdentifier.CORE2 -> {
                    when (productVariant) {
                        CoreProductVariant.STEEL, CoreProductVariant.CARBON -> "Core Steel 2"
                        else -> "Core 2"
                    }
                }
                CoreProductIdentifier.SPARK -> "Spark"
                else -> {
                    "Core"
                }
            }
        }

    /**
     * Describes the waveform / haptic preset that is used for `accent 1`
     */
    override var hapticEffectAccent1 = WaveForms.defaultCoreHapticEffectAccent1.ordinal

    /**
     * Describes the waveform / haptic preset that is used for `accent 2`
     */
    override var hapticEffectAccent2 = WaveForms.defaultHapticEffectAccent2.ordinal

    /**
     * Describes the waveform / haptic preset that is used for `accent 3`
     */
    override var hapticEffectAccent3 = WaveForms.defaultHapticEffectAccent3.ordinal

    /**
     * Describes the color for `accent 1`
     */
    override var colorAccent1: SbDeviceColor = SbDeviceColorConstants.coreTeal

    /**
     * Describes the color for `accent 2`
     */
    override var colorAccent2: SbDeviceColor = SbDeviceColorConstants.coreYellow

    /**
     * Describes the color for `accent 3`
     */
    override var colorAccent3: SbDeviceColor = SbDeviceColorConstants.coreRed

    /**
     * The product variant of the CoreDevice
     */
    var productVariant = CoreProductVariant.INVALID

    /**
     * The product identifier of the CoreDevice
     */
    var productIdentifer = CoreProductIdentifier.INVALID
        set(value) {
            field = value
            // isV2 is refreshed here, so every path that assigns productIdentifer (the
            // constructors, readFromParcel and serial parsing) keeps it consistent. It is true
            // only for CORE2 and SPARK, and it alone decides
            // shouldDeviceBeUsedForPracticeTracking.
            isV2 = value == CoreProductIdentifier.CORE2 || value == CoreProductIdentifier.SPARK
        }

    /**
     * The product identifer as String.
     */
    var productIdentiferString = ""
        get() {
            // The one-letter codes match the first serial characters parsed in
            // setProductVariantAndIdentifierUsingSerialNumber, so parsing 'X' and reading this
            // back gives "X". INVALID gives "?".
            return when (productIdentifer) {
                CoreProductIdentifier.CORE -> "C"
                CoreProductIdentifier.CORE2 -> "X"
                CoreProductIdentifier.SPARK -> "S"
                else -> "?"
            }
        }

    /**
     * Indicates if the device is a Core 2 or a Spark
     */
    var isV2: Boolean = false

    /**
     * The connection timeout used for the Core
     */
    override val CONNECTION_TIMEOUT_MILLIS: Long = 45000

    /**
     * The value of the shortest timestamp difference in the timestampDiffs array
     */
    override val minTimestampDiff: Long
        get() = this.timestampDiffs.minOrNull() ?: -1

    /**
     * The sync series length to be used for the sync with fendebex sync
     */
    override var timestampSyncSeriesLength = 10

    /**
     * The timestampDiffs which are used for SBSync with Fendebex Clients.
     */
    override var timestampDiffs: ArrayList<Long> = ArrayList(timestampSyncSeriesLength)

    /**
     * Indicates if a time sync series is in progress.
     */
    override var isTimestampSyncSeriesInProgress = false

    /**
     * The [Handler] used for the timestampSync timeout timer.
     */
    override var timestampSyncHandler: Handler? = null

    /**
     * The [Runnable] timestampSync timeout timer.
     */
    override var timestampSyncRunnable: Runnable? = null

    /**
     * Constructs a new CoreDevice copying the properties of the given device
     */
    constructor(device: SbDevice) {
        // Copies the shared SbDevice state field by field. timestampDiffs and the other
        // sync-series state are not copied, so the new object starts with an empty series and no
        // timeout timer.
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
        this.isContactTunerUnlocked = device.isContactTunerUnlocked

        // Reading either of these two properties from the source may throw. The exception is only
        // logged, the copy continues, and this object keeps its default for that property.
        try {
            this.retainPulseMetronomeSettings = device.retainPulseMetronomeSettings
        } catch (e: Exception) {
            SbLog.log(e)
        }
        try {
            this.interactionLightsOffSettings = device.interactionLightsOffSettings
        } catch (e: Exception) {
            SbLog.log(e)
        }
        this.batteryReading = device.batteryReading

        // Device-specific settings are copied only from another CoreDevice. From any other
        // SbDevice the defaults declared below stay, e.g. notificationVibrations stays on and
        // wristPlacement stays undefined. Assigning productIdentifer here also recomputes isV2
        // through its setter.
        if (device is CoreDevice) {
            this.productIdentifer = device.productIdentifer
            this.productVariant = device.productVariant
            this.batteryReading = device.batteryReading
            this.wristPlacement = device.wristPlacement
            this.language = device.language
            this.clockDisplay = device.clockDisplay
            this.notificationControl = device.notificationControl
            this.airplaneMode = device.airplaneMode
            this.raiseToWake = device.raiseToWake
            this.lowerToDark = device.lowerToDark
            this.notificationIncomingCall = device.notificationIncomingCall
            this.notificationVibrations = device.notificationVibrations
            this.notificationVibrationsInDnd = device.notificationVibrationsInDnd
            this.notificationsInDnd = device.notificationsInDnd
            this.volumeAlarm = device.volumeAlarm
            this.practiceTrackinLight = device.practiceTrackinLight
            this.notificationFlash = device.notificationFlash
            this.alarmStartStrong = device.alarmStartStrong
            this.chargeLED = device.chargeLED
            this.extendedSleepTimeOut = device.extendedSleepTimeOut
            this.metronomeExtendedSleepTimeout = device.metronomeExtendedSleepTimeout
            this.metronomeNoSleep = device.metronomeNoSleep
            this.notificationVibrationLevel = device.notificationVibrationLevel
            this.stepCounter = device.stepCounter
        }
    }

    /**
     * Constructs a new CoreDevice with the provided MAC address.
     * @param macAddress The MAC address of the CoreDevice
     */
    constructor(macAddress: String) {
        // Only the MAC address is set. productIdentifer stays INVALID, so isV2 is false and
        // productIdentiferString reads "?" until advertisement or serial data arrives.
        this.macAddress = macAddress
    }

    /**
     * Constructs a new CoreDevice from the provided parameters.
     * @param macAddress The MAC address of the CoreDevice
     * @param name The name of the CoreDevice
     * @param productIdentifier The [CoreProductIdentifier] of the device
     * @param isUpdateMode Indicates if the device is in updateMode or not.
     */
    constructor(macAddress: String, name: String, productIdentifier: CoreProductIdentifier, isUpdateMode: Boolean) {
        this.name = name
        this.macAddress = macAddress
        // Goes through the setter, so isV2 is already correct right after construction.
        this.productIdentifer = productIdentifier
        // The isUpdateMode argument is stored as isInRecoveryMode.
        this.isInRecoveryMode = isUpdateMode
    }

    /**
     * Clears the array with the timestampDiffs as well as the corresponding timeout timer and removes / resets it.
     */
    override fun resetTimestampSyncVariables() {
        // Emptying the list makes minTimestampDiff read -1 again until new samples are added.
        this.timestampDiffs.clear()
        // The pending timeout is cancelled only when both the handler and the runnable exist.
        // Neither reference is set back to null, so a later series can reuse them.
        if (this.timestampSyncRunnable != null && this.timestampSyncHandler != null) {
            this.timestampSyncHandler?.removeCallbacks(this.timestampSyncRunnable!!)
        }
        this.isTimestampSyncSeriesInProgress = false
        SbLog.logi(TAG, "Removed timestampDiff and timeout timer for FendebexSync")
    }

    /**
     * Indicates if the current device can receive Practice Streak updates
     */
    override var canReceivePracticeStreak = false
        get() {
            // These custom getters ignore the backing field. Each read re-evaluates the firmware
            // check, so assigning a value to this or to the other firmware-gated flags below does
            // not change what they return. Streak updates need firmware 1.6.0 or newer, so
            // firmware 1.5.9 reads false.
            return this.isFirmwareGreaterOrEqualTo("1.6.0")
        }

    /**
     * Indicates if the current device can support notification lights
     */
    override var canSupportNotificationLights = false
        get() {
            // Same 1.6.0 threshold as canReceivePracticeStreak, so both flags switch on together.
            return this.isFirmwareGreaterOrEqualTo("1.6.0")
        }

    /**
     * Indicates if language change is supported by the current CoreDevice.
     */
    override var supportsLanguageChange = false
        get() {
            // Language change has the lowest threshold in this class, 1.3.0.
            return this.isFirmwareGreaterOrEqualTo("1.3.0")
        }

    /**
     * Flags without a getter are plain stored values with no firmware check. They return their
     * declared value for every firmware version unless they are reassigned.
     */
    override var supportsUpdateWithAndroidOS = true

    override var supportsAndroidPushNotifications = false
        get() {
            // Gates push notifications at 1.5.0. shouldDeviceBeUsedForPushNotifications depends on
            // it, and updateAuthorizationForPushNotificationIfNeeded depends on that, so a device
            // moving from 1.4 to 1.5 becomes eligible at the next authorization check.
            return this.isFirmwareGreaterOrEqualTo("1.5.0")
        }

    override var supportsReadRequests = true

    override var supportsAdditionalColors = true

    override var supportsMetaFlagsInMetronomeConfig: Boolean = false
        get() {
            // Shares the 1.5.0 threshold with push notifications.
            return this.isFirmwareGreaterOrEqualTo("1.5.0")
        }

        /**
         * Read by shouldDeviceBeUsedForMediaControl, so media control needs firmware 1.6.0 or
         * newer.
         */
        override var supportsAndroidMediaControl = false
        get() {
            return this.isFirmwareGreaterOrEqualTo("1.6.0")
        }

    override var supportsAbletonLink = true

    override var supportsFloatingPointBPM = true

    override var supportsExtendedBPMRange = true

    override var supportsAdditionalSubdivision = true

    override var supportsControllerModeDuringOnboarding = true

    override var supportsPairingForFota = true

    override var supportsNewSync = true

    override var supportsMetronomeModality = true

    override var supportsCapacitiveTouchRecalibration = true

    override var supportsResetToFactorySettings = true

    override var supportsRetainMetronomeSettings = true

    override var supportsNewPlayCommandCommunication = true

    override var supportsTapTempoLinearRegression = true

    override var supportsBPMChangeSourceTracking = true

    override var supportsBPMPrescaler: Boolean = true

    override var supportsAppDock = false
        get() {
            // The app dock also appears at 1.6.0.
            return this.isFirmwareGreaterOrEqualTo("1.6.0")
        }

    override var supportsInteractionLockPlayPause = true

    override var supportsInteractionLightsSwitch = true

    override var supportsImprovedTapTempo = true

    override var supportsDynamicSyncInterval = true

    override var supportsExtendedWakelockSettings = false
        get() {
            // Extended wakelock settings, alarm settings, charging light, notification vibration
            // level and step counter all turn on together at firmware 1.7.0.
            return this.isFirmwareGreaterOrEqualTo("1.7.0")
        }

    override var supportsAlarmSettings = false
        get() {
            return this.isFirmwareGreaterOrEqualTo("1.7.0")
        }

    override var supportChargingLight = false
        get() {
            return this.isFirmwareGreaterOrEqualTo("1.7.0")
        }

    override var supportsNotificationVibrationLevel = false
        get() {
            return this.isFirmwareGreaterOrEqualTo("1.7.0")
        }

    override var supportsStepCounter = false
        get() {
            return this.isFirmwareGreaterOrEqualTo("1.7.0")
        }

    /**
     * Stored false with no firmware check.
     */
    override var supportsRemotePowerOff = false

    // Specific to CoreDevice
    var wristPlacement: SbWristPlacement = SbWristPlacement.undefined
    /**
     * Most of these settings start as undefined until they are copied or read from a parcel. Each
     * is parcelled by its ordinal, so reordering the constants of any of these enums changes the
     * integers written.
     */
    var clockDisplay: SbClockDisplay = SbClockDisplay.undefined
    var notificationControl: SbDeviceControl = SbDeviceControl.undefined
    var airplaneMode: SbAirplaneMode = SbAirplaneMode.undefined
    var raiseToWake: SbRaiseToWake = SbRaiseToWake.undefined
    var lowerToDark: SbLowerToDark = SbLowerToDark.undefined
    var notificationIncomingCall: SbNotificationIncomingCall = SbNotificationIncomingCall.undefined
    /**
     * Unlike most of its neighbours, this one defaults to on rather than undefined.
     */
    var notificationVibrations: SbNotificationVibrations = SbNotificationVibrations.on
    var notificationVibrationsInDnd: SbNotificationVibrationsInDnD = SbNotificationVibrationsInDnD.undefined
    var notificationsInDnd: SbNotificationsInDnD = SbNotificationsInDnD.undefined
    var volumeAlarm: SbVolumeAlarm = SbVolumeAlarm.undefined
    var language: SbLanguage = SbLanguage.undefined
    var practiceTrackinLight: SbDeviceControl = SbDeviceControl.undefined
    /**
     * Defaults to off.
     */
    var notificationFlash: SbDeviceControl = SbDeviceControl.off
    var alarmStartStrong: SbDeviceControl = SbDeviceControl.undefined
    /**
     * Defaults to on.
     */
    var chargeLED: SbDeviceControl = SbDeviceControl.on
    var extendedSleepTimeOut: SbDeviceControl = SbDeviceControl.undefined
    var metronomeExtendedSleepTimeout: SbDeviceControl = SbDeviceControl.undefined
    var metronomeNoSleep: SbDeviceControl = SbDeviceControl.undefined
    /**
     * Defaults to off, like stepCounter below.
     */
    var notificationVibrationLevel: SbDeviceControl = SbDeviceControl.off
    var stepCounter: SbDeviceControl = SbDeviceControl.off

    /**
     * Starts with a fresh reading rather than null. The copy constructor replaces it with the
     * source device's reading.
     */
    override var batteryReading: PulseBatteryReading? = PulseBatteryReading()

    override var isContactTunerUnlocked: Boolean = false

    /**
     * Construct from parcel
     */
    private constructor(parcel: Parcel) : super() {
        // Property initializers run before this body, so readFromParcel overwrites the declared
        // defaults with the parcelled values.
        readFromParcel(parcel)
    }

    /**
     * Writes the superclass fields first, then this class's fields in a fixed order.
     * readFromParcel reads them back by position, so a new field must be added at the same place
     * in both methods, or every later value shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(wristPlacement.ordinal)
        dest.writeInt(clockDisplay.ordinal)
        dest.writeInt(notificationControl.ordinal)
        dest.writeInt(airplaneMode.ordinal)
        dest.writeInt(raiseToWake.ordinal)
        dest.writeInt(lowerToDark.ordinal)
        dest.writeInt(notificationIncomingCall.ordinal)
        dest.writeInt(notificationVibrations.ordinal)
        dest.writeInt(notificationVibrationsInDnd.ordinal)
        dest.writeInt(notificationsInDnd.ordinal)
        dest.writeInt(volumeAlarm.ordinal)
        // The series length is written before the diffs, and the diffs are written from a snapshot
        // list made by toList.
        dest.writeInt(timestampSyncSeriesLength)
        dest.writeList(timestampDiffs.toList())
        // isV2 is not written. It is restored on read because productIdentifer passes through its
        // setter.
        dest.writeInt(productIdentifer.ordinal)
        dest.writeInt(productVariant.ordinal)
        dest.writeInt(alarmStartStrong.ordinal)
        dest.writeInt(chargeLED.ordinal)
        dest.writeInt(notificationFlash.ordinal)
        dest.writeInt(extendedSleepTimeOut.ordinal)
        dest.writeInt(metronomeExtendedSleepTimeout.ordinal)
        dest.writeInt(metronomeNoSleep.ordinal)
        dest.writeInt(notificationVibrationLevel.ordinal)
        dest.writeInt(stepCounter.ordinal)
        dest.writeInt(language.ordinal)
        dest.writeInt(practiceTrackinLight.ordinal)
    }

    /**
     * A null parcel leaves the object entirely unchanged, including the superclass fields.
     */
    override fun readFromParcel(parcel: Parcel?) {
        if (parcel != null) {
            super.readFromParcel(parcel)
            wristPlacement = SbWristPlacement.getValueAt(parcel.readInt())
            clockDisplay = SbClockDisplay.getValueAt(parcel.readInt())
            notificationControl = SbDeviceControl.getValueAt(parcel.readInt())
            airplaneMode = SbAirplaneMode.getValueAt(parcel.readInt())
            raiseToWake = SbRaiseToWake.getValueAt(parcel.readInt())
            lowerToDark = SbLowerToDark.getValueAt(parcel.readInt())
            notificationIncomingCall = SbNotificationIncomingCall.getValueAt(parcel.readInt())
            notificationVibrations = SbNotificationVibrations.getValueAt(parcel.readInt())
            notificationVibrationsInDnd = SbNotificationVibrationsInDnD.getValueAt(parcel.readInt())
            notificationsInDnd = SbNotificationsInDnD.getValueAt(parcel.readInt())
            volumeAlarm = SbVolumeAlarm.getValueAt(parcel.readInt())
            // Both the series length and the diffs list are replaced, so any samples held before
            // the read are dropped. The list is read with Long's class loader and cast without a
            // check.
            timestampSyncSeriesLength = parcel.readInt()
            @Suppress("UNCHECKED_CAST")
            timestampDiffs = parcel.readArrayList(Long::class.java.classLoader) as ArrayList<Long>
            // Assigning through the setter also restores isV2.
            productIdentifer = CoreProductIdentifier.getValueAt(parcel.readInt())
            productVariant = CoreProductVariant.getValueAt(parcel.readInt())
            // Same order as in writeToParcel
            alarmStartStrong = SbDeviceControl.getValueAt(parcel.readInt())
            chargeLED = SbDeviceControl.getValueAt(parcel.readInt())
            notificationFlash = SbDeviceControl.getValueAt(parcel.readInt())
            extendedSleepTimeOut = SbDeviceControl.getValueAt(parcel.readInt())
            metronomeExtendedSleepTimeout = SbDeviceControl.getValueAt(parcel.readInt())
            metronomeNoSleep = SbDeviceControl.getValueAt(parcel.readInt())
            notificationVibrationLevel = SbDeviceControl.getValueAt(parcel.readInt())
            stepCounter = SbDeviceControl.getValueAt(parcel.readInt())
            // getOrElse turns an ordinal outside SbLanguage's range, e.g. 999, into undefined
            // instead of throwing.
            language = SbLanguage.values().getOrElse(parcel.readInt()) { SbLanguage.undefined }
            practiceTrackinLight = SbDeviceControl.getValueAt(parcel.readInt())
        }
    }

    override fun hashCode(): Int {
        // equals is super's, so the hash is super's too.
        return super.hashCode()
    }

    /**
     * Equality is decided entirely by the superclass; none of the settings declared in this class
     * are compared here.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * Derives the product identifier from the first and the product variant from the second character of the serial number.
     */
    fun setProductVariantAndIdentifierUsingSerialNumber(serialNumber: String) {
        val trimmedSerialNumber = serialNumber.trim { it == '\u0000' || it.isWhitespace() }
        if (trimmedSerialNumber.length >= 2) {
            val identifierChar = trimmedSerialNumber[0]
            val variantChar = trimmedSerialNumber[1]
            // An unknown first character leaves productIdentifer as it was rather than setting
            // INVALID.
            when (identifierChar) {
                'C' -> productIdentifer = CoreProductIdentifier.CORE
                'S' -> productIdentifer = CoreProductIdentifier.SPARK
                'X' -> productIdentifer = CoreProductIdentifier.CORE2
            }
            // Unlike the identifier, an unknown variant character resets productVariant to
            // INVALID. For example, "C4…" gives CORE and CARBON, while "C9…" gives CORE and
            // INVALID.
            productVariant = when (variantChar) {
                PRODUCT_VARIANT_CORE_POLYCARBONATE_CHAR_VALUE -> CoreProductVariant.POLYCARBONATE
                PRODUCT_VARIANT_CORE_STEEL_CHAR_VALUE -> CoreProductVariant.STEEL
                PRODUCT_VARIANT_CORE_IVORY_CHAR_VALUE -> CoreProductVariant.IVORY
                PRODUCT_VARIANT_CORE_CARBON_CHAR_VALUE -> CoreProductVariant.CARBON
                PRODUCT_VARIANT_CORE_POLYCARBONATE_BLUE_CHAR_VALUE -> CoreProductVariant.POLYCARBONATE_BLUE
                PRODUCT_VARIANT_CORE_POLYCARBONATE_BLACK_CHAR_VALUE -> CoreProductVariant.POLYCARBONATE_BLACK
                else -> CoreProductVariant.INVALID
            }
            return
        }
        // A serial that is empty after trimming, e.g. all NULs, is treated as not yet available: a
        // warning is logged and nothing changes.
        if (trimmedSerialNumber.isEmpty()) {
            SbLog.logw(TAG, "Manufacturer data is empty, not ready yet\u2026 sigh, Android life...")
            return
        }
        // Only a single remaining character reaches here. The logged length is that of the
        // untrimmed input.
        SbLog.logw(TAG, "Serial number has unexpected length: ${serialNumber.length}, for serial number: $serialNumber")
    }

    /**
     * Appends the name characters that follow the advertised prefix, taken from the manufacturer data.
     */
    fun setExtraDeviceNameCharactersFromManufacturerData(manufacturerData: ByteArray) {
        // Requires strictly more than 16 bytes and at most 26. Exactly 16 bytes therefore add
        // nothing, while 20 bytes yield 4 ASCII characters taken from index 16 onward.
        if (manufacturerData.size > MANUFACTURER_DATA_MIN_LENGTH) {
            if (manufacturerData.size in MANUFACTURER_DATA_LENGTH_RANGE) {
                val extraCharacters = manufacturerData.sliceArray(MANUFACTURER_DATA_MIN_LENGTH until manufacturerData.size).toAsciiString()
                // A name longer than 8 characters already carries an extension, which is replaced
                // only when it differs. An 8-character name, by contrast, gets the characters
                // appended. For example, "Ab12Cd34" plus "wxyz" becomes "Ab12Cd34wxyz", and a
                // second call then leaves it unchanged.
                if (name.length > STANDARD_BLE_DEVICE_NAME_MAX_LENGTH) {
                    if (name.substring(STANDARD_BLE_DEVICE_NAME_MAX_LENGTH) != extraCharacters) {
                        name = name.substring(0, STANDARD_BLE_DEVICE_NAME_MAX_LENGTH) + extraCharacters
                    }
                } else {
                    name = name + extraCharacters
                }
                SbLog.log(TAG, "Complete device name: $name")
            }
        }
    }

    private fun setSerialnumberFromManufacturerData(manufacturerData: ByteArray) {
        if (manufacturerData.size in MANUFACTURER_DATA_LENGTH_RANGE) {
            // Bytes 4 up to 16 give exactly SERIAL_NUMBER_LENGTH (12) characters. Since 16 is also
            // the minimum accepted size, the slice is always in bounds here.
            serialNumber = manufacturerData.sliceArray(4 until 16).toAsciiString()
            return
        }
        // Data outside the accepted range leaves serialNumber unchanged.
        SbLog.log(TAG, "Error, the manufacturer data is from an unexpected length: ${manufacturerData.size}")
    }

    /**
     * Replaces the name with the advertised one if its first characters differ from the advertised prefix.
     * @return true if the name was changed
     */
    private fun syncNamePrefixWithBleAdvertisement(bleAdvertisedLocalName: String?): Boolean {
        // Trailing NULs are stripped first. A null or empty advertised name gives nothing to
        // compare, so the method returns false without touching the name.
        var advertisedName = bleAdvertisedLocalName?.trimEnd('\u0000')?.takeIf { it.isNotEmpty() } ?: return false
        val advertisedPrefix = bleAdvertisedPrefix(advertisedName)
        // Only the first 8 characters are compared, ignoring case, so characters appended from
        // manufacturer data never count as a mismatch. A name shorter than 8 characters is
        // compared whole.
        val currentPrefix = if (name.length >= STANDARD_BLE_DEVICE_NAME_MAX_LENGTH) {
            name.substring(0, STANDARD_BLE_DEVICE_NAME_MAX_LENGTH)
        } else {
            name
        }
        if (currentPrefix.equals(advertisedPrefix, ignoreCase = true)) {
            return false
        }
        // On a mismatch the name becomes at most 8 advertised characters, dropping any earlier
        // extension. For example, "Aaaaaaaa1234" with advertised "Bbbbbbbbx" becomes "Bbbbbbbb".
        if (advertisedName.length > STANDARD_BLE_DEVICE_NAME_MAX_LENGTH) {
            advertisedName = advertisedName.substring(0, STANDARD_BLE_DEVICE_NAME_MAX_LENGTH)
        }
        name = advertisedName
        SbLog.log(TAG, "Synced Core name prefix from BLE (advertised prefix \"$advertisedPrefix\").")
        return true
    }

    private fun bleAdvertisedPrefix(advertised: String): String {
        // Advertised names of up to 8 characters are their own prefix.
        if (advertised.length <= STANDARD_BLE_DEVICE_NAME_MAX_LENGTH) {
            return advertised
        }
        return advertised.substring(0, STANDARD_BLE_DEVICE_NAME_MAX_LENGTH)
    }

    /**
     * Without manufacturer data only the cut advertised name is known, so the full Core Steel name is restored.
     */
    private fun applyDefaultCoreSteelNameIfNoManufacturerData() {
        // The literal matched has exactly STANDARD_BLE_DEVICE_NAME_MAX_LENGTH characters, and case
        // is ignored. Only CORE and CORE2 receive a full name; SPARK and INVALID keep the short
        // name.
        if (name.equals("Core Ste", ignoreCase = true)) {
            when (productIdentifer) {
                CoreProductIdentifier.CORE -> name = "Core Steel"
                CoreProductIdentifier.CORE2 -> name = "Core Steel 2"
                else -> {}
            }
        }
    }

    /**
     * The order matters. The prefix sync may cut the name to 8 characters, so it runs before
     * manufacturer characters are appended. The serial must also be stored before it is parsed
     * into identifier and variant. The return value reports only name changes made by the prefix
     * sync or the steel fallback; changes made by appended characters are not reported.
     */
    override fun setupPropertiesFromAdvertisementData(manufacturerData: ByteArray, bleAdvertisedLocalName: String?): Boolean {
        val nameSynced = syncNamePrefixWithBleAdvertisement(bleAdvertisedLocalName)
        if (manufacturerData.isNotEmpty()) {
            if (manufacturerData.size in MANUFACTURER_DATA_LENGTH_RANGE) {
                setExtraDeviceNameCharactersFromManufacturerData(manufacturerData)
                setSerialnumberFromManufacturerData(manufacturerData)
                setProductVariantAndIdentifierUsingSerialNumber(serialNumber)
                return nameSynced
            }
            // Non-empty data outside 16 to 26 bytes is logged and otherwise ignored: no name
            // extension, serial or product type is taken from it.
            SbLog.loge(TAG, "Illegal manufacturer data length: ${manufacturerData.size}")
            return nameSynced
        }
        // The previous name is kept so that a rename made by the steel fallback is also reported
        // as true.
        val previousName = name
        applyDefaultCoreSteelNameIfNoManufacturerData()
        return nameSynced || name != previousName
    }

    override fun updateAuthorizationForPushNotificationIfNeeded(context: Context?) {
        // Passes false, so the notificationControl setting is ignored here; only owner use and
        // firmware 1.5.0 decide. The stored list is written only when it disagrees with that
        // result, so repeated calls cause no further writes.
        val isInAuthorizedList = SharedPreferencesUtils.checkIfDeviceIsInAuthorizedList(context, macAddress)
        val shouldBeUsed = shouldDeviceBeUsedForPushNotifications(false)
        if (shouldBeUsed && !isInAuthorizedList) {
            SharedPreferencesUtils.addDeviceToAuthorizedList(context, macAddress)
            return
        }
        if (!shouldBeUsed && isInAuthorizedList) {
            SharedPreferencesUtils.removeDeviceFromAuthorizedList(context, macAddress)
        }
    }

    override fun shouldDeviceBeUsedForPushNotifications(checkNotificationControlOn: Boolean): Boolean {
        // When checkNotificationControlOn is false the setting is not consulted. When it is true,
        // on and undefined both pass, and any other value blocks notifications.
        val notificationControlAllowed = !checkNotificationControlOn ||
                notificationControl == SbDeviceControl.on ||
                notificationControl == SbDeviceControl.undefined
        // isInUseByOwner passes for any value except false.
        return isInUseByOwner != false && notificationControlAllowed && supportsAndroidPushNotifications
    }

    override fun shouldDeviceBeUsedForMediaControl(): Boolean {
        // Needs owner use not marked false and firmware 1.6.0 or newer.
        return isInUseByOwner != false && supportsAndroidMediaControl
    }

    override fun shouldDeviceBeUsedForPracticeTracking(): Boolean {
        // No firmware check: only CORE2 and SPARK, through isV2, qualify.
        return isInUseByOwner != false && isV2
    }

    override fun shouldDeviceBeUsedForSendingStreak(): Boolean {
        // Streak sending follows canReceivePracticeStreak, so it needs firmware 1.6.0 or newer.
        return isInUseByOwner != false && canReceivePracticeStreak
    }

    /**
     * Android looks up this companion as the class's static CREATOR field. createFromParcel builds
     * through the private Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CoreDevice> {
        /**
         * With the minimum of 16, this gives room for at most 10 extra name characters.
         */
        const val MANUFACTURER_DATA_MAX_LENGTH = 26
        const val MANUFACTURER_DATA_MIN_LENGTH = 16
        /**
         * These characters are compared against the second serial character when productVariant is
         * chosen.
         */
        const val PRODUCT_VARIANT_CORE_CARBON_CHAR_VALUE = '4'
        const val PRODUCT_VARIANT_CORE_IVORY_CHAR_VALUE = '3'
        const val PRODUCT_VARIANT_CORE_POLYCARBONATE_BLACK_CHAR_VALUE = '6'
        const val PRODUCT_VARIANT_CORE_POLYCARBONATE_BLUE_CHAR_VALUE = '5'
        const val PRODUCT_VARIANT_CORE_POLYCARBONATE_CHAR_VALUE = '1'
        const val PRODUCT_VARIANT_CORE_STEEL_CHAR_VALUE = '2'
        const val SERIAL_NUMBER_LENGTH = 12
        /**
         * The length of the name prefix compared against the advertisement and kept when the name
         * is replaced.
         */
        const val STANDARD_BLE_DEVICE_NAME_MAX_LENGTH = 8

        /**
         * An inclusive range: 26 bytes pass and 27 fail.
         */
        val MANUFACTURER_DATA_LENGTH_RANGE = IntRange(MANUFACTURER_DATA_MIN_LENGTH, MANUFACTURER_DATA_MAX_LENGTH)

        override fun createFromParcel(parcel: Parcel): CoreDevice {
            return CoreDevice(parcel)
        }

        override fun newArray(size: Int): Array<CoreDevice?> {
            // Returns an array of the requested size with every slot null.
            return arrayOfNulls(size)
        }
    }
}
