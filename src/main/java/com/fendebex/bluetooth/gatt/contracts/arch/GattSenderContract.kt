/*
 * Declares the outgoing side of the manager. Its methods send to one device by MAC address, to all
 * devices, or to all except a sender, covering raw packages, settings, colours, haptics, metronome
 * configuration, play state, sync messages, notifications, multipacket transfers and single
 * vibrations. Every method except getPackagesBuilder returns Unit, so callers learn of write
 * results only through means outside these return values, such as the optional ReadWriteListener
 * on sendPackageToDevice.
 */
package com.fendebex.bluetooth.gatt.contracts.arch

import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.ReadWriteListener
import com.fendebex.bluetooth.constants.CoreUxModeConstants
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract
import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.VersionableDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbEnergyStateAction
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.constants.SbDeviceModality

import kotlin.sequences.Sequence

interface GattSenderContract {


    /**
     * Takes no transaction id, unlike sendPackageToDevice, so the caller does not choose an
     * identifier for this package.
     */
    fun sendSettingsPackageToDevice(macAddress: String, dataPackage: ByteArray)

    /**
     * The listener defaults to null, so callers that pass none get no write callback through this
     * parameter; implementations inherit this default and cannot redeclare it.
     */
    fun sendPackageToDevice(
        macAddress: String,
        transactionID: Int,
        dataPackage: ByteArray,
        bleWriteListener: ReadWriteListener? = null
    )

    /**
     * Shares sendPackageToDevice's first three arguments but has no listener parameter, so a
     * caller needing a write callback must use sendPackageToDevice.
     */
    fun sendPackageToDeviceIfFeatureIsSupported(macAddress: String, transactionID: Int, dataPackage: ByteArray)

    /**
     * isPreviewing defaults to false, so an ordinary call is not a preview unless the caller sets
     * the flag.
     */
    fun sendRgbwColor(
        macAddress: String,
        deviceIdentifier: Int,
        customColor: SbDeviceColor,
        isPreviewing: Boolean = false
    )

    fun sendTimeSettingData(macAddress: String)

    fun sendSkewWithStart(macAddress: String, bpm: Float)

    fun sendUiNavigationModeSubmode(
        macAddress: String,
        mode: CoreUxModeConstants.SbCoreUxMode,
        submode: Int
    )

    fun sendMidiVibrationMappingNoteValueForAccent(
        macAddress: String,
        accent: Int,
        midiNoteValue: Int
    )

    fun sendAccentColor(
        macAddress: String,
        accent: Int,
        dataColor: SbDeviceColor,
        sendElsewhere: Boolean
    )

    fun sendHapticEffectsAndPreview(
        macAddress: String,
        hapticEffectIndexes: IntArray,
        accent: Int
    )

    fun sendHapticEffectsLegacy(macAddress: String, hapticEffectIndexes: IntArray)

    fun sendSettingsData(macAddress: String, deviceSettingsData: SbDeviceSettingsData)

    fun sendMetronomeSettings(macAddress: String, metronomeSettings: SbMetronomeSettings)

    fun sendModality(macAddress: String, modality: SbDeviceModality)

    fun sendLedAndHapticsPreviewIdentifier(macAddress: String)

    fun sendFirstUseUnlockData(macAddress: String)

    fun sendLedFollowSetting(macAddress: String)

    fun sendTapInsteadBpmTapTempo(device: VersionableDevice, macAddress: String)

    fun sendUserInteractionId(macAddress: String)

    fun sendRawUserInteraction(macAddress: String)

    fun sendVoluntaryDisconnectionData(macAddress: String)

    fun sendTapFeedbackData(macAddress: String)

    fun sendVolumeAlarmData(macAddress: String, volumeAlarmEnabled: Boolean)

    fun sendMetronomeConfiguration(
        macAddress: String,
        sbMetronomeData: SbMetronomeData,
        configurationFlags: Int
    )

    fun sendMetronomeConfigurationToAll(
        sbMetronomeData: SbMetronomeData,
        configurationFlags: Int
    )

    /**
     * The core devices arrive as a Kotlin Sequence, which may be lazy or limited to one pass, so
     * an implementation cannot rely on iterating it twice.
     */
    fun sendMetronomeConfigurationToSbDevicesAndSyncOnce(
        sbMetronomeData: SbMetronomeData,
        configurationFlags: Int,
        coreDevices: Sequence<BleDevice>
    )

    fun sendEnterDfuModeData(macAddress: String)

    fun sendInteractionLock(macAddress: String, tapLock: Boolean, wheelLock: Boolean)

    /**
     * Overloaded with the two-argument form below; this form adds the isOnOrReset flag, and Kotlin
     * picks the overload from the argument count.
     */
    fun sendDebugCommand(macAddress: String, type: SbBleDebugType, isOnOrReset: Boolean)

    fun sendDebugCommand(macAddress: String, type: SbBleDebugType)

    fun sendTappingColor(macAddress: String)

    /**
     * Takes no address, so the caller does not aim this flag at a single device.
     */
    fun sendTappingFlag(isEnabled: Boolean)

