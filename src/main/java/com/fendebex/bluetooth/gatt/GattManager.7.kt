package com.fendebex.bluetooth.gatt

import android.util.Log
import com.cyritro.sweetblue.BleDevice
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.utils.GattMtuUtils
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.commons.util.isBitAOne
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener

class GattManager private constructor(val app: SBApplication) : BaseBluetoothManager(app), GattManagerContract,
        BaseBluetoothManager.BleScanner, LoadDeviceListener, OpenGattManagerApi, UpdateStableSyncStateListener {

    private var listener: GattManagerListener? = null
    private val devices: SbDevicesManager

    // region sending data
    override fun sendMetronomeConfiguration(
            macAddress: String,
            sbMetronomeData: SbMetronomeData,
            configurationChangedFlags: Int
    ) {
        val device = getDevice(macAddress)
        // A null or unlisted type falls to the else branch, so nothing is sent.
        val sbDeviceType = getBleDevice(macAddress)?.sbDeviceType()
        when (sbDeviceType) {
            SbDeviceType.PULSE -> {
                // Flag bits: 0 = BPM, 1 = time signature, 2 = subdivisions, 3 = accents. For
                // example, flags 5 (0b0101) sends BPM and subdivisions only.
                val bpmConfigChanged = configurationChangedFlags.isBitAOne(0)
                val timeSignatureConfigChanged = configurationChangedFlags.isBitAOne(1)
                val subdivisionsConfigChanged = configurationChangedFlags.isBitAOne(2)
                val accentsConfigChanged = configurationChangedFlags.isBitAOne(3)
                if (bpmConfigChanged) {
                    SbLog.log(TAG, "📡Ⓜ️ SEND BPM CONFIGURATION FOR PULSE")
                    // toInt() drops any fractional part, so 120.7 is sent as 120.
                    sendBpm(macAddress, sbMetronomeData.bpm.toInt())
                }
                if (timeSignatureConfigChanged) {
                    SbLog.log(TAG, "📡Ⓜ️ SEND TIME SIGNATURE CONFIGURATION FOR PULSE")
                    // This is sent even when device is null. Only the accent colours below depend
                    // on a non-null device.
                    sendTimeSignature(
                            device = device,
                            numerator = sbMetronomeData.numerator,
                            denominator = sbMetronomeData.denominator
                    )
                }
                if (subdivisionsConfigChanged) {
                    // With count-in enabled, the count-in package replaces the subdivision array.
                    // The three accent colours are re-sent with it, but only when a local device
                    // record exists.
                    if (listener?.onCountInEnabledAsked() == true) {
                        SbLog.log(TAG, "📡Ⓜ️ SEND COUNT IN CONFIGURATION FOR PULSE")
                        sendSbDCountInConfiguration(macAddress, sbMetronomeData)
                        device?.let {
                            sendAccentColor(macAddress, 0, it.colorAccent1, true)
                            sendAccentColor(macAddress, 1, it.colorAccent2, true)
                            sendAccentColor(macAddress, 2, it.colorAccent3, true)
                        }
                    } else {
                        SbLog.log(TAG, "📡Ⓜ️ SEND SUBDIVISIONS AND ACCENTS CONFIGURATION FOR PULSE")
                        sendSubdivisionArray(
                                macAddress = macAddress,
                                numerator = sbMetronomeData.numerator,
                                denominator = sbMetronomeData.denominator,
                                subdivisions = sbMetronomeData.subdivionsAsIntArray
                        )
                    }
                }
                if (accentsConfigChanged) {
                    if (listener?.onCountInEnabledAsked() == true) {
                        // If the subdivisions step already sent the count-in package, it is not
                        // sent a second time. With count-in enabled, the accents array is never
                        // sent.
                        if (!subdivisionsConfigChanged) {
                            sendSbDCountInConfiguration(macAddress, sbMetronomeData)
                        }
                    } else {
                        sendAccentsArray(macAddress,
                                sbMetronomeData.numerator,
                                sbMetronomeData.denominator,
                                sbMetronomeData.accentsArray
                        )
                    }
                }
            }

            SbDeviceType.SYNC,
            SbDeviceType.SYNC2,
            SbDeviceType.CORE -> sendMetronomeConfigurationToCore(
                    macAddress = macAddress,
                    metronomeData = sbMetronomeData,
                    updateOnlyAlgorithmFlag = false // In this case we are not only sending the algorithm but actual metronome data
            )

            else -> { /* nothing to do*/ }
        }
    }

    override fun sendMetronomeConfigurationAndSyncIfNeeded(
            macAddress: String,
            sbMetronomeData: SbMetronomeData,
            configurationChangedFlags: Int
    ) {
        sendMetronomeConfiguration(macAddress, sbMetronomeData, configurationChangedFlags)
        // Only BPM or time signature changes trigger a sync update. Subdivision and accent changes
        // never do.
        val bpmConfigChanged = configurationChangedFlags.isBitAOne(0)
        val timeSignatureConfigChanged = configurationChangedFlags.isBitAOne(1)
        if (bpmConfigChanged || timeSignatureConfigChanged) {
            // This updates every device, which is why the batch senders call it through one device
            // only.
            updateSyncParametersForAll()
        }
    }

    override fun sendMetronomeConfigurationToAll(
            sbMetronomeData: SbMetronomeData,
            configurationChangedFlags: Int
    ) {
        SbLog.logi(TAG, "Sending CORE Metronome data to all connected devices")
        val sbDevices = getInitializedDevices().asSequence()
        sendMetronomeConfigurationToSbDevicesAndSyncOnce(sbMetronomeData,
                configurationChangedFlags, sbDevices)
    }

    override fun sendMetronomeConfigurationToAllExceptTheSender(
            macAddress: String,
            sbMetronomeData: SbMetronomeData,
            configurationChangedFlags: Int
    ) {
        val sbDevices = getInitializedDevices()
                .asSequence()
                .filter { it.macAddress != macAddress }

        sendMetronomeConfigurationToSbDevicesAndSyncOnce(sbMetronomeData,
                configurationChangedFlags, sbDevices)
    }

    override fun sendMetronomeConfigurationToSbDevicesAndSyncOnce(
            sbMetronomeData: SbMetronomeData,
            configurationChangedFlags: Int,
            sbDevices: Sequence<BleDevice>
    ) {
        // An empty sequence gives last = -1, so nothing is sent and no sync runs. The sequence is
        // walked twice (count, then forEachIndexed), so any filter on it runs twice and must give
        // the same devices both times. With 3 devices, indices 0 and 1 get the plain send and
        // index 2 gets the send plus sync.
        val last = sbDevices.count() - 1

        // Only the last device triggers the sync update
        sbDevices.forEachIndexed { i, sbDevice ->
            if (i < last) {
                sendMetronomeConfiguration(sbDevice.macAddress, sbMetronomeData, configurationChangedFlags)
            } else {
                sendMetronomeConfigurationAndSyncIfNeeded(sbDevice.macAddress, sbMetronomeData,
                        configurationChangedFlags)
            }
        }
    }

    override fun sendMetronomeConfigurationToCore(
            macAddress: String,
            metronomeData: SbMetronomeData,
            updateOnlyAlgorithmFlag: Boolean
    ) {
        // If no local device record exists, nothing is sent. The record is also needed to read
        // supportsMetaFlagsInMetronomeConfig.
        val device = devices.getDevice(macAddress)

        device?.let {
            sendPackageToDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 254,
                data = GattCorePackagesBuilder.buildMetronomeConfigurationData(
                    metronomeData = metronomeData,
                    updateOnlyAlgorithmFlag = updateOnlyAlgorithmFlag,
                    metaFlagsInMetronomeConfig = device.supportsMetaFlagsInMetronomeConfig,
                    isSlaveWithMidiInput = listener?.isMidiClockInputSyncConnected() ?: false
                )
            )
        }
    }

    override fun sendMetronomeSettings(
            macAddress: String,
            settings: SbMetronomeSettings
    ) {
        sendPackageToDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 252,
                data = getPackagesBuilder(macAddress).buildMetronomeSettingsData(settings)
        )
    }

    override fun sendMidiVibrationMappingNoteValueForAccent(macAddress: String, accent: Int, noteValue: Int) {
        getDevice(macAddress)?.setMidiVibrationNoteValueForAccent(noteValue, accent)
    }

    override fun sendModality(macAddress: String, modality: SbDeviceModality) {
        getDevice(macAddress)?.let { device ->
            device.metronomeModality = modality
            // Devices that support feature 252 get it as transaction 252. Others get it through
            // the settings package.
            if (devices.deviceSupportsFeature(
                            macAddress = macAddress,
                            featureIdentifier = 252)) {
                sendPackageToDeviceIfFeatureIsSupported(
                        macAddress = macAddress,
                        transactionId = 252,
                        data = getPackagesBuilder(macAddress).buildModality(getDevice(macAddress)))
            } else {
                sendSettingsPackageToDevice(
                        macAddress = macAddress,
                        data = getPackagesBuilder(macAddress).buildModality(getDevice(macAddress)))
            }
        }
    }

    override fun sendModeChange(macAddress: String, deviceMode: Int) {
        // This starts Bluetooth on demand, so a mode change can be sent before any other setup.
        if (getBleManager() == null) {
            initBluetooth()
        }
        // Mode 5 switches the device into DFU mode
        if (deviceMode == 5) {
            sendEnterDfuModeData(macAddress)
        } else {
            sendSettingsPackageToDevice(
                    macAddress = macAddress,
                    data = getPackagesBuilder(macAddress).buildModeChange(deviceMode)
            )
        }
    }

    override fun sendModeChangeToAll(deviceMode: Int) {
        // Passing mode 5 puts every initialized device into DFU mode.
        getInitializedDevices().forEach {
            sendModeChange(it.macAddress, deviceMode)
        }
    }

    override fun sendMultilinkAwarenessFlag(macAddress: String?, isMultilink: Boolean) {
        Log.d("MC_", "sending multiLink...")
        // A null address sends nothing.
        macAddress?.let {
            sendPackageToDeviceIfFeatureIsSupported(
                    macAddress = macAddress,
                    transactionId = 22,
                    data = getPackagesBuilder(macAddress).buildMultilinkAwarenessData(isMultilink)
            )
        }
    }

    override fun sendMultipacket(macAddress: String, byteArray: ByteArray, identifier: Int) {
        val multipacket = SbMultipacket(byteArray)
        sendMultipacketData(macAddress, multipacket, identifier)
    }

    override fun sendMultipacketData(macAddress: String, multipacket: SbMultipacket, transactionId: Int) {
        // If the MTU check fails, the whole multipacket is dropped and only logged. Nothing is
        // queued or retried.
        if (GattMtuUtils.isMtuCorrect(getBleDevice(macAddress))) {
            // Packets go out in the order getPackets returns them, all under the same
            // transactionId.
            multipacket.getPackets().forEach { packet ->
                sendPackageToDeviceIfFeatureIsSupported(
                        macAddress = macAddress,
                        transactionId = transactionId,
                        data = packet
                )
            }
        } else {
            SbLog.loge(TAG, "Device not ready to write when trying to send a " +
                    "multipacket of type $transactionId. macAddress: $macAddress" +
                    "${getBleDevice(macAddress)?.effectiveWriteMtuSize}")
        }
    }

    override fun sendMultipacketToAllCores(byteArray: ByteArray, transactionId: Int) {
        // One SbMultipacket is built and reused for every CORE device. SYNC and PULSE devices are
        // skipped.
        val multiPacket = SbMultipacket(byteArray)
        getInitializedDevices()
                .asSequence()
                .filter { it.sbDeviceType() == SbDeviceType.CORE }
                .forEach { sendMultipacketData(it.macAddress, multiPacket, transactionId) }
    }

    override fun sendName(macAddress: String, name: String) {
        // The name package is sent before the local record is checked, so it goes out even for an
        // address with no local device.
        sendPackageToDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 159,
                data = getPackagesBuilder(macAddress).buildNameValues(name))
        val device = getDevice(macAddress)
        // The local name is updated only when a device record exists. Only PULSE notifies the
        // listener of the change.
        if (device != null) {
            device.name = name
            getBleDevice(macAddress)?.setName(name)
            when (getBleDevice(macAddress)?.sbDeviceType()) {
                SbDeviceType.UNKNOWN,
                null -> SbLog.logw(TAG, "Can't set name of null or unknown SbDevice type")
                SbDeviceType.PULSE -> listener?.onDevicesUpdate()
                SbDeviceType.SYNC,
                SbDeviceType.SYNC2,
                SbDeviceType.CORE -> { // Nothing to do
                }
            }
        }
    }

    override fun sendNotificationControl(macAddress: String, enabled: Boolean) {
        // Send the packet to the watch device
        sendWearableNotificationSettingsFromUiCore(macAddress, enabled, null)
    }

    override fun sendNotificationDemoData(macAddress: String) {
        // Nothing to do
    }

    override fun sendPTActiveSession(protoPracticeSession: ByteArray) {
        // The multipacket carries the practice tracking command byte. Every practice tracking
        // transfer uses transaction 258.
        val sessionData = SbMultipacket(
                protoPracticeSession,
                PracticeTrackingCommand.SEND_ACTIVE_SESSION.command.toByte())

        // Send to all core
        getInitializedDevices()
                .asSequence()
                .filter { (getDevice(it.macAddress) as? CoreDevice)?.shouldDeviceBeUsedForPracticeTracking() == true }
                .forEach { sendMultipacketData(it.macAddress, sessionData, 258) }
    }

    override fun sendPTInstruments(instrumentsByteArray: ByteArray) {
        val sessionData = SbMultipacket(
                instrumentsByteArray,
                PracticeTrackingCommand.SEND_INSTRUMENT.command.toByte())

        // Send to all core
        getInitializedDevices()
                .asSequence()
                .filter { (getDevice(it.macAddress) as? CoreDevice)?.shouldDeviceBeUsedForPracticeTracking() == true }
                .forEach { sendMultipacketData(it.macAddress, sessionData, 258) }
    }

    override fun sendPTRequestActiveSession(sbDevice: SbDevice) {
        // Devices that are not CoreDevice, or not used for practice tracking, are silently
        // ignored.
        if (sbDevice is CoreDevice && sbDevice.shouldDeviceBeUsedForPracticeTracking()) {
            sendCommandData(sbDevice.macAddress,
                    GattCorePackagesBuilder.buildPTCommandData(PracticeTrackingCommand.SEND_REQUEST_ACTIVE_SESSION),
                    258)
        }
    }

    override fun sendPTRequestCachedSession(sbDevice: SbDevice) {
        if (sbDevice is CoreDevice && sbDevice.shouldDeviceBeUsedForPracticeTracking()) {
            sendCommandData(sbDevice.macAddress, GattCorePackagesBuilder.buildPTCommandData(PracticeTrackingCommand.SEND_REQUEST_CACHED_SESSION), 258)
        }
    }

    override fun sendPTSessionContinue() {
        // Send to all core
        getInitializedDevices()
                .asSequence()
                .filter { (getDevice(it.macAddress) as? CoreDevice)?.shouldDeviceBeUsedForPracticeTracking() == true }
                .forEach { sendCommandData(it.macAddress,
                        GattCorePackagesBuilder.buildPTCommandData(PracticeTrackingCommand.SEND_CONTINUE_EVENT),
                        258) }
    }

    override fun sendPTSessionEnded() {
        // Send to all core
        getInitializedDevices()
                .asSequence()
                .filter { (getDevice(it.macAddress) as? CoreDevice)?.shouldDeviceBeUsedForPracticeTracking() == true }
                .forEach { sendCommandData(it.macAddress,
                        GattCorePackagesBuilder.buildPTCommandData(PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED),
                        258)
                }
    }

    override fun sendPTSessionPause() {
        // Send to all core
        getInitializedDevices()
                .asSequence()
                .filter { (getDevice(it.macAddress) as? CoreDevice)?.shouldDeviceBeUsedForPracticeTracking() == true }
                .forEach { sendCommandData(it.macAddress,
                        GattCorePackagesBuilder.buildPTCommandData(PracticeTrackingCommand.SEND_PAUSE_EVENT),
                        258
                )
                }
    }

    override fun sendPTSessionSyncSuccess(sbDevice: SbDevice) {
        if (sbDevice is CoreDevice && sbDevice.shouldDeviceBeUsedForPracticeTracking()) {
            sendCommandData(sbDevice.macAddress, GattCorePackagesBuilder.buildPTCommandData(PracticeTrackingCommand.SUCCESS), 258)
        }
    }

    override fun sendPTStreak(streakByteArray: ByteArray) {
        val streakData = SbMultipacket(
                streakByteArray,
                PracticeTrackingCommand.SEND_STREAK.command.toByte())

        // Send to all core
        getInitializedDevices()
                .asSequence()
                .filter { (getDevice(it.macAddress) as? CoreDevice)?.shouldDeviceBeUsedForPracticeTracking() == true }
                .forEach { sendMultipacketData(it.macAddress, streakData, 258) }
    }

}
