/*
 * Classifies a BleDevice by the service UUIDs it advertises and turns a numeric transaction id
 * into the service and characteristic UUID pair that a read or write should target. It also offers
 * a few state and null checks on devices. bleRead and bleWrite each call sbDeviceType() first;
 * that result picks a profile branch, and an inner when on the transaction id fills two nullable
 * locals. A path that leaves either local null ends in BleRead.INVALID or BleWrite.INVALID, except
 * a read on a Pulse device, which throws. Nothing is cached between calls, so the device type is
 * worked out again from advertisedServices on every call.
 */
package com.fendebex.bluetooth.deviceextensions

import android.content.Context
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BleRead
import com.cyritro.sweetblue.BleWrite
import com.fendebex.bluetooth.bledevices.profile.Core2Profile
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.PulseDfuProfile
import com.fendebex.bluetooth.bledevices.profile.PulseProfile
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile
import com.fendebex.bluetooth.bledevices.profile.SparkProfile
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.constants.SbDeviceType
import java.util.UUID

/**
 * Public top-level log tag shared by every SbLog warning in these extensions.
 */
val TAG = "BleDeviceExtensions"

/**
 * extensions on BleDevice
 */

// Maps a transaction id to the service/characteristic pair to read for this device type.
@Throws(IllegalStateException::class)
fun BleDevice.bleRead(transactionId: Int): BleRead {
    // Both stay null unless a matching branch assigns them, and the check at the end turns any
    // remaining null into BleRead.INVALID.
    var readService: UUID? = null
    var readCharacteristic: UUID? = null

    // The type is derived from advertisedServices on each call (see sbDeviceType()). An UNKNOWN
    // result only logs and does not throw.
    when (sbDeviceType()){
        SbDeviceType.PULSE_DEVICE -> {
            // This is the only branch that throws, which is what the @Throws declaration covers,
            // so callers that may hold a Pulse device must catch IllegalStateException. Example:
            // bleRead(13) on a device advertising the Pulse service throws, while bleRead(13) on a
            // Core device returns the battery level read.
            throw IllegalStateException("BleRead is not supported by Pulse devices at all: $transactionId")
        }

        SbDeviceType.CORE_DEVICE -> {
            // Core read table: ids 252, 254, 262 and 47 go to CoreProfile.MetronomeService, 13
            // goes to the common battery service, and the rest go to CoreProfile.OperationService.
            when(transactionId) {

                252 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Settings.uuid
                }

                254 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Configuration.uuid
                }

                262 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.SetlistControl.uuid
                }

                // Reads of MetronomeService.Sync use id 47, while bleWrite sends Sync writes under
                // id 253, so the read and write tables use different ids for this characteristic.
                47 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Sync.uuid
                }

                // The battery read is shared by Core, Core2 and Spark through
                // SbDeviceCommonProfile. bleWrite has no id 13, so a battery write resolves to
                // BleWrite.INVALID.
                13 -> {
                    readService = SbDeviceCommonProfile.BatteryService.uuid
                    readCharacteristic = SbDeviceCommonProfile.BatteryService.Level.uuid
                }

                223 -> {
                    readService = CoreProfile.OperationService.uuid
                    readCharacteristic = CoreProfile.OperationService.Settings.uuid
                }

                250 -> {
                    readService = CoreProfile.OperationService.uuid
                    readCharacteristic = CoreProfile.OperationService.UserInstallationId.uuid
                }

                244 -> {
                    readService = CoreProfile.OperationService.uuid
                    readCharacteristic = CoreProfile.OperationService.ChargerState.uuid
                }

                246 -> {
                    readService = CoreProfile.OperationService.uuid
                    readCharacteristic = CoreProfile.OperationService.UiNavigation.uuid
                }

                259 -> {
                    readService = CoreProfile.OperationService.uuid
                    readCharacteristic = CoreProfile.OperationService.AndroidMediaControl.uuid
                }

                260 -> {
                    readService = CoreProfile.OperationService.uuid
                    readCharacteristic = CoreProfile.OperationService.AppDock.uuid
                }

                258 -> {
                    readService = CoreProfile.OperationService.uuid
                    readCharacteristic = CoreProfile.OperationService.PracticeTracking.uuid
                }

                else -> {
                    // An unlisted id leaves both locals null, so the caller gets BleRead.INVALID
                    // after this warning.
                    SbLog.logw(TAG, "BleRead to Core won't succeed as it's not supported: $transactionId")
                }
            }
        }

        // Uses the same ids as the Core table. The metronome and battery entries still point at
        // CoreProfile and SbDeviceCommonProfile, and only the operation-service entries switch to
        // Core2Profile.
        SbDeviceType.CORE2_DEVICE -> {
            when(transactionId) {

                252 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Settings.uuid
                }

                254 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Configuration.uuid
                }

                262 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.SetlistControl.uuid
                }

                47 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Sync.uuid
                }

                13 -> {
                    readService = SbDeviceCommonProfile.BatteryService.uuid
                    readCharacteristic = SbDeviceCommonProfile.BatteryService.Level.uuid
                }

                223 -> {
                    readService = Core2Profile.OperationService.uuid
                    readCharacteristic = Core2Profile.OperationService.Settings.uuid
                }

                250 -> {
                    readService = Core2Profile.OperationService.uuid
                    readCharacteristic = Core2Profile.OperationService.UserInstallationId.uuid
                }

                244 -> {
                    readService = Core2Profile.OperationService.uuid
                    readCharacteristic = Core2Profile.OperationService.ChargerState.uuid
                }

                246 -> {
                    readService = Core2Profile.OperationService.uuid
                    readCharacteristic = Core2Profile.OperationService.UiNavigation.uuid
                }

                259 -> {
                    readService = Core2Profile.OperationService.uuid
                    readCharacteristic = Core2Profile.OperationService.AndroidMediaControl.uuid
                }

                260 -> {
                    readService = Core2Profile.OperationService.uuid
                    readCharacteristic = Core2Profile.OperationService.AppDock.uuid
                }

                258 -> {
                    readService = Core2Profile.OperationService.uuid
                    readCharacteristic = Core2Profile.OperationService.PracticeTracking.uuid
                }

                else -> {
                    // The warning text says Core for this device type as well, and the result is
                    // BleRead.INVALID.
                    SbLog.logw(TAG, "BleRead to Core won't succeed as it's not supported: $transactionId")
                }
            }
        }

        // Mirrors the Core2 table, with SparkProfile for the operation-service entries. Metronome
        // reads still target CoreProfile.MetronomeService.
        SbDeviceType.SPARK_DEVICE -> {
            when(transactionId) {

                252 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Settings.uuid
                }

                254 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Configuration.uuid
                }

                262 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.SetlistControl.uuid
                }

                47 -> {
                    readService = CoreProfile.MetronomeService.uuid
                    readCharacteristic = CoreProfile.MetronomeService.Sync.uuid
                }

                13 -> {
                    readService = SbDeviceCommonProfile.BatteryService.uuid
                    readCharacteristic = SbDeviceCommonProfile.BatteryService.Level.uuid
                }

                223 -> {
                    readService = SparkProfile.OperationService.uuid
                    readCharacteristic = SparkProfile.OperationService.Settings.uuid
                }

                250 -> {
                    readService = SparkProfile.OperationService.uuid
                    readCharacteristic = SparkProfile.OperationService.UserInstallationId.uuid
                }

                244 -> {
                    readService = SparkProfile.OperationService.uuid
                    readCharacteristic = SparkProfile.OperationService.ChargerState.uuid
                }

                246 -> {
                    readService = SparkProfile.OperationService.uuid
                    readCharacteristic = SparkProfile.OperationService.UiNavigation.uuid
                }

                259 -> {
                    readService = SparkProfile.OperationService.uuid
                    readCharacteristic = SparkProfile.OperationService.AndroidMediaControl.uuid
                }

                260 -> {
                    readService = SparkProfile.OperationService.uuid
                    readCharacteristic = SparkProfile.OperationService.AppDock.uuid
                }

                258 -> {
                    readService = SparkProfile.OperationService.uuid
                    readCharacteristic = SparkProfile.OperationService.PracticeTracking.uuid
                }

                else -> {
                    SbLog.logw(TAG, "BleRead to Core won't succeed as it's not supported: $transactionId")
                }
            }
        }

        // An unknown type logs the MAC address and falls through to BleRead.INVALID instead of
        // throwing.
        SbDeviceType.UNKNOWN_DEVICE -> {
            SbLog.logw(TAG, "Can't perform bleRead ($transactionId). No device type found for $macAddress")
        }
    }

    // Both UUIDs must be present; a half-filled pair is treated the same as no match.
    return if (readService != null && readCharacteristic != null){
        BleRead(readService, readCharacteristic)
    } else {
        return BleRead.INVALID
    }
}

