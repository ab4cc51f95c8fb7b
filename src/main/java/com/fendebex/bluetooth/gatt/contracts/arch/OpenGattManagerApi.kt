/*
 * Declares the connection, send and read operations of a Bluetooth GATT manager, with most calls
 * naming their target device by MAC address as a String. Single-device calls take that address.
 * The ToAll and ToAllExceptTheSender calls, and calls with no address, either fan out to several
 * devices or name their target another way, such as an SbDevice or a CoreDevice. The interface
 * also inherits BaseBluetoothManager.BleScanner and LoadDevicesListener, so one implementer
 * provides scanning, device-load callbacks, connection handling and outbound messages together.
 */
package com.fendebex.bluetooth.gatt.contracts.arch

import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.gatt.contracts.ConnectedDevicesListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoSetlistInfo
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.enums.SbEnergyStateAction
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.utilities.LoadDevicesListener

import java.util.HashMap

interface OpenGattManagerApi : BaseBluetoothManager.BleScanner, LoadDevicesListener {
    /**
     * Returns a nullable SbDevice, so callers must handle an address that matches no device.
     */
    fun getDevice(macAddress: String): SbDevice?
    fun getActiveDevices(): HashMap<String, SbDevice>

    fun getConnectedDevices(): HashMap<String, SbDevice>

    /**
     * Both listener setters take a nullable listener, so null is an accepted argument for either.
     */
    fun setConnectedDevicesListener(connectedDevicesListener: ConnectedDevicesListener?)

    fun setBleListener(listener: GattManagerListener?)

    fun startConnectingToDevice(macAddress: String, reconnecting: Boolean)

    fun disconnectAll()

    /**
     * Disconnects all connected devices, but leaves those connected for
     * push notifications.
     */
    fun disconnectAllExceptPushNotificationDevices()

    fun futureDisconnectionIsVoluntary(macAddress: String)

    fun forgetDevice(macAddress: String)

    fun isDeviceConnectedOrTryingToConnect(macAddress: String): Boolean

    /**
     * Unlike almost every other address parameter in this interface, macAddress is nullable here.
     */
    fun setIsInUseByOwner(macAddress: String?, isInUseByOwner: Boolean)

    fun powerOff(macAddress: String)

    fun powerOffAll()


    /* Sending data */

    fun sendFirstConnectionDefaults(macAddress: String)

    fun sendClockDisplayFormat(macAddress: String, isClockFormat24Hours: Boolean)

    fun sendAlarmSettingChange(macAddress: String)

    fun sendLedFollowSetting(macAddress: String)

    fun sendChargingLightChange(macAddress: String)

    fun sendRawUserInteraction(macAddress: String)

    fun sendUserInstallationId(macAddress: String, userInstallationId: String)

    fun sendRetainMetronomeSettings(macAddress: String, retain: Boolean)

    fun sendRetainMetronomeSettingsToAll(retain: Boolean)

    /**
     * This message is sent to the metronome so that it can update its app dock configuration.
     */
    fun sendAppDockConfiguration(macAddress: String, array: ByteArray)

    fun sendUserNotification(macAddress: String, userNotification: Byte)

    fun sendPauseState(macAddress: String)

    /**
     * Takes a bar number but no address, so the signature leaves the choice of newly connected
     * targets to the implementer.
     */
    fun sendPlayStateToNewlyConnected(bar: Int)

    fun sendModeChange(macAddress: String, deviceMode: Int)

    fun sendModeChangeToAll(deviceMode: Int)

    fun sendInteractionLock(macAddress: String, isTapLocked: Boolean, isWheelLocked: Boolean)

    fun sendWristPlacement(macAddress: String, isPlacementOnTheRight: Boolean)

    fun sendRaiseToWake(macAddress: String, enabled: Boolean)

    fun sendDiscreetMode(macAddress: String, discreetModeOn: Boolean)

    fun sendName(macAddress: String, name: String?)

    fun sendModality(macAddress: String, modality: SbDeviceModality)

    /**
     * The Boolean send parameter is separate from the colour value. GattPulseFramer calls a
     * sendAccentColor with these same four arguments on GattManager, passing true only for a
     * hardware revision two or higher device whose reported colour is in the legacy format.
     */
    fun sendAccentColor(macAddress: String, accent: Int, color: SbDeviceColor, send: Boolean)

    fun sendInteractionLightsChange(macAddress: String, interactionLightsStatus: Int)

    fun sendEnergyStateActionData(macAddress: String, sbEnergyStateAction: SbEnergyStateAction)

    fun sendSystemOperationData(macAddress: String, systemOperation: SbSystemOperations)

    fun sendVolumeAlarmData(macAddress: String, isEnabled: Boolean)

    fun sendHapticEffectsAndPreview(macAddress: String, hapticEffects: IntArray, selectedAccentIndex: Int)

    fun sendHapticEffectPreview(macAddress: String, waveformID: SbHapticEffect)

    fun sendPlayPauseStateToAll(isPlaying: Boolean)

    /**
     * The ExceptTheSender variants take the sender's address so that the device a change came from
     * can be left out of the broadcast.
     */
    fun sendPlayPauseStateToAllExceptTheSender(macAddress: String, isPlaying: Boolean)

    /**
     * Here the sender address is nullable, while sendPlayPauseStateToAllExceptTheSender and
     * sendMetronomeConfigurationToAllExceptTheSender require a non-null one.
     */
    fun sendDeprecatedSyncToAllExceptTheSender(beat: Int, macAddress: String?)

