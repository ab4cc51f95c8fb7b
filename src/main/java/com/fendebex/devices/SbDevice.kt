/*
 * Abstract base class holding the state shared by every wearable device: lock flags, accent
 * colors, identifiers, battery, connection timeouts, metronome modality and MIDI mappings, behind
 * the capability interfaces it implements. Battery state flows through the isCharging setter,
 * which resets batteryReading and derives chargerState from the current percentage. writeToParcel
 * and readFromParcel form one fixed-order contract: every value written must be read back with the
 * same type at the same position. readFromParcel also accepts parcels that end before the last
 * three lock bytes, deriving those locks from the wheel and tap locks. equals and hashCode cover
 * identity plus live state, while devicesVisualStateIsEqual compares only what is displayed.
 */
package com.fendebex.devices

import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import com.fendebex.commons.util.isBitAOne
import com.fendebex.devices.arch.ChargeableDevice
import com.fendebex.devices.arch.ConfigurableDevice
import com.fendebex.devices.arch.ConnectableDevice
import com.fendebex.devices.arch.HexColorDevice
import com.fendebex.devices.arch.MetronomeDevice
import com.fendebex.devices.arch.MidiDevice
import com.fendebex.devices.arch.NameableDevice
import com.fendebex.devices.arch.NotifyableDevice
import com.fendebex.devices.arch.PersistableDevice
import com.fendebex.devices.arch.ReadRespondingDevice
import com.fendebex.devices.arch.SyncableDevice
import com.fendebex.devices.arch.UpdatableDevice
import com.fendebex.devices.arch.VersionableDevice
import com.fendebex.devices.arch.WritableDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbChargerState
import com.fendebex.devices.arch.enums.SbDeviceMetronomeModalityFlags
import com.fendebex.devices.arch.enums.insert
import com.fendebex.devices.arch.enums.remove
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.commons.util.toByte
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * sbDeviceType tells apart the PulseDevice and CoreDevice subclasses; the equality checks compare
 * core product identity only when both sides are CoreDevice.
 */