// Maps a transaction id to the service/characteristic pair to write for this device type.
@Throws(IllegalStateException::class)
fun BleDevice.bleWrite(transactionId: Int): BleWrite {
    // writeCharacteristic is what decides validity here, because most branches below give
    // writeService a default before the id is examined.
    var writeService: UUID? = null
    var writeCharacteristic: UUID? = null

    when (sbDeviceType()) {
        // The transaction id plays no part for Pulse: every id maps to the same RxData
        // characteristic of the Pulse service.
        SbDeviceType.PULSE_DEVICE -> {
            writeService = PulseProfile.PulseService.uuid
            writeCharacteristic = PulseProfile.PulseService.RxData.uuid
        }

        SbDeviceType.CORE_DEVICE -> {
            // This default serves the ids below that assign only a characteristic (246, 259, 250,
            // 251, 248, 257, 258, 260). Without it those ids would produce BleWrite.INVALID.
            // Example: bleWrite(246) yields OperationService with UiNavigation.
            writeService = CoreProfile.OperationService.uuid
            when (transactionId) {
                243 -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.AdvertisementColor.uuid
                }

                246 -> {
                    writeCharacteristic = CoreProfile.OperationService.UiNavigation.uuid
                }

                259 -> {
                    writeCharacteristic = CoreProfile.OperationService.AndroidMediaControl.uuid
                }

                // Two ids share one target here; likewise 4, 242 and 255 all go to SystemOperation
                // below.
                7, 247 -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.LedAndHapticEffectPreview.uuid
                }

                22 -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.MultilinkAwareness.uuid
                }

                159 -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.Name.uuid
                }

                223 -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.Settings.uuid
                }

                // Metronome ids replace the default with CoreProfile.MetronomeService, and id 256
                // further down switches to CoreProfile.TunerService in the same way.
                252  -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Settings.uuid
                }

                254 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Configuration.uuid
                }

                262 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.SetlistControl.uuid
                }

                245 -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.AnalyticsData.uuid
                }

                4, 242, 255  -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.SystemOperation.uuid
                }

                249 -> {
                    writeService = CoreProfile.OperationService.uuid
                    writeCharacteristic = CoreProfile.OperationService.TimeSetting.uuid
                }

                1 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.PlayPause.uuid
                }

                250 -> {
                    writeCharacteristic = CoreProfile.OperationService.UserInstallationId.uuid
                }

                253 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Sync.uuid
                }

                251 -> {
                    writeCharacteristic = CoreProfile.OperationService.Error.uuid
                }

                248 -> {
                    writeCharacteristic = CoreProfile.OperationService.RawUserInteraction.uuid
                }

                257 -> {
                    writeCharacteristic = CoreProfile.OperationService.AndroidNotification.uuid
                }

                256 -> {
                    writeService = CoreProfile.TunerService.uuid
                    writeCharacteristic = CoreProfile.TunerService.TuningProfileSetting.uuid
                }

                258 ->  {
                    writeCharacteristic = CoreProfile.OperationService.PracticeTracking.uuid
                }

                260 -> {
                    writeCharacteristic = CoreProfile.OperationService.AppDock.uuid
                }

                else -> {
                    // The default service is already set but the characteristic is still null, so
                    // the result is still BleWrite.INVALID.
                    SbLog.logw(TAG, "BleWrite to Core won't succeed as it's not supported: $transactionId")
                }
            }
        }

        SbDeviceType.CORE2_DEVICE -> {
            // Follows the same default-service pattern as the Core branch, using
            // Core2Profile.OperationService.
            writeService = Core2Profile.OperationService.uuid
            when (transactionId) {
                243 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.AdvertisementColor.uuid
                }

                246 -> {
                    writeCharacteristic = Core2Profile.OperationService.UiNavigation.uuid
                }

                259 -> {
                    writeCharacteristic = Core2Profile.OperationService.AndroidMediaControl.uuid
                }

                7, 247 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.LedAndHapticEffectPreview.uuid
                }

                22 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.MultilinkAwareness.uuid
                }

                159 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.Name.uuid
                }

                223 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.Settings.uuid
                }

                // Metronome, PlayPause, Sync and tuner writes on Core2 keep using CoreProfile
                // services; only the operation-service characteristics come from Core2Profile.
                252  -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Settings.uuid
                }

                254 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Configuration.uuid
                }

                262 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.SetlistControl.uuid
                }

                245 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.AnalyticsData.uuid
                }

                4, 242, 255  -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.SystemOperation.uuid
                }

                249 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.TimeSetting.uuid
                }

                1 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.PlayPause.uuid
                }

                250 -> {
                    writeCharacteristic = Core2Profile.OperationService.UserInstallationId.uuid
                }

                253 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Sync.uuid
                }

                251 -> {
                    writeCharacteristic = Core2Profile.OperationService.Error.uuid
                }

                248 -> {
                    writeCharacteristic = Core2Profile.OperationService.RawUserInteraction.uuid
                }

                257 -> {
                    writeCharacteristic = Core2Profile.OperationService.AndroidNotification.uuid
                }

                256 -> {
                    writeService = CoreProfile.TunerService.uuid
                    writeCharacteristic = CoreProfile.TunerService.TuningProfileSetting.uuid
                }

                258 ->  {
                    writeCharacteristic = Core2Profile.OperationService.PracticeTracking.uuid
                }

                260 -> {
                    writeCharacteristic = Core2Profile.OperationService.AppDock.uuid
                }

                // Id 261 appears only in the Core2 write table. On Core or Spark it falls into the
                // else branch and yields BleWrite.INVALID.
                261 -> {
                    writeService = Core2Profile.OperationService.uuid
                    writeCharacteristic = Core2Profile.OperationService.StepCounter.uuid
                }

                else -> {
                    SbLog.logw(TAG, "BleWrite to Core won't succeed as it's not supported: $transactionId")
                }
            }
        }

        SbDeviceType.SPARK_DEVICE -> {
            // Spark handles the same id set as Core, with its operation-service targets taken from
            // SparkProfile.
            writeService = SparkProfile.OperationService.uuid
            when (transactionId) {
                243 -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.AdvertisementColor.uuid
                }

                246 -> {
                    writeCharacteristic = SparkProfile.OperationService.UiNavigation.uuid
                }

                259 -> {
                    writeCharacteristic = SparkProfile.OperationService.AndroidMediaControl.uuid
                }

                7, 247 -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.LedAndHapticEffectPreview.uuid
                }

                22 -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.MultilinkAwareness.uuid
                }

                159 -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.Name.uuid
                }

                223 -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.Settings.uuid
                }

                // As on Core2, the metronome and tuner targets stay on CoreProfile services.
                252  -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Settings.uuid
                }

                254 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Configuration.uuid
                }

                262 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.SetlistControl.uuid
                }

                245 -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.AnalyticsData.uuid
                }

                4, 242, 255  -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.SystemOperation.uuid
                }

                249 -> {
                    writeService = SparkProfile.OperationService.uuid
                    writeCharacteristic = SparkProfile.OperationService.TimeSetting.uuid
                }

                1 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.PlayPause.uuid
                }

                250 -> {
                    writeCharacteristic = SparkProfile.OperationService.UserInstallationId.uuid
                }

                253 -> {
                    writeService = CoreProfile.MetronomeService.uuid
                    writeCharacteristic = CoreProfile.MetronomeService.Sync.uuid
                }

                251 -> {
                    writeCharacteristic = SparkProfile.OperationService.Error.uuid
                }

                248 -> {
                    writeCharacteristic = SparkProfile.OperationService.RawUserInteraction.uuid
                }

                257 -> {
                    writeCharacteristic = SparkProfile.OperationService.AndroidNotification.uuid
                }

                256 -> {
                    writeService = CoreProfile.TunerService.uuid
                    writeCharacteristic = CoreProfile.TunerService.TuningProfileSetting.uuid
                }

                258 ->  {
                    writeCharacteristic = SparkProfile.OperationService.PracticeTracking.uuid
                }

                260 -> {
                    writeCharacteristic = SparkProfile.OperationService.AppDock.uuid
                }

                else -> {
                    SbLog.logw(TAG, "BleWrite to Core won't succeed as it's not supported: $transactionId")
                }
            }
        }

        // writeService is never set on this path, so the result is BleWrite.INVALID.
        SbDeviceType.UNKNOWN_DEVICE -> {
            SbLog.logw(TAG, "Can't perform bleWrite ($transactionId). No device type found for $macAddress")
        }
    }

    // Example: bleWrite(261) on a Spark device leaves writeCharacteristic null even though
    // writeService holds the Spark operation service, so this check returns BleWrite.INVALID.
    return if (writeService != null && writeCharacteristic != null) {
        BleWrite(writeService, writeCharacteristic)
    }
    else {
        return BleWrite.INVALID
    }
}

