package com.fendebex.bluetooth.gatt

import android.text.format.DateFormat
import android.util.Log

import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerParse
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.listeners.GattEnterBootloaderWriteListener
import com.fendebex.bluetooth.gatt.listeners.GattMtuNegotiationListener
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.gatt.utils.GattMtuUtils
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.PersistableDevice
import com.fendebex.devices.arch.VersionableDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbEnergyStateAction
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.ColorUtilities
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener

class GattManager : BaseBluetoothManager(), GattManagerContract, BaseBluetoothManager.BleScanner,
    LoadDeviceListener, UpdateStableSyncStateListener, OpenGattManagerApi {

    /**
     * A listener which will notify about the states of the meracas.
     */
    private var listener: GattManagerListener? = null

    /**
     * Utilities which know how to parse data from the devices.
     */
    private lateinit var parseUtilities: GattManagerParse

    /**
     * The manager which will store the devices details.
     */
    private lateinit var devices: SbDevicesManager

    /**
     * Listener which knows what to do when the MTU has been negotiated.
     */
    private lateinit var mtuNegotiationListener: GattMtuNegotiationListener

    private var isChangingToDfuMode = false

    /**
     * Will send the beat number through a command package. It will update the animations from the devices.
     *
     * @param beat The beat number.
     */
    @Deprecated(message = "Only for Pulse firmware older than 1.0.16")
    override fun sendDeprecatedSyncToAll(beat: Int) {
        // Nothing is sent when there is no listener or the metronome is stopped.
        listener?.let { l ->
            if (l.isMetronomePlaying()) {
                // Only initialized devices that report the sync-animation feature receive the
                // beat.
                getInitializedDevices()
                    .asSequence()
                    .map { it.macAddress }
                    .filter {
                        devices.deviceSupportsFeature(
                            it,
                            SbDevicesManager.SB_BLE_FEATURE_SYNC_ANIMATION
                        )
                    }
                    .forEach {
                        val packagesBuilder: GattPackagesBuilderContract =
                            getPackagesBuilder(it)

                        val syncWithBeat = packagesBuilder.buildSyncWithBeat(beat)

                        sendPackageToDeviceIfFeatureIsSupported(
                            macAddress = it,
                            transactionId = 47,
                            data = syncWithBeat,
                        )
                    }
            }
        }
    }

    /**
    * Will send the beat number through a command package. It will update the animations from the devices.
    * Only Pulse devices other than the sender are updated.
    * @param beat The beat number.
    */
    @Deprecated(message = "Only for Pulse firmware older than 1.0.16")
    override fun sendDeprecatedSyncToAllExceptTheSender(beat: Int, macAddress: String) {
        listener?.let { l ->
            if (l.isMetronomePlaying()) {
                // Devices whose BLE device cannot be found have a null type, so they are skipped
                // like any non-Pulse device.
                getInitializedDevices()
                    .asSequence()
                    .filter { it.macAddress != macAddress }
                    .forEach { device ->
                        if (getBleDevice(device.macAddress)?.sbDeviceType() == SbDeviceType.PULSE_DEVICE) {
                            val packagesBuilder = getPackagesBuilder(device.macAddress)
                            val syncWithBeat = packagesBuilder.buildSyncWithBeat(beat)

                            sendPackageToDeviceIfFeatureIsSupported(
                                macAddress = device.macAddress,
                                transactionId = 47,
                                data = syncWithBeat,
                            )
                        }
                    }
            }
        }
    }

    /**
     * Will send the read write command with the discreet mode value.
     *
     * @param macAddress       The address of the meracas where to do the update.
     * @param discreetModeOn True for ON, false for OFF.
     */
    override fun sendDiscreetMode(macAddress: String, discreetModeOn: Boolean) {
        getPackagesBuilder(macAddress)
            .buildDiscreetModeValue(discreetModeOn)
            .let { command ->
                sendSettingsPackageToDevice(macAddress, command)
            }

        // The visual flag is always the inverse of discreet mode. It is set locally right after
        // the command is handed off.
        getDevice(macAddress)?.isVisualEnabled = !discreetModeOn

        listener?.onDevicesUpdate()
    }

    override fun sendEnergyStateActionData(
        macAddress: String?,
        sbEnergyStateAction: SbEnergyStateAction
    ) {
        // A null address sends nothing.
        macAddress?.let {
            sendPackageToDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 242,
                data = getPackagesBuilder(macAddress).buildSystemOperationsData(
                    SbSystemOperations.SB_SYSTEM_OPERATION_ENERGY_STATE_CHANGE,
                    sbEnergyStateAction
                )
            )
        }
    }

    /**
     * Will send the needed commands to the device in order to restart in DFU mode.
     *
     * @param macAddress The address of the meracas.
     */
    override fun sendEnterDfuModeData(macAddress: String) {
        // The flag is set and the address is recorded as intentionally disconnected before
        // anything is written, because the device is expected to drop the link once it restarts in
        // DFU mode.
        isChangingToDfuMode = true
        devices.intentionallyDisconnected.add(macAddress)
        // Queued work is cleared first, so the bootloader command is not sent behind packets that
        // were already waiting.
        getBleManager()?.clearQueue()
        // One check picks both the payload and the transaction id. With the feature, the
        // system-operation bootloader command goes out with 242. Without it, mode change 5 goes
        // out with 223.
        val supportsSystemColor =
            devices.deviceSupportsFeature(
                macAddress,
                242
            )
        val enterBootloaderData =
            if (supportsSystemColor) {
                getPackagesBuilder(macAddress).buildSystemOperationsData(
                    SbSystemOperations.SB_SYSTEM_OPERATION_ENTER_BOOTLOADER
                )
            } else {
                getPackagesBuilder(macAddress).buildModeChange(5)
            }
        val mode = if (!supportsSystemColor) {
            223
        } else {
            242
        }
        // The write listener gets the same payload and flag, so it can act on the result of this
        // specific write.
        sendPackageToDevice(
            macAddress = macAddress,
            transactionId = mode,
            data = enterBootloaderData,
            bleWriteListener =
            GattEnterBootloaderWriteListener(
                this,
                macAddress,
                enterBootloaderData,
                supportsSystemColor
            )
        )
    }

    /**
     * After the Core (just after device) is configured to be unlocked for the first time this method is called.
     * It sends all the needed default configurations to the core.
     *
     * @param macAddress the GATT device to be configured.
     */
    override fun sendFirstConnectionDefaults(macAddress: String?) {
        macAddress?.let {
            // No address, or no known device, means nothing is sent. The device must be both a
            // CoreDevice and a PersistableDevice, or the casts below throw.
            getDevice(macAddress)?.let {

                // Accents
                val metronomeSettings = SbMetronomeSettings()

                (it as CoreDevice).colorAccent1 = metronomeSettings.colorAccent1
                // The cast above makes it a CoreDevice for the remaining assignments.
                it.colorAccent2 = metronomeSettings.colorAccent2
                it.colorAccent3 = metronomeSettings.colorAccent3
                it.hapticEffectAccent1 = metronomeSettings.hapticEffectAccent1
                it.hapticEffectAccent2 = metronomeSettings.hapticEffectAccent2
                it.hapticEffectAccent3 = metronomeSettings.hapticEffectAccent3

                // The new accents are persisted before any settings are sent to the device.
                parseUtilities.saveDeviceLocally(it as PersistableDevice)

                // The accent defaults go out first, then the system settings, then the LED reset.
                sendMetronomeSettings(macAddress, metronomeSettings)

                // System defaults
                val context = getContext()
                // Without a context the clock falls back to 12-hour.
                val is24Hour = context?.let { DateFormat.is24HourFormat(it) } ?: false
                val defaultSettings = SbDeviceSettingsData()
                // clockDisplay is always assigned here, so its copy into the device below always
                // applies.
                defaultSettings.clockDisplay = if (is24Hour) {
                    SbClockDisplay.twentyFourHours
                } else {
                    SbClockDisplay.twelveHours
                }

                // Devices that cannot change language get SbLanguage.undefined rather than the
                // locale's language.
                if (it.supportsLanguageChange) {
                    defaultSettings.language = SbLanguage.valueForCurrentLocale
                } else {
                    defaultSettings.language = SbLanguage.undefined
                }

                // Only non-null defaults are copied into the device. A null default keeps the
                // device's current value.
                defaultSettings.wristPlacement?.let { wristPlacementLocal ->
                    it.wristPlacement = wristPlacementLocal
                }
                defaultSettings.notificationControl?.let { notificationControlLocal ->
                    it.notificationControl = notificationControlLocal
                }
                defaultSettings.clockDisplay?.let { clockDisplay ->
                    it.clockDisplay = clockDisplay
                }
                defaultSettings.raiseToWake?.let { raiseToWakeLocal ->
                    it.raiseToWake = raiseToWakeLocal
                }
                defaultSettings.extendedSleepTimeOut?.let { extendedSleepTimeOutLocal ->
                    it.extendedSleepTimeOut = extendedSleepTimeOutLocal
                }
                defaultSettings.metronomeExtendedSleepTimeout?.let { metronomeExtendedSleepTimeoutLocal ->
                    it.metronomeExtendedSleepTimeout = metronomeExtendedSleepTimeoutLocal
                }
                defaultSettings.notificationFlash?.let { notificationFlash ->
                    it.notificationFlash = notificationFlash
                }
                defaultSettings.metronomeNoSleep?.let { metronomeNoSleep ->
                    it.metronomeNoSleep = metronomeNoSleep
                }

                // The device fields are updated first, so the local state matches what is sent.
                sendSettingsData(macAddress, defaultSettings)

                // reset LED color to legacy default
                sendRgbwColor(
                    macAddress,
                    40,
                    metronomeSettings.colorAccent1
                )
            }
        }
    }

    /**
     * Will send the command to unlock the first use restriction of the selected Core.
     *
     * @param macAddress The address of the Core.
     */
    override fun sendFirstUseUnlockData(macAddress: String?) {
        // A null address sends nothing.
        macAddress?.let {
            sendPackageToDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 242,
                data = getPackagesBuilder(macAddress).buildSystemOperationsData(
                    SbSystemOperations.SB_SYSTEM_OPERATION_FIRST_USE_UNLOCK
                )
            )
        }
    }

    /**
     * Will be used to send a haptic effect preview.
     *
     * @param macAddress The address of the device.
     * @param waveformID The waveform ID to send.
     */
    override fun sendHapticEffectPreview(macAddress: String, waveformID: SbHapticEffect) {
        val transactionId = 7
        getPackagesBuilder(macAddress).let {
            // No LED value is passed, so only the waveform is previewed.
            val data = it.buildLedAndHapticEffectPreview(null, waveformID, 0)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, transactionId, data)
        }
    }

    override fun sendHapticEffectsAndPreview(
        macAddress: String,
        hapticEffects: IntArray,
        selectedAccentIndex: Int
    ) {
        // Read once, before the device is touched. The preview below is only played while the
        // metronome is stopped, and a null listener counts as stopped.
        val isMetronomePlaying: Boolean = listener?.isMetronomePlaying() ?: false

        getDevice(macAddress)?.run {
            // hapticEffects must hold at least three entries, or this throws. The accents are
            // assigned before SbMetronomeSettings is built from this device.
            hapticEffectAccent1 = hapticEffects[0]
            hapticEffectAccent2 = hapticEffects[1]
            hapticEffectAccent3 = hapticEffects[2]

            if (devices.deviceSupportsFeature(
                    macAddress,
                    247
                )
            ) {
                sendMetronomeSettings(
                    macAddress,
                    SbMetronomeSettings(
                        this,
                        this@GattManager.listener?.onCountInNumBarsAsked()
                    )
                )
            } else {
                val waveForms =
                    getPackagesBuilder(macAddress).buildWaveformsValues(hapticEffects)
                sendPackageToDeviceIfFeatureIsSupported(
                    macAddress,
                    7,
                    waveForms
                )
            }
            // While the metronome plays, the new effects are stored and sent but not previewed.
            if (!isMetronomePlaying) {
                val playWaveForms =
                    getPackagesBuilder(macAddress).buildPlayWaveform(
                        hapticEffects,
                        selectedAccentIndex
                    )
                sendPackageToDeviceIfFeatureIsSupported(
                    macAddress,
                    7,
                    playWaveForms
                )
            }
        } ?: SbLog.logw(
            TAG,
            "Can't send the haptic effect to a null device: $macAddress"
        )
    }

    /**
     * Will be used to send the legacy negotiated haptic effects.
     *
     * @param macAddress          The address of the device.
     * @param hapticEffectIndexes The effects for each accent.
     */
    override fun sendHapticEffectsLegacy(macAddress: String, hapticEffectIndexes: IntArray) {
        // Only the first three effects are used. Extra entries are ignored, and fewer than three
        // throws.
        val effectsNumber = 3

        val newEffects = IntArray(effectsNumber)

        for (i in 0 until effectsNumber) {
            newEffects[i] = hapticEffectIndexes[i]
        }

        // Send bt packets.
        getPackagesBuilder(macAddress).let {
            val waveForms: ByteArray = it.buildWaveformsValues(newEffects)
            sendPackageToDeviceIfFeatureIsSupported(
                macAddress,
                7,
                waveForms
            )
        }
    }

    /**
     * Will send a sequence of data needed for initialization.
     *
     * @param device A Meracas.
     */
    override fun sendInitPackages(device: SbDevice) {
        val hapticEffects = intArrayOf(
            device.hapticEffectAccent1,
            device.hapticEffectAccent2,
            device.hapticEffectAccent3
        )
        val macAddress = device.macAddress
        val sbDeviceType: SbDeviceType? = getBleDevice(macAddress)?.sbDeviceType()
        when (sbDeviceType) {
            // The rhythm configuration is sent only when the listener supplies a rhythm. The
            // remaining Pulse packages are always sent.
            SbDeviceType.PULSE_DEVICE -> {
                val rhythm = listener?.onRhythmAsked()
                rhythm?.let {
                    sendMetronomeConfiguration(
                        macAddress,
                        SbMetronomeData(it),
                        15,
                    )
                }
                sendModeChange(macAddress, 1)
                sendTappingColor(macAddress)
                sendTapFeedbackData(macAddress)
                sendRetainMetronomeSettings(macAddress, true)
                sendLedFollowSetting(macAddress)
                sendTapInsteadBpmTapTempo(device as VersionableDevice, macAddress)
            }
            SbDeviceType.CORE_DEVICE, SbDeviceType.PULSE_EVO_DEVICE, SbDeviceType.RHYTHM_DEVICE -> {
                BaseBluetoothManager.broadcastDebugToast("Start negoc. MTU \uD83C\uDFC3\u200D")

                // MTU negotiation is started before the time setting and the installation id read
                // are queued.
                GattMtuUtils.negotiateCoreMtu(getBleManager(), macAddress, mtuNegotiationListener)

                sendTimeSettingData(macAddress)
                readUserInstallationId(macAddress)
            }
            // Unknown devices still get the generic packages below; only the type-specific ones
            // are skipped.
            SbDeviceType.UNKNOWN_DEVICE ->
                SbLog.logw(TAG, "Can't send init packages to UNKNOWN_DEVICE")
            else -> Unit
        }
        // Devices that cannot answer read requests get their stored values pushed. All others are
        // read back from the device instead.
        if (!device.supportsReadRequests) {
            // Passing the inverse of isVisualEnabled leaves that flag unchanged after
            // sendDiscreetMode, which also notifies the listener.
            sendDiscreetMode(macAddress, !device.isVisualEnabled)
            sendHapticEffectsLegacy(macAddress, hapticEffects)
            sendAccentColor(macAddress, 0, device.colorAccent1, true)
            sendAccentColor(macAddress, 1, device.colorAccent2, true)
            sendAccentColor(macAddress, 2, device.colorAccent3, true)
        } else {
            readAllSettingsDataFromDevice(device)
        }
        // Interaction light state
        if (device.supportsInteractionLightsSwitch) {
            // The interaction light state is only requested from devices that support the switch.
            // The reply arrives asynchronously.
            sendReadRequestWithBLEIdentifier(
                macAddress,
                25,
            )
        }
        // setting RGBW default idle color
        val color = SbDeviceColor(0, 0, 0, 2)
        // The identifier depends on the hardware revision, so the same idle color is addressed
        // differently per revision.
        val statusColorIdentifier =
            ColorUtilities.getStatusColorIdentifier(device.hardwareRevision)
        sendRgbwColor(macAddress, statusColorIdentifier, color)

        // Called last, after every init package for this device has been handed off.
        onDeviceInitPackagesSent(device)
    }

    /**
     * Will send the interaction lights status value (on/off) to the given Core.
     *
     * @param macAddress             The Core address.
     * @param interactionLightsStatus The interactionLightsStatus value.
     */
    override fun sendInteractionLightsChange(macAddress: String, interactionLightsStatus: Int) {
        getPackagesBuilder(macAddress)
            .buildInteractionLightsData(interactionLightsStatus)
            .let {
                sendSettingsPackageToDevice(macAddress, it)
            }
    }

    override fun sendInteractionLock(
        macAddress: String,
        isTapLocked: Boolean,
        isWheelLocked: Boolean
    ) {
        Log.d("MC_", "sending interaction lock...")
        // The packet is sent before the local lock state is updated, and even if the device is
        // unknown locally.
        sendPackageToDeviceIfFeatureIsSupported(macAddress,
            240,
            getPackagesBuilder(macAddress)
                .buildUIAccess(isTapLocked, isWheelLocked)
        )
        getDevice(macAddress)?.run {
            // Each lock field is written only when it differs from the requested value.
            if (this.isTapLocked != isTapLocked) {
                this.isTapLocked = isTapLocked
            }
            if (this.isWheelLocked != isWheelLocked) {
                this.isWheelLocked = isWheelLocked
            }
        }
    }

    override fun sendLedAndHapticsPreviewIdentifier(macAddress: String) {
        // No command is sent for this preview.
    }

    /**
     * Will enable the LED follow setting on the device.
     *
     * @param macAddress Device's address.
     */
    override fun sendLedFollowSetting(macAddress: String) {
        getPackagesBuilder(macAddress)
            .buildLedFollowSetting(true)
            .let {
                sendSettingsPackageToDevice(macAddress, it)
            }
    }

    /**
     * Will send the command through the ble.
     *
     * @param commandByte The byte which will be sent.
     */
    override fun sendMediaControlCommandToAll(commandByte: Byte) {
        // Devices without the media feature are skipped silently.
        getInitializedDevices()
            .asSequence()
            .filter { devices.deviceSupportsFeature(it.macAddress, SbDevicesManager.SB_BLE_FEATURE_SPOTIFY) }
            .forEach {
                sendCommandData(it.macAddress, byteArrayOf(commandByte), 259)
            }
    }

    /**
     * Will send the media notification data to the devices.
     *
     * @param mediaNotificationData The data which will be sent.
     */
    override fun sendMediaNotificationToAll(mediaNotificationData: ProtoMediaInfo) {

        // The payload is encoded once, and the same multipacket is sent to every supporting
        // device.
        val multipacket = SbMultipacket(mediaNotificationData.encode(), (-54).toByte())
        getInitializedDevices()
            .asSequence()
            .filter { devices.deviceSupportsFeature(it.macAddress, SbDevicesManager.SB_BLE_FEATURE_SPOTIFY) }
            .forEach {
                sendMultipacketData(it.macAddress, multipacket, 259)
            }
    }

    /**
     * Will send the command through the ble.
     *
     * @param volumeLevel the percentage level of the volume
     */
    override fun sendMediaVolumeCommandToAll(volumeLevel: Int) {
        getInitializedDevices()
            .asSequence()
            .filter { devices.deviceSupportsFeature(it.macAddress, SbDevicesManager.SB_BLE_FEATURE_SPOTIFY) }
            .forEach {
                // The volume payload is rebuilt for each device from the same level.
                sendCommandData(it.macAddress, GattCorePackagesBuilder.buildMediaVolumeData(volumeLevel), 259)
            }
    }

}
