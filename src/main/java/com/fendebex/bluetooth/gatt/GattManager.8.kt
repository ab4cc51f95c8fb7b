package com.fendebex.bluetooth.gatt

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BleWrite
import com.cyritro.sweetblue.ReadWriteListener
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.constants.CoreUxModeConstants
import com.fendebex.bluetooth.deviceextensions.bleWrite
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoSetlistInfo
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.NameableDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.SbDeviceColorIdAnnotation
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Sends BLE packages to the connected devices:
 * playback state, settings, notifications, vibrations and sync data.
 */
class GattManager : BaseBluetoothManager(), GattManagerContract, OpenGattManagerApi, BaseBluetoothManager.BleScanner, LoadDeviceListener, UpdateStableSyncStateListener {

    //region Private members
    private val devices: SbDevicesManager
    private var listener: GattManagerListener? = null

    //region lifecycle
    init {
        this.devices = SbDevicesManager()
    }
    //endregion
    //endregion

    //region Public methods

    //region Observer
    override fun sendPackageToDevice(macAddress: String?, transactionId: Int, data: ByteArray?, bleWriteListener: ReadWriteListener?) {
        val bleDevice = getBleDevice(macAddress)
        // A null or empty payload, the BleDevice.NULL sentinel, or a device that is not connected
        // drops the package after logging. Nothing is queued for later.
        if (macAddress == null || data == null || data.isEmpty() || bleDevice === BleDevice.NULL || bleDevice == null || !bleDevice.`is`(BleDeviceState.CONNECTED)) {
            SbLog.loge(TAG, "Error trying to send a BLE package: Invalid conditions for transaction ID: $transactionId, is connected: ${bleDevice != null && bleDevice.`is`(BleDeviceState.CONNECTED)}")
            return
        }
        val bleWrite = bleDevice.bleWrite(transactionId)
        // With BleWrite.INVALID for this transaction ID nothing is sent and nothing is logged.
        if (bleWrite != BleWrite.INVALID) {
            bleWrite.setData { data }
            // When no listener is given, or the write with a listener returns null, the same write
            // is issued again without a listener, so the caller gets no callback in that case.
            if (bleWriteListener == null || bleDevice.write(bleWrite, bleWriteListener) == null) {
                bleDevice.write(bleWrite)
            }
            if (transactionId == 242) {
                SbLog.log(TAG, "Sent out a write to system operation")
            }

            // This check runs after the write, so payloads over 32 bytes are still sent and only
            // logged.
            if (data.size > 32) {
                SbLog.logw(TAG, "We shouldn't be able to send such a long data array, verify this! Data size: " + data.size + ", transactionId: " + transactionId)
            }
        }
    }

    override fun sendPackageToDeviceIfFeatureIsSupported(macAddress: String?, transactionId: Int, data: ByteArray?) {
        // A null address is checked as an empty string. sendPackageToDevice rejects the null
        // anyway.
        if (devices.deviceSupportsFeature(macAddress ?: "", transactionId)) {
            sendPackageToDevice(macAddress, transactionId, data)
        }
    }

    /**
     * Intentionally empty; nothing is sent.
     */
    override fun sendRawUserInteraction(macAddress: String?) {}
    //endregion