fun BleDevice.assertServicesDiscovered() {
    `is`(BleDeviceState.SERVICES_DISCOVERED)
}

/**
 * Core, Core2 and Spark need both BONDED and SERVICES_DISCOVERED before reading from Dis. Pulse
 * and unknown devices need only discovered services and no bond in progress.
 */
fun BleDevice.shouldStartReadingFromDis(): Boolean {
    return when (sbDeviceType()) {
        // A Pulse device that was never bonded still qualifies here, as long as it is not BONDING
        // at this moment.
        SbDeviceType.PULSE_DEVICE -> {
            (!`is`(BleDeviceState.BONDING) && `is`(BleDeviceState.SERVICES_DISCOVERED))
        }
        SbDeviceType.CORE_DEVICE -> {
            `is`(BleDeviceState.BONDED) && `is`(BleDeviceState.SERVICES_DISCOVERED)
        }

        SbDeviceType.CORE2_DEVICE -> {
            `is`(BleDeviceState.BONDED) && `is`(BleDeviceState.SERVICES_DISCOVERED)
        }

        SbDeviceType.SPARK_DEVICE -> {
            `is`(BleDeviceState.BONDED) && `is`(BleDeviceState.SERVICES_DISCOVERED)
        }

        // Unknown types get the lenient Pulse rule, not the bonded rule.
        SbDeviceType.UNKNOWN_DEVICE -> {
            (!`is`(BleDeviceState.BONDING) && `is`(BleDeviceState.SERVICES_DISCOVERED))
        }
    }
}