    fun sendFendebexSyncTimestampRequest(macAddress: String)

    fun sendFendebexSyncBeatTime(macAddress: String)

    fun sendPlayState(macAddress: String)

    fun sendPauseState(macAddress: String)

    fun sendEnergyStateActionData(macAddress: String, action: SbEnergyStateAction)

    fun sendSystemOperationData(macAddress: String, systemOperation: SbSystemOperations)

    fun sendPlayStateWithBar(macAddress: String, bar: Int)

    fun sendPlayStateToNewlyConnected(bar: Int)

    fun sendModeChange(macAddress: String, modeID: Int)

    fun sendModeChangeToAll(modeID: Int)

    fun sendPlayPauseStateFromMetronome(macAddress: String)

    /**
     * The ui core is nullable, so implementations must handle a call with no core device.
     */
    fun sendWearableNotificationSettingsFromUiCore(macAddress: String, enabled: Boolean, uiCore: CoreDevice?)

    fun sendPushNotificationToAll(sbPushNotificationData: SbPushNotificationData)

    fun sendPushNotificationRemovedToAll(statusBarNotificationId: Int)

    fun sendPushNotification(macAddress: String, sbPushNotificationData: SbPushNotificationData)

    fun sendUserNotification(macAddress: String, userNotification: Byte)

    fun sendWristPlacement(macAddress: String, isRight: Boolean)

    fun sendMultilinkAwarenessFlag(macAddress: String, isEnabling: Boolean)

    fun sendUserInstallationId(macAddress: String, coreUserId: String)

    fun sendRaiseToWake(macAddress: String, enabled: Boolean)

    fun sendRetainMetronomeSettings(macAddress: String, retainSettings: Boolean)

    fun sendRetainMetronomeSettingsToAll(retainSettings: Boolean)

    /**
     * newName is nullable, so the signature accepts a null name and the implementation decides
     * what it means.
     */
    fun sendName(macAddress: String, newName: String?)

    /**
     * This is a callback rather than a send, and it takes the BleDevice handle instead of an
     * address string.
     */
    fun onDeviceNameChangeSucceeded(device: BleDevice)

    fun sendClassicSyncMessageToAll()

    /**
     * The Float timestamp and Double beat time have the same types as the answers from
     * GattManagerListener's onMetronomeTimeStampRequested and onMetronomeBeatTimeRequested.
     */
    fun sendClassicSyncMessage(
        macAddress: String,
        metronomeTimeStamp: Float,
        metronomeBeatTime: Double
    )

    fun sendDeprecatedSyncToAll(numerator: Int)

    /**
     * The address to exclude is nullable, so the signature allows a call with no device to skip.
     */
    fun sendDeprecatedSyncToAllExceptTheSender(
        nominator: Int,
        macAddressCoreToExclude: String?
    )

    fun sendPlayPauseStateToAllExceptTheSender(macAddress: String, isPlaying: Boolean)

    fun sendPlayPauseStateToAll(isPlaying: Boolean)

    fun sendMetronomeConfigurationToAllExceptTheSender(
        macAddress: String,
        sbMetronomeData: SbMetronomeData,
        configurationFlags: Int
    )

    fun sendStepCounterData(macAddress: String, enabled: Boolean)

    fun sendInitPackages(device: SbDevice)

    fun sendFirstConnectionDefaults(macAddress: String)

    fun sendNotificationDemoData(macAddress: String)

    fun sendClockDisplayFormat(macAddress: String, clockFormat: Boolean)

    fun sendNotificationControl(macAddress: String, control: Boolean)

    fun sendPracticeTrackingLightsData(macAddress: String, enabled: Boolean)

    fun sendDiscreetMode(macAddress: String, enabled: Boolean)

    fun sendReadRequestWithBLEIdentifier(macAddress: String, bleIdentifier: Int)

    fun sendColorReadRequestWithColorID(macAddress: String, deviceColor: Int)

    fun sendMetronomeConfigurationAndSyncIfNeeded(
        macAddress: String,
        sbMetronomeData: SbMetronomeData,
        configurationFlags: Int
    )

    /**
     * The three multipacket entry points differ in input: this one takes a prebuilt SbMultipacket
     * with a transaction id, while sendMultipacket and sendMultipacketToAllCores take a raw
     * ByteArray with a command identifier.
     */
    fun sendMultipacketData(macAddress: String, data: SbMultipacket, transactionId: Int)

    /**
     * The return type is non-null, so an implementation cannot answer any address with null.
     */
    fun getPackagesBuilder(macAddress: String): GattPackagesBuilderContract

    fun sendMultipacket(macAddress: String, byteArray: ByteArray, commandIdentifier: Int)

    fun sendMultipacketToAllCores(byteArray: ByteArray, commandIdentifier: Int)

    /**
     * Neither single-vibration method takes an address, and their inputs differ: this one takes a
     * note, the other a waveform id with an accent.
     */
    fun sendSingleVibrationForMidiNoteToAll(ledDuration: Int, note: Int)

    fun sendSingleVibrationToAll(waveformID: Int, ledDuration: Int, accent: Int)
}