abstract class SbDevice : Parcelable,
    ChargeableDevice,
    ConfigurableDevice,
    ConnectableDevice,
    MetronomeDevice,
    MidiDevice,
    NameableDevice,
    NotifyableDevice,
    ReadRespondingDevice,
    PersistableDevice,
    SyncableDevice,
    UpdatableDevice,
    VersionableDevice,
    WritableDevice,
    HexColorDevice {

    /**
     * The three config-change values are distinct powers of two, so they can be OR-ed together;
     * BPM plus SUBDIVIDE gives 1 or 4 = 5.
     */
    companion object {
        /** configurationChangedFlags bits, as WearableMetronomeCommandCodec reads them. */
        const val METRONOME_CONFIG_CHANGE_BPM: Int = 1
        const val METRONOME_CONFIG_CHANGE_BAR: Int = 2
        const val METRONOME_CONFIG_CHANGE_SUBDIVIDE: Int = 4

        /**
         * connectionState holds one of these six values, and it is parcelled as a raw int.
         * readFromParcel does not check the range, so any int read back is stored as is.
         */
        const val DISCONNECTED: Int = 0
        const val SEARCHING: Int = 1
        const val CONNECTING: Int = 2
        const val SETTING_UP: Int = 3
        const val CONNECTED: Int = 4
        const val RECONNECTING: Int = 5
    }

    /**
     * Uses the runtime class rather than SbDevice, so a PulseDevice instance logs under
     * "PulseDevice".
     */
    val TAG: String = this.javaClass.simpleName

    // region State management
    override var isInteractionLockActive = false
    /**
     * When a parcel lacks the trailing lock bytes, readFromParcel derives isPlayPauseLocked from
     * isTapLocked and isSwitchingSongsInSetlistLocked from isWheelLocked.
     */
    override var isPlayPauseLocked = false
    override var isWheelLocked = false
    override var isTapLocked = false
    override var isSwitchingSongsInSetlistLocked = false
    override var interactionLightsOffSettings: Boolean = true
    override var colorAccent1: SbDeviceColor = SbDeviceColorConstants.sbdWhite
    override var colorAccent2: SbDeviceColor = SbDeviceColorConstants.sbdWhite
    override var colorAccent3: SbDeviceColor = SbDeviceColorConstants.sbdWhite
    override var retainPulseMetronomeSettings: Boolean = false
    override var lastFirmwareUpdateReminderDate: Date? = null
    override var lastSyncedAt: Date? = null
    // endregion

    // region Device Identifiers
    override var firmwareRevision: SemanticVersion = SemanticVersion("0.0.0")
    override var lastFirmwareRevision: SemanticVersion = SemanticVersion("0.0.0")
    override var hardwareRevision: SemanticVersion = SemanticVersion("0.0.0")
    override var softwareRevision: SemanticVersion = SemanticVersion("0.0.0")
    /**
     * "Invalid" is both the default and the fallback when the parcelled string is null;
     * productModelNumber and productManufacturer use the same value.
     */
    override var serialNumber: String = "Invalid"
    override var userInstallationId: String = ""
    /**
     * Tri-state value: null means unknown. It is parcelled as -1 for null, 1 for true and 0 for
     * false.
     */
    override var isInUseByOwner: Boolean? = null

    /**
     * Read by getUnlockCompletedDays; it is parcelled with writeValue so that null survives the
     * round trip.
     */
    var unlockDate: Date? = null
    var isInRecoveryMode = false
    // endregion

    // region Chargeable
    override var isCharging: Boolean = false
        set(value) {
            // The field is assigned first so that the reset and the charger state both see the new
            // value. For example, true with batteryPercentage 100 gives fullyCharged, true with 99
            // gives charging, and false gives unplugged. A later change to batteryPercentage does
            // not update chargerState here.
            field = value
            batteryReading?.reset(field)
            chargerState = if (field) {
                if (batteryPercentage == 100) {
                    SbChargerState.fullyCharged
                } else {
                    SbChargerState.charging
                }
            } else {
                SbChargerState.unplugged
            }
        }
    /**
     * Can also be assigned directly; readFromParcel sets it right after isCharging, so the
     * parcelled value replaces the one the setter derived.
     */
    override var chargerState: SbChargerState = SbChargerState.unplugged
    /**
     * -1 means no reading yet, so an unknown level is never reported as critically low. With the
     * default threshold of 10, a reading of 9 gives true and 10 gives false.
     */
    override val isBatteryCriticallyLow: Boolean
        get() = batteryPercentage != -1 && batteryPercentage < lowBatteryThreshold
    override var batteryPercentage: Int = -1
    override var lowBatteryThreshold: Int = 10

    /**
     * The raw value is turned into a display percentage by batteryReading, taking charging into
     * account. Without a batteryReading the percentage becomes 0, which counts as critically low
     * under the default threshold.
     */
    fun updateBatteryPercentageWithRawValue(rawBatteryValue: Int) {
        batteryPercentage = batteryReading?.displayValueForRawValue(rawBatteryValue, isCharging) ?: 0
    }

    /**
     * Setting isCharging runs its setter, which already resets batteryReading and marks the
     * charger unplugged. The percentage ends at 0, not the -1 default.
     */
    override fun resetChargeableDevice() {
        isCharging = false
        chargerState = SbChargerState.unplugged
        batteryPercentage = 0
        batteryReading?.reset(isCharging)
    }
    // endregion

    override var macAddress: String = ""
    override var productModelNumber: String = "Invalid"
    override var productManufacturer: String = "Invalid"

    // region Connectable
    override var connectionState: Int = DISCONNECTED
    override var connectionDate: Date? = null
    override var sbReconnectionAttempt: Int = 0
    /**
     * 45 seconds.
     */
    override val CONNECTION_TIMEOUT_MILLIS: Long = 45_000
    override var connectionTimeoutHandler: Handler? = null
    override var connectionTimeoutRunnable: Runnable? = null
    override var discoveryTimeoutHandler: Handler? = null
    override var discoveryTimeoutRunnable: Runnable? = null
    override var isInFirstConnection: Boolean = false
    override var alreadyRefreshedGattDatabaseAfterConnection: Boolean = false

    /**
     * The pending runnable is removed before the references are dropped, so an earlier scheduled
     * timeout cannot fire after the reset. With nothing scheduled, the call only clears the two
     * fields.
     */
    override fun resetConnectionTimeoutCallback() {
        connectionTimeoutRunnable?.let { connectionTimeoutHandler?.removeCallbacks(it) }
        connectionTimeoutHandler = null
        connectionTimeoutRunnable = null
    }

    /**
     * Same sequence as the connection timeout reset, applied to the discovery handler and
     * runnable.
     */
    override fun resetDiscoveryTimeoutCallback() {
        discoveryTimeoutRunnable?.let { discoveryTimeoutHandler?.removeCallbacks(it) }
        discoveryTimeoutHandler = null
        discoveryTimeoutRunnable = null
    }
    // endregion

    // region Configurable
    override var metronomeModality = SbDeviceModality.FULL_OUTPUT
    /**
     * The getter converts the modality to flags, masks the value 2 and tests bit index 1; the
     * setter inserts or removes 2. For example, flags 3 mask to 2, bit 1 is set, and the result is
     * true.
     */
    override var isHapticEnabled: Boolean
        get() = (SbDeviceMetronomeModalityFlags.fromModality(metronomeModality) and 2).isBitAOne(1)
        set(value) {
            metronomeModality = if (value) {
                metronomeModality.insert(2)
            } else {
                metronomeModality.remove(2)
            }
        }
    /**
     * Same scheme with the value 1 at bit index 0. For example, flags 2 mask to 0, so the result
     * is false.
     */
    override var isVisualEnabled: Boolean
        get() = (SbDeviceMetronomeModalityFlags.fromModality(metronomeModality) and 1).isBitAOne(0)
        set(value) {
            metronomeModality = if (value) {
                metronomeModality.insert(1)
            } else {
                metronomeModality.remove(1)
            }
        }
    // endregion

    // region MidiDevice
    override var midiMappingWheelEnabled: Boolean = false
    override var midiMappingWheelCCSelected: Int = 0
    override var midiMappingTapToggleCCOne: Int = 0
    override var midiMappingTapToggleCCTwo: Int = 0
    override var midiVibrationCCMappingAccent1: Int = 0
    override var midiVibrationCCMappingAccent2: Int = 0
    override var midiVibrationCCMappingAccent3: Int = 0

    /**
     * The accent index is zero-based, from 0 to 2; any other index returns 0.
     */
    fun getMidiVibrationNoteValueForAccent(accent: Int) = when (accent) {
        0 -> midiVibrationCCMappingAccent1
        1 -> midiVibrationCCMappingAccent2
        2 -> midiVibrationCCMappingAccent3
        else -> 0
    }

    /**
     * Setting cascades to the later accents: accent 0 sets all three, accent 1 sets the second and
     * third, and accent 2 sets only the third. For example, (64, 1) leaves accent 1 unchanged and
     * sets accents 2 and 3 to 64. Any other accent changes nothing.
     */
    fun setMidiVibrationNoteValueForAccent(note: Int, accent: Int) {
        when (accent) {
            0 -> {
                midiVibrationCCMappingAccent1 = note
                midiVibrationCCMappingAccent2 = note
                midiVibrationCCMappingAccent3 = note
            }
            1 -> {
                midiVibrationCCMappingAccent2 = note
                midiVibrationCCMappingAccent3 = note
            }
            2 -> {
                midiVibrationCCMappingAccent3 = note
            }
        }
    }

    // endregion

    fun isLocked(): Boolean {
        // Only the overall interaction lock counts here; the individual play/pause, wheel, tap and
        // setlist locks are not consulted.
        return isInteractionLockActive
    }

    // region helper functions
    fun sbDeviceType(): SbDeviceType {
        // PulseDevice is checked before CoreDevice. A core device with the INVALID identifier maps
        // to CORE_DEVICE, and any other subclass maps to UNKNOWN_DEVICE.
        return when {
            this is PulseDevice -> SbDeviceType.PULSE_DEVICE
            this is CoreDevice -> when (this.productIdentifer) {
                CoreProductIdentifier.CORE -> SbDeviceType.CORE_DEVICE
                CoreProductIdentifier.CORE2 -> SbDeviceType.CORE2_DEVICE
                CoreProductIdentifier.SPARK -> SbDeviceType.SPARK_DEVICE
                CoreProductIdentifier.INVALID -> SbDeviceType.CORE_DEVICE
            }
            else -> SbDeviceType.UNKNOWN_DEVICE
        }
    }
    // endregion

    override fun equals(other: Any?): Boolean {
        // Null and any non-SbDevice give false.
        if (other !is SbDevice) return false

        // Stays true unless both sides are CoreDevice, so a core device compared with another kind
        // is judged only by the shared fields below.
        var isCoreEqualIfCore = true
        if (this is CoreDevice && other is CoreDevice) {
            isCoreEqualIfCore =
                this.productIdentifer == other.productIdentifer && this.productVariant == other.productVariant
        }

        // Colors are compared by byte content, since arrays compare by reference otherwise; only
        // accent 1 is included. Because connection state, battery and lock flags are part of the
        // check, the same physical device can be unequal to itself at two different moments.
        return this.macAddress == other.macAddress &&
            this.serialNumber == other.serialNumber &&
            this.name == other.name &&
            this.connectionState == other.connectionState &&
            this.colorAccent1.bytes().contentEquals(other.colorAccent1.bytes()) &&
            this.firmwareRevision == other.firmwareRevision &&
            this.batteryPercentage == other.batteryPercentage &&
            this.metronomeModality == other.metronomeModality &&
            this.isInteractionLockActive == other.isInteractionLockActive &&
            this.isPlayPauseLocked == other.isPlayPauseLocked &&
            this.isTapLocked == other.isTapLocked &&
            this.isWheelLocked == other.isWheelLocked &&
            this.isSwitchingSongsInSetlistLocked == other.isSwitchingSongsInSetlistLocked &&
            this.isCharging == other.isCharging &&
            isCoreEqualIfCore
    }

    /**
     * A narrower check covering only the displayed values: name, charger state, battery, first
     * accent color and core identity. Lock and connection state are ignored, and null gives false.
     */
    override fun devicesVisualStateIsEqual(sbDevice: SbDevice?): Boolean {
        if (sbDevice == null) return false
        var isCoreEqualIfCore = true
        if (this is CoreDevice && sbDevice is CoreDevice) {
            isCoreEqualIfCore =
                this.productIdentifer == sbDevice.productIdentifer && this.productVariant == sbDevice.productVariant
        }

        return this.name == sbDevice.name &&
            this.chargerState == sbDevice.chargerState &&
            this.batteryPercentage == sbDevice.batteryPercentage &&
            this.colorAccent1.bytes().contentEquals(sbDevice.colorAccent1.bytes()) &&
            isCoreEqualIfCore
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here must be matched by a read of the same type at the same position in
     * readFromParcel. Booleans are written as single bytes through toByte.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.macAddress)
        dest.writeString(this.productManufacturer)
        dest.writeString(this.serialNumber)

        // The modality travels as its flag int and is turned back with toModality when read.
        dest.writeInt(SbDeviceMetronomeModalityFlags.fromModality(this.metronomeModality))
        dest.writeByte(isWheelLocked.toByte())
        dest.writeByte(isTapLocked.toByte())

        dest.writeInt(hapticEffectAccent1)
        dest.writeInt(hapticEffectAccent2)
        dest.writeInt(hapticEffectAccent3)
        dest.writeInt(connectionState)
        dest.writeInt(sbReconnectionAttempt)
        // Colors are rebuilt from their RGBW hex value when read, so only the hex value is written
        dest.writeInt(colorAccent1.rgbwHex)
        dest.writeInt(colorAccent2.rgbwHex)
        dest.writeInt(colorAccent3.rgbwHex)
        dest.writeByte(midiMappingWheelEnabled.toByte())
        dest.writeInt(midiVibrationCCMappingAccent1)
        dest.writeInt(midiVibrationCCMappingAccent2)
        dest.writeInt(midiVibrationCCMappingAccent3)
        dest.writeInt(midiMappingWheelCCSelected)
        dest.writeInt(midiMappingTapToggleCCOne)
        dest.writeInt(midiMappingTapToggleCCTwo)
        dest.writeParcelable(firmwareRevision, flags)
        dest.writeParcelable(hardwareRevision, flags)
        dest.writeParcelable(softwareRevision, flags)
        dest.writeByte(isCharging.toByte())
        // The enum is written by ordinal and read back with getValueAt, so reordering
        // SbChargerState changes what existing parcels mean.
        dest.writeInt(chargerState.ordinal)
        dest.writeByte(retainPulseMetronomeSettings.toByte())
        // A null date is written as 0; the reader maps any non-positive value back to null, so a
        // date at or before the epoch comes back as null.
        dest.writeLong(connectionDate?.time ?: 0)
        dest.writeLong(lastFirmwareUpdateReminderDate?.time ?: 0)
        dest.writeByte(interactionLightsOffSettings.toByte())
        dest.writeString(productModelNumber)
        dest.writeInt(this.batteryPercentage)
        // write the batteryReading to parcel, if needed
        dest.writeInt(this.batteryReading?.numRawBatteryValsReceived ?: 0)
        dest.writeList(this.batteryReading?.rawBatteryValueArray?.toList() ?: listOf<Int>())
        dest.writeList(this.batteryReading?.processedBatteryValueArray?.toList() ?: listOf<Int>())
        dest.writeString(userInstallationId)
        dest.writeInt(
            when (isInUseByOwner) {
                null -> {
                    -1
                }
                true -> {
                    1
                }
                false -> {
                    0
                }
            }
        )
        dest.writeByte(isInFirstConnection.toByte())
        dest.writeByte(alreadyRefreshedGattDatabaseAfterConnection.toByte())
        // writeValue records the type along with the value, so both null and a Date read back
        // correctly.
        dest.writeValue(unlockDate)
        dest.writeInt(
            when (isInRecoveryMode) {
                true -> {
                    1
                }
                false -> {
                    0
                }
            }
        )
        // These three bytes come last because readFromParcel checks dataAvail before each one and
        // falls back when a parcel ends earlier.
        dest.writeByte(isInteractionLockActive.toByte())
        dest.writeByte(isPlayPauseLocked.toByte())
        dest.writeByte(isSwitchingSongsInSetlistLocked.toByte())
    }

    /**
     * A null parcel is ignored and leaves every field unchanged.
     */
    open fun readFromParcel(parcel: Parcel?) {
        if (parcel != null) {
            // The fallbacks match the field defaults: an empty name and mac address, and "Invalid"
            // for the manufacturer and serial number.
            this.name = parcel.readString() ?: ""
            this.macAddress = parcel.readString() ?: ""
            this.productManufacturer = parcel.readString() ?: "Invalid"
            this.serialNumber = parcel.readString() ?: "Invalid"

            this.metronomeModality =
                SbDeviceMetronomeModalityFlags.toModality(parcel.readInt())
            this.isWheelLocked = parcel.readByte().toInt() != 0
            this.isTapLocked = parcel.readByte().toInt() != 0

            this.hapticEffectAccent1 = parcel.readInt()
            this.hapticEffectAccent2 = parcel.readInt()
            this.hapticEffectAccent3 = parcel.readInt()
            this.connectionState = parcel.readInt()
            this.sbReconnectionAttempt = parcel.readInt()
            // Colors are rebuilt from their RGBW hex value
            this.colorAccent1 = SbDeviceColor(parcel.readInt())
            this.colorAccent2 = SbDeviceColor(parcel.readInt())
            this.colorAccent3 = SbDeviceColor(parcel.readInt())
            this.midiMappingWheelEnabled = parcel.readByte().toInt() != 0
            this.midiVibrationCCMappingAccent1 = parcel.readInt()
            this.midiVibrationCCMappingAccent2 = parcel.readInt()
            this.midiVibrationCCMappingAccent3 = parcel.readInt()
            this.midiMappingWheelCCSelected = parcel.readInt()
            this.midiMappingTapToggleCCOne = parcel.readInt()
            this.midiMappingTapToggleCCTwo = parcel.readInt()
            // Uses SemanticVersion's class loader to rebuild the value; a null result falls back
            // to 0.0.0.
            this.firmwareRevision =
                parcel.readParcelable(SemanticVersion::class.java.classLoader) ?: SemanticVersion(
                    "0.0.0"
                )
            this.hardwareRevision =
                parcel.readParcelable(SemanticVersion::class.java.classLoader) ?: SemanticVersion(
                    "0.0.0"
                )
            this.softwareRevision =
                parcel.readParcelable(SemanticVersion::class.java.classLoader) ?: SemanticVersion(
                    "0.0.0"
                )
            // This runs the isCharging setter, which derives chargerState from the
            // batteryPercentage held before the read, since the percentage is read later. The next
            // line then replaces chargerState with the parcelled value.
            this.isCharging = parcel.readByte().toInt() != 0
            this.chargerState = SbChargerState.getValueAt(parcel.readInt())
            this.retainPulseMetronomeSettings = parcel.readByte().toInt() != 0
            // Both longs are read in the order they were written, connection date first, before
            // either one is converted; non-positive values become null.
            val dateTimeConnected = parcel.readLong()
            val dateTimeFirmwareReminder = parcel.readLong()
            this.lastFirmwareUpdateReminderDate =
                if (dateTimeFirmwareReminder <= 0 || dateTimeFirmwareReminder == 0L) {
                    null
                } else {
                    Date(dateTimeFirmwareReminder)
                }
            this.connectionDate = if (dateTimeConnected <= 0 || dateTimeConnected == 0L) {
                null
            } else {
                Date(dateTimeConnected)
            }
            this.interactionLightsOffSettings = parcel.readByte().toInt() != 0
            this.productModelNumber = parcel.readString() ?: "Invalid"
            this.batteryPercentage = parcel.readInt()
            // read the batteryReading from parcel, if needed. The values are read even without a
            // batteryReading, so the fields after them are read from their own positions.
            parcel.readInt().let { this.batteryReading?.numRawBatteryValsReceived = it }
            (parcel.readArrayList(Int::class.java.classLoader) as ArrayList<Int>)
                .let { this.batteryReading?.rawBatteryValueArray = it }
            (parcel.readArrayList(Int::class.java.classLoader) as ArrayList<Int>)
                .let { this.batteryReading?.processedBatteryValueArray = it }
            this.userInstallationId = parcel.readString() ?: ""
            // Any value other than 1 or 0, including the -1 written for null, gives null.
            this.isInUseByOwner = when (parcel.readInt()) {
                1 -> true
                0 -> false
                else -> null
            }
            this.isInFirstConnection = parcel.readByte().toInt() != 0
            this.alreadyRefreshedGattDatabaseAfterConnection = parcel.readByte().toInt() != 0
            // as? gives null when the stored value is not a Date.
            this.unlockDate = parcel.readValue(Date::class.java.classLoader) as? Date
            // Only 1 counts as recovery mode.
            this.isInRecoveryMode = parcel.readInt() == 1
            // When the parcel has no bytes left, the locks are derived instead of read. For
            // example, with the wheel locked and tap unlocked, the interaction lock and setlist
            // lock become true and play/pause becomes false.
            this.isInteractionLockActive = if (parcel.dataAvail() > 0) {
                parcel.readByte().toInt() != 0
            } else (isWheelLocked || isTapLocked)
            this.isPlayPauseLocked = if (parcel.dataAvail() > 0) {
                parcel.readByte().toInt() != 0
            } else isTapLocked
            this.isSwitchingSongsInSetlistLocked = if (parcel.dataAvail() > 0) {
                parcel.readByte().toInt() != 0
            } else isWheelLocked
        }
    }

    /**
     * Each step multiplies by 31 and adds the next field. Int overflow wraps, which keeps the
     * result deterministic. These are the fields equals compares; the core product identity is
     * left out, as equals compares it only between two core devices.
     */
    override fun hashCode(): Int {
        var result = metronomeModality.hashCode()
        result = 31 * result + isInteractionLockActive.hashCode()
        result = 31 * result + isPlayPauseLocked.hashCode()
        result = 31 * result + isWheelLocked.hashCode()
        result = 31 * result + isTapLocked.hashCode()
        result = 31 * result + isSwitchingSongsInSetlistLocked.hashCode()
        result = 31 * result + colorAccent1.rgbwHex
        result = 31 * result + firmwareRevision.hashCode()
        result = 31 * result + isCharging.hashCode()
        result = 31 * result + batteryPercentage
        result = 31 * result + macAddress.hashCode()
        result = 31 * result + serialNumber.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + connectionState
        return result
    }

    /**
     * The parameter shadows the property, so this. is needed to reach the device's own version.
     * The string is wrapped in a SemanticVersion and compared through its ordering.
     */
    fun isFirmwareGreaterOrEqualTo(firmwareRevision: String): Boolean =
        this.firmwareRevision >= SemanticVersion(firmwareRevision)

    // number of whole days elapsed since the device was unlocked, or -1 if it has no unlock date
    fun getUnlockCompletedDays(): Int {
        val todayDate: Calendar =
            Calendar.getInstance()
        if (unlockDate != null) {
            val unlockedDate: Calendar =
                Calendar.getInstance().apply { time = unlockDate }
            // toDays truncates, so 47 hours gives 1.
            val difference: Long =
                todayDate.timeInMillis - unlockedDate.timeInMillis
            return TimeUnit.MILLISECONDS.toDays(
                difference
            ).toInt()
        } else {
            return -1
        }
    }
}