/**
 * The first matching check wins, so the order matters: a device advertising both the Pulse service
 * and the Core operation service is classed as PULSE_DEVICE. A device advertising only a DFU
 * service is still classed as Core or Pulse by which DFU service it carries.
 */
fun BleDevice.sbDeviceType(): SbDeviceType {
    // If advertisedServices is null, the block is skipped and the "No services at all" warning is
    // logged. An empty collection enters the block, matches nothing, and reaches the "No valid
    // service" warning.
    advertisedServices?.let {
        when {
            it.contains(PulseProfile.PulseService.uuid) -> return SbDeviceType.PULSE_DEVICE
            it.contains(CoreProfile.OperationService.uuid) -> return SbDeviceType.CORE_DEVICE
            it.contains(Core2Profile.OperationService.uuid) -> return SbDeviceType.CORE2_DEVICE
            it.contains(SparkProfile.OperationService.uuid) -> return SbDeviceType.SPARK_DEVICE
            // Devices advertising CoreProfile.DfuService, which isInRecoveryMode treats as
            // recovery mode, are reported as Core.
            it.contains(CoreProfile.DfuService.uuid) -> return SbDeviceType.CORE_DEVICE
            it.contains(PulseDfuProfile.DfuService.uuid) -> return SbDeviceType.PULSE_DEVICE
            it.contains(CoreProfile.DfuService.uuid) || it.contains(PulseDfuProfile.DfuService.uuid) -> return SbDeviceType.UNKNOWN_DEVICE
        }

        // Reached only when the service collection exists but contains none of the checked UUIDs.
        SbLog.logw(TAG, "Got an UNKNOWN_DEVICE type. No valid service found.")
        return SbDeviceType.UNKNOWN_DEVICE
    }

    SbLog.logw(TAG, "Got an UNKNOWN_DEVICE type. No services at all.")
    return SbDeviceType.UNKNOWN_DEVICE
}