    fun sendDeprecatedSyncToAll(beat: Int)

    fun sendClassicSyncMessageToAll()

    fun sendTimeSyncToAll()

    fun sendMetronomeConfigurationToCore(macAddress: String, metronomeData: SbMetronomeData, updateOnlyAlgorithmFlag: Boolean)

    /**
     * Takes an Int of change flags, whereas sendMetronomeConfigurationToCore takes a single
     * Boolean updateOnlyAlgorithmFlag. The ToAll and ExceptTheSender variants below take the same
     * Int.
     */
    fun sendMetronomeConfigurationAndSyncIfNeeded(macAddress: String, sbMetronomeData: SbMetronomeData, configurationChangedFlags: Int)

    fun sendMetronomeConfigurationToAll(sbMetronomeData: SbMetronomeData, configurationChangedFlags: Int)

    fun sendMetronomeConfigurationToAllExceptTheSender(macAddress: String, sbMetronomeData: SbMetronomeData, configurationChangedFlags: Int)

    fun sendFendebexSyncBeatTime(macAddress: String)

    fun sendTappingForPreview(macAddress: String)

    fun sendSingleVibrationToAll(waveformID: Int, ledDuration: Int, accent: Int)

    fun sendNotificationControl(macAddress: String, enabled: Boolean)

    fun sendNotificationDemoData(macAddress: String)

    fun sendMediaNotificationToAll(mediaControlData: ProtoMediaInfo)

    fun sendMediaControlCommandToAll(commandByte: Byte)

    fun sendMediaVolumeCommandToAll(volumeLevel: Int)
    fun sendSetlistInfoToAll(setlistData: ProtoSetlistInfo)

    fun sendSetlistExitCommandToAll()


    /* Read Data request */
    fun readDeviceSettings(macAddress: String)

    fun readBatteryLevel(macAddress: String)

    fun readAppDockConfiguration(macAddress: String)

    fun readChargerState(macAddress: String)

    fun sendPhonePlayRingtoneStarted(macAddress: String)

    fun sendTapFeedbackData(macAddress: String)

    /**
     * Has no address parameter, so this flag is not tied to a single device in the signature.
     */
    fun sendTappingFlag(enable: Boolean)

    fun sendUserInteractionId(macAddress: String)

    fun sendPracticeTrackingSessionToAll()

    fun sendStepCounterData(macAddress: String, enabled: Boolean)

    fun sendPushNotification(macAddress: String, notificationData: SbPushNotificationData)

    fun sendPushNotificationToAll(notificationData: SbPushNotificationData)

    /**
     * Used to hide the push notification on the core.
     * @param statusBarNotificationId the [android.service.notification.StatusBarNotification.getId] of the notification.
     */
    fun sendPushNotificationRemovedToAll(statusBarNotificationId: Int)

    fun sendPushNotificationTest(macAddress: String)

    /**
     * The four sendDebugCommand overloads differ only in the payload after the debug type: none, a
     * String, a Boolean or an SbDeviceColor. Kotlin picks one by the static type of the third
     * argument.
     */
    fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType)

    fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType, value: String)

    fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType, isChecked: Boolean)

    fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType, color: SbDeviceColor)


    /* Mapping */

    fun sendMultipacket(macAddress: String, byteArray: ByteArray, identifier: Int)

    /**
     * Takes a note number where sendSingleVibrationToAll takes a waveform ID and an accent.
     */
    fun sendSingleVibrationForMidiNoteToAll(ledDuration: Int, note: Int)

    fun sendMidiVibrationMappingNoteValueForAccent(macAddress: String, accent: Int, noteValue: Int)

    // Practice Tracking

    fun sendPTRequestActiveSession(sbDevice: SbDevice)

    /**
     * Practice Tracking calls that take an SbDevice address one device. Calls like this one and
     * sendPTSessionEnded name no target at all.
     */
    fun sendPTActiveSession(data: ByteArray)

    fun sendPTSessionSyncSuccess(sbDevice: SbDevice)

    fun sendPTRequestCachedSession(sbDevice: SbDevice)

    fun sendPTSessionEnded()

    fun sendPTSessionPause()

    fun sendPTSessionContinue()

    fun sendPTStreak(streakByteArray: ByteArray)

    fun sendPTInstruments(instrumentsByteArray: ByteArray)

    fun sendStepCounterRequestGetSessions(sbDevice: SbDevice)

    fun sendStepCounterSyncSuccess(sbDevice: SbDevice)

    fun sendTunerProfileTest(macAddress: String)

    /**
     * requestedMac names the device being configured, while uiCore is a separate, nullable
     * CoreDevice.
     */
    fun sendWearableNotificationSettingsFromUiCore(requestedMac: String, enabled: Boolean, uiCore: CoreDevice?)

    fun reEnableMetronomeIndicationForPushNotificationDevices()

    /**
     * The counting methods return a plain Int. numberOfConnectedCores is overloaded: the
     * no-argument form applies no variant filter, and the other form takes one CoreProductVariant.
     */
    fun numberOfConnectedPulses(): Int

    fun numberOfConnectedCores(): Int

    fun numberOfConnectedCores(variant: CoreProductVariant): Int

    /**
     * Has the same parameter type as the variant overload of numberOfConnectedCores. Kotlin cannot
     * overload two functions with identical signatures, so callers must pick between them by name.
     */
    fun numberOfConnectedCoresTwo(variant: CoreProductVariant): Int
}