    //region GATT Commands
    override fun sendPauseState(macAddress: String) {
        // Unknown addresses are ignored.
        if (getDevice(macAddress) == null) {
            return
        }

        val data = getPackagesBuilder(macAddress).buildOnOffValue(false)
        sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, data)
    }

    override fun sendPhonePlayRingtoneStarted(macAddress: String) {
        val byteArray = ByteArray(1)
        byteArray[0] = 0x10.toByte()

        // This command is sent without a feature-support check.
        sendPackageToDevice(macAddress, 242, byteArray)
    }

    override fun sendPlayPauseStateFromMetronome(macAddress: String?) {
        // A local copy lets the null check and the smart cast hold even if the property changes
        // meanwhile.
        val listener = this.listener
        if (listener == null || macAddress == null) {
            return
        }

        // While the metronome plays, the device is switched to the metronome submode and queued in
        // toPlay. sendPlayStateToNewlyConnected starts it later on a bar.
        if (listener.isMetronomePlaying()) {
            sendUiNavigationModeSubmode(macAddress, CoreUxModeConstants.SbCoreUxMode.METRONOME, CoreUxModeConstants.SbCoreUx1Submode.BEFORE_EDIT.ordinal)
            devices.toPlay.add(macAddress)
            return
        }

        // Otherwise a pause is posted to the main thread after 750 ms. It goes to every
        // initialized device, not just this one.
        Handler(Looper.getMainLooper()).postDelayed({
            sendPlayPauseStateToAll(false) },
            750L
        )
    }

    override fun sendPlayPauseStateToAll(isPlaying: Boolean) {
        for (device in initializedDevices) {
            val data = getPackagesBuilder(device.getMacAddress()).buildOnOffValue(isPlaying)
            sendPackageToDeviceIfFeatureIsSupported(device.getMacAddress(), 1, data)
        }
        // Sync parameters are refreshed only when playback starts.
        if (isPlaying) {
            updateSyncParametersForAll()
        }
    }

    override fun sendPlayPauseStateToAllExceptTheSender(macAddress: String, isPlaying: Boolean) {
        initializedDevices.asSequence()
            .filter { it.getMacAddress() != macAddress }
            .forEach { device ->
                val data = getPackagesBuilder(device.getMacAddress()).buildOnOffValue(isPlaying)
                sendPackageToDeviceIfFeatureIsSupported(device.getMacAddress(), 1, data)
            }
        // Here sync parameters are refreshed whether playback starts or stops.
        updateSyncParametersForAll()
    }

    override fun sendPlayState(macAddress: String) {
        if (getDevice(macAddress) != null) {
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, getPackagesBuilder(macAddress).buildOnOffValue(true))
        }
    }

    override fun sendPlayStateToNewlyConnected(bar: Int) {
        if (devices.toPlay.isNotEmpty()) {
            SbLog.log(TAG, "devices.toPlay size: ${devices.toPlay.size} at bar $bar")
            for (macAddress in devices.toPlay) {
                sendPlayStateWithBar(macAddress, bar)
            }
            // The queue is emptied after every queued device has been started, so each device is
            // started once per call.
            devices.toPlay.clear()
        }
    }

    override fun sendPlayStateWithBar(macAddress: String, bar: Int) {
        val device = devices.newSync[macAddress]
        // A device that is not synced yet is started without a bar
        if (device == null || device is ClassicSyncDevice) {
            if (device != null) {
                val data = getPackagesBuilder(macAddress).buildOnOffValueWithBeat(true, bar)
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, data)
            } else {
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, getPackagesBuilder(macAddress).buildOnOffValue(true))
            }
        } else if (device is FendebexSyncDevice) {
            // sendPlayState also requires getDevice to know the address. Sync devices of other
            // kinds are not started here.
            sendPlayState(macAddress)
        }
    }

    override fun sendPracticeTrackingLightsData(macAddress: String, enabled: Boolean) {
        val device = getDevice(macAddress)
        // Only CoreDevice instances are handled. The field is set on the device object first, and
        // then its whole settings block is resent, so its other settings go out too.
        if (device is CoreDevice) {
            val coreDevice = device as CoreDevice
            coreDevice.practiceTrackinLight = if (enabled) SbDeviceControl.on else SbDeviceControl.off
            val settingsData = SbDeviceSettingsData(coreDevice)
            sendSettingsData(macAddress, settingsData)
        }
    }

    override fun sendPracticeTrackingSessionToAll() {
        // Local wall time in seconds: UTC millis plus the zone offset, divided by 1000. Example:
        // 1000000000000 ms with a +7200000 offset gives 1000007200.
        val timeStamp = (Calendar.getInstance().time.time + TimeZone.getDefault().getOffset(Date().time)) / 1000
        val event1 = ProtoPractice.Session.Event(timeStamp.toInt(), ProtoPractice.Session.EventType.LEARN_START)
        val event2 = ProtoPractice.Session.Event(timeStamp.toInt() + 3, ProtoPractice.Session.EventType.LEARN_STOP)
        val list = emptyList<ProtoPractice.Session.Event>()
        val proto = ProtoPractice.Session(timeStamp.toInt(), null, null, "", list)
        val dataToSend = proto.encode()
        // The multipacket is built once and shared by every device it is sent to.
        val multipacket = SbMultipacket(dataToSend, (-2).toByte())

        // Only devices that report support for identifier 258 receive the session.
        initializedDevices.asSequence()
            .filter { devices.deviceSupportsFeature(it.getMacAddress(), 258) }
            .forEach { device ->
                sendMultipacketData(device.getMacAddress(), multipacket, 258)
            }
    }

    override fun sendPushNotification(macAddress: String, notificationData: SbPushNotificationData) {
        val identifier = 257
        val byteArray = notificationData.toAddOrUpdateByteArray()
        sendMultipacket(macAddress, byteArray, identifier)
    }

    override fun sendPushNotificationRemovedToAll(statusBarNotificationId: Int) {
        val identifier = 257
        // A removal carries only the status-bar notification ID and goes to all cores.
        val dataToSend = ProtoNotification(ProtoNotification.PNOperation.REMOVE, null, statusBarNotificationId, null, null, null, null, null, null).encode()
        sendMultipacketToAllCores(dataToSend, identifier)
    }

    override fun sendPushNotificationTest(macAddress: String) {
        broadcastDebugToast("sendNotificationTest() called")
        val dataToAddOrUpdate = SbPushNotificationData.testData()
        sendPushNotificationToAll(dataToAddOrUpdate)
    }

    override fun sendPushNotificationToAll(notificationData: SbPushNotificationData) {
        val byteArray = notificationData.toAddOrUpdateByteArray()
        // Encoded once and reused. Only devices supporting identifier 257 receive it.
        val multipacket = SbMultipacket(byteArray)
        initializedDevices.asSequence()
            .filter { devices.deviceSupportsFeature(it.getMacAddress(), 257) }
            .forEach { device ->
                sendMultipacketData(device.getMacAddress(), multipacket, 257)
            }
    }

    override fun sendRaiseToWake(macAddress: String, enabled: Boolean) {
        val device = getDevice(macAddress)
        if (device is CoreDevice) {
            val coreDevice = device as CoreDevice
            coreDevice.raiseToWake = if (enabled) SbRaiseToWake.on else SbRaiseToWake.off
            val settingsData = SbDeviceSettingsData(coreDevice)
            sendSettingsData(macAddress, settingsData)
        }
    }

    override fun sendReadRequestWithBLEIdentifier(macAddress: String, identifier: Int) {
        if (devices.deviceSupportsFeature(macAddress, 239)) {
            val byteArray = getPackagesBuilder(macAddress).buildReadRequestWithBLEIdentifier(identifier)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 239, byteArray)
        }
    }

    override fun sendRetainMetronomeSettings(macAddress: String, retain: Boolean) {
        sendSettingsPackageToDevice(macAddress, getPackagesBuilder(macAddress).buildRetainPulseMetronomeSettings(retain))
    }

    override fun sendRetainMetronomeSettingsToAll(retain: Boolean) {
        for (device in initializedDevices) {
            sendRetainMetronomeSettings(device.getMacAddress(), retain)
        }
    }

    override fun sendRgbwColor(macAddress: String, @SbDeviceColorIdAnnotation identifier: Int, color: SbDeviceColor, isPreview: Boolean) {
        val deviceType = getBleDevice(macAddress)?.sbDeviceType()
        when (deviceType) {
            SbDeviceType.eli -> sendSettingsPackageToDevice(macAddress, getPackagesBuilder(macAddress).buildRgbwColor(identifier, color, isPreview))

            // Only identifiers 40 and 41 are handled for these types. Other identifiers and other
            // device types send nothing.
            SbDeviceType.elysium, SbDeviceType.core, SbDeviceType.clik -> if (identifier == 40) {
                // The caller's isPreview is not used for these types. Preview is requested
                // whenever there is no listener or the metronome is stopped.
                val settingsData = getPackagesBuilder(macAddress).buildRgbwColor(identifier, color, listener == null || !listener!!.isMetronomePlaying())
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 243, settingsData)
            } else if (identifier == 41) {
                val ledAndHapticsData = getPackagesBuilder(macAddress).buildLedAndHapticEffectPreview(color, SbHapticEffect.sbHapticEffectInvalid, 32)
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 247, ledAndHapticsData)
            }

            else -> {
            }
        }
    }

    override fun sendSetlistExitCommandToAll() {
        // The device list is read once, so every send in this loop uses the same snapshot.
        val devicesTmp = initializedDevices
        devicesTmp.forEach { device ->
            val data = GattCorePackagesBuilder.buildSetlistControlCommandData(SetlistControlCommand.EXIT_SETLIST_MODE)
            sendCommandData(device.getMacAddress(), data, 262)
        }
    }

    override fun sendSetlistInfoToAll(setlistData: ProtoSetlistInfo) {
        val byteArray = setlistData.encode()
        val multipacket = SbMultipacket(byteArray, SetlistControlCommand.SEND_SETLIST.command.toByte())
        initializedDevices.forEach { device ->
            sendMultipacketData(device.getMacAddress(), multipacket, 262)
        }
    }

    override fun sendSettingsData(macAddress: String?, sbDeviceSettingsData: SbDeviceSettingsData) {
        // A null address sends nothing.
        macAddress?.let {
            val data = getPackagesBuilder(it).buildSettingsData(sbDeviceSettingsData)
            sendPackageToDeviceIfFeatureIsSupported(it, 223, data)
        }
    }

    override fun sendSettingsPackageToDevice(macAddress: String?, data: ByteArray?) {
        if (macAddress != null && devices.deviceSupportsFeature(macAddress, 223)) {
            sendPackageToDevice(macAddress, 223, data)
        }
    }

    override fun sendSingleVibrationForMidiNoteToAll(ledDuration: Int, note: Int) {
        val devicesTmp = initializedDevices
        for (bleDevice in devicesTmp) {
            val device = devices.newSync[bleDevice.getMacAddress()]
            if (device != null) {
                // Accents 0 to 2 are checked one by one. A note that matches several accents
                // triggers one vibration per match.
                for (i in 0..2) {
                    if (note == device.getMidiVibrationNoteValueForAccent(i)) {
                        val waveformID = device.hapticEffectAccent1
                        val data = getPackagesBuilder(bleDevice.getMacAddress()).buildWaveformTriggerDataWithWaveformID(waveformID, ledDuration, i)
                        sendPackageToDeviceIfFeatureIsSupported(bleDevice.getMacAddress(), 31, data)
                    }
                }
            }
        }
    }

    override fun sendSingleVibrationToAll(waveformID: Int, ledDuration: Int, accent: Int) {
        for (device in initializedDevices) {
            val data = getPackagesBuilder(device.getMacAddress()).buildWaveformTriggerDataWithWaveformID(waveformID, ledDuration, accent)
            sendPackageToDeviceIfFeatureIsSupported(device.getMacAddress(), 31, data)
        }
    }

    override fun sendSkewWithStart(macAddress: String, bpm: Float) {
        val device = devices.newSync[macAddress]
        val latency: Float
        if (device is ClassicSyncDevice) {
            latency = device.latency
        } else {
            val latencyMs = (0.0f / (60000.0f / bpm)) / 10.0f
            latency = latencyMs
        }
        // A NaN or exactly zero latency sends no skew package.
        if (!java.lang.Float.isNaN(latency)) {
            if (latency == 0.0f) {
                return
            }
            // The latency goes out as an IEEE 754 float under identifier 95.
            val data = getPackagesBuilder(macAddress).buildIEEE754DataWithFloat(latency)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 95, data)
        }
    }

    override fun sendFendebexSyncBeatTime(macAddress: String) {
        val listener = this.listener
        if (listener != null) {
            val device = getDevice(macAddress)
            if (device !is FendebexSyncDevice) {
                // With no known device the logged name is null.
                SbLog.logw(TAG, "Not sending FendebexSync beat time message,the device is  not of the right kind: " + device?.name)
                return
            }

            // elapsedRealtime is monotonic and ignores wall-clock changes, so it stays comparable
            // with minTimestampDiff.
            val currentTimeByClock = SystemClock.elapsedRealtime()

            // A diff of -1 is treated as not yet measured, and no beat time is sent.
            if (device.minTimestampDiff == -1L) return
            // compute the core timestamp using the min timestamp diff
            val computedCoreTimestamp = (currentTimeByClock - device.minTimestampDiff).toInt()
            val beatTime = listener.onMetronomeBeatTimeRequested().toFloat()

            SbLog.log(TAG, "📡 Sending FendebexSync beat time to " + (device as NameableDevice).name + ", beatTime -> " + beatTime + ", computedCoreTimestamp -> " + computedCoreTimestamp)

            val data = getPackagesBuilder(macAddress).buildBeatTimeUpdateData(beatTime, computedCoreTimestamp)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 253, data)
        } else {
            SbLog.loge(TAG, "Can't send FendebexSync beat time if the listener is null")
        }
    }
    //endregion
    //endregion
}