/**
 * The macAddress parameter shadows the device's own macAddress property, so the lookup uses
 * whatever address the caller passes in.
 */
fun BleDevice.sbDeviceType(context: Context?, macAddress: String): SbDeviceType {
    val type = sbDeviceType()

    // && short-circuits, so the authorized list kept through SharedPreferencesUtils is consulted
    // only for UNKNOWN_DEVICE, and any known type is returned unchanged. Example: a device with
    // null advertisedServices whose address is in the list becomes CORE_DEVICE.
    return if (type == SbDeviceType.UNKNOWN_DEVICE && SharedPreferencesUtils.checkIfDeviceIsInAuthorizedList(context, macAddress)) {
        SbDeviceType.CORE_DEVICE
    } else {
        type
    }
}

/**
 * Treats both a Kotlin null and the library's BleDevice.NULL object as absent. The identity check
 * !== matches only that exact instance.
 */
fun BleDevice?.isNotNullOrNULL(): Boolean {
    return this != null && this !== BleDevice.NULL
}

/**
 * True only for a non-null, non-NULL device in one of the five listed states, which cover
 * connected and the connecting and reconnecting paths.
 */
fun BleDevice?.isConnectedOrTryingToConnect(): Boolean {

    // The this != null check smart-casts the receiver so that isNull() and is() can be called, and
    // && stops before those calls for a null receiver.
    return this != null && !isNull() &&
            (`is`(BleDeviceState.RETRYING_BLE_CONNECTION)
                    || `is`(BleDeviceState.CONNECTED)
                    || `is`(BleDeviceState.CONNECTING_OVERALL)
                    || `is`(BleDeviceState.RECONNECTING_SHORT_TERM)
                    || `is`(BleDeviceState.RECONNECTING_LONG_TERM))
}

/**
 * Only CoreProfile's DFU service counts. A device advertising just the Pulse DFU service returns
 * false, as does one with null advertisedServices.
 */
fun BleDevice.isInRecoveryMode(): Boolean {
    return advertisedServices?.contains(CoreProfile.DfuService.uuid) ?: false
}


/**
 * The explicit this != null after isNotNullOrNULL() is what lets the compiler smart-cast the
 * receiver for is(); the extension call alone gives no such guarantee. Null and NULL devices give
 * false here, so this is not the plain negation of isNotNullAndInState.
 */
fun BleDevice?.isNotNullAndNotInState(state: BleDeviceState): Boolean {
    return isNotNullOrNULL() && this != null && !`is`(state)
}

/**
 * Uses the same guards: false for null or BleDevice.NULL, otherwise the result of the device's own
 * is(state).
 */
fun BleDevice?.isNotNullAndInState(state: BleDeviceState): Boolean {
    return isNotNullOrNULL() && this != null && `is`(state)
}

/**
 * A name counts as discovered only when name_normalized is neither null nor empty.
 */
fun BleDevice?.isNameDiscovered(): Boolean {
    return this != null && !name_normalized.isNullOrEmpty()
}
