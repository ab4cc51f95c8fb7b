package com.fendebex.bluetooth.gatt

import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener

/**
 * Sends settings, sync and debug commands to connected devices over GATT. It keeps per-device
 * accent colors and picks packet builders by device type.
 */
class GattManager : BaseBluetoothManager(), GattManagerContract, OpenGattManagerApi, BaseBluetoothManager.BleScanner, LoadDeviceListener, UpdateStableSyncStateListener {
    /**
     * Set only by START_DEBUG_DFU in this class.
     */
    private var isChangingToDfuMode = false
    private var listener: GattManagerListener? = null
    private val devices = SbDevicesManager()
    /**
     * Maps a MAC address to the display colors of its three accents, indexed 0..2. Insertion order
     * matters; see the tick color check in sendAccentColor.
     */
    private val colorMap = LinkedHashMap<String, IntArray>()

    override fun sendAccentColor(macAddress: String, accent: Int, color: SbDeviceColor, send: Boolean) {
        // Accents are indices 0..2, matching the three colorAccent fields and the three slots per
        // colorMap entry. Anything else returns before any state changes.
        if (accent < 0 || accent >= 3 ) {
            SbLog.loge(TAG, "Invalid accent can't be send out to device: $accent")
            return
        }

        val device = getDevice(macAddress)
        when (accent) {
            0 -> device?.colorAccent1 = color
            1 -> device?.colorAccent2 = color
            2 -> device?.colorAccent3 = color
        }

        // Listeners hear about the change only when a cached device was actually updated.
        if (device != null) listener?.onDevicesUpdate()

        if (send) {
            // With no listener, the metronome is treated as not playing.
            val isAudioPlaying = listener?.isMetronomePlaying() ?: false

            when (device?.sbDeviceType()) {
                SbDeviceType.DEVICE_TYPE_2020_COLORS -> {
                    sendSettingsPackageToDevice(macAddress, getPackagesBuilder(macAddress).buildPulseAccentRgbwColor(accent, color, isAudioPlaying))
                }
                SbDeviceType.DEVICE_TYPE_2019_TRAVEL,
                SbDeviceType.DEVICE_TYPE_2018,
                SbDeviceType.DEVICE_TYPE_2018_CRUZ -> {
                    sendMetronomeSettings(macAddress, SbMetronomeSettings(device))
                    // While audio plays, only the metronome settings are sent and the separate
                    // color write is skipped.
                    if (!isAudioPlaying) {
                        sendRgbwColor(macAddress, 41, color)
                    }
                }
                // Nothing is sent for these types, but colorMap and the tick color are still
                // updated below.
                SbDeviceType.DEVICE_TYPE_UNKNOWN, null -> SbLog.logw(TAG, "Can't send color to null or UNKNOWN device")
            }
        }

        // A MAC seen for the first time gets three zero slots, and then only the given accent is
        // filled. This runs even when the device is unknown or send is false.
        colorMap[macAddress]?.also {
            it[accent] = color.displayColorInt
        } ?: run {
            colorMap[macAddress] = intArrayOf(0, 0, 0)
            colorMap[macAddress]?.set(accent, color.displayColorInt)
        }

        // The map keeps insertion order, so the first key is the first device ever given a color.
        // Only that device's accent changes reach onTickColorChanged. The map can't be empty here,
        // because an entry for macAddress was just written.
        colorMap.keys.first().apply {
            if (this == macAddress) {
                listener?.onTickColorChanged(accent, color.displayColorInt)
            }
        }
    }

    override fun sendAlarmSettingChange(macAddress: String) {
        // The device must exist and be a CoreDevice, because the cast throws otherwise.
        // sendClockDisplayFormat checks the type instead.
        val device = getDevice(macAddress) as CoreDevice
        val data = SbDeviceSettingsData(device)
        sendSettingsData(macAddress, data)
    }

    fun sendAnalyticsReadRequest(macAddress: String) {
    }

    override fun sendAppDockConfiguration(macAddress: String, array: ByteArray) {
        SbLog.log(TAG, "📲 Writting App dock configuration")
        // The log line is written whether or not the feature is supported.
        if (devices.deviceSupportsFeature(macAddress, 260)) {
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 260, array)
        }
    }

    override fun sendChargingLightChange(macAddress: String) {
        val device = getDevice(macAddress) as CoreDevice
        val data = SbDeviceSettingsData(device)
        sendSettingsData(macAddress, data)
    }

    /**
     * send classic sync data out to device via GATT
     */
    override fun sendClassicSyncMessage(macAddress: String, phoneTimeStamp: Float, beatTime: Double) {
        (devices.newSync[macAddress] as? ClassicSyncDevice)?.apply {
            // A skew of exactly 0 sends nothing.
            val skew = sync.calculateSkew(phoneTimeStamp, macAddress, this@GattManager)

            if (skew == 0f) return

            val packages = getPackagesBuilder(macAddress).buildIEEE754DataWithFloat(skew)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 95, packages)
        }
    }

    /**
     * send synchronisation request through GATT, only available for devices that support new SYNC
     */
    override fun sendClassicSyncMessageToAll() {
        // One timestamp is shared by all devices and is set before any request goes out.
        ClassicSyncManager.oldTime = System.currentTimeMillis()

        devices.getAllNewSyncDevices().forEach {
            // A null entry in the new-sync list throws here.
            when (getBleDevice(it!!.macAddress)?.sbDeviceType()) {
                SbDeviceType.DEVICE_TYPE_2020_COLORS -> {
                    (devices.newSync[it.macAddress] as? ClassicSyncDevice)?.apply {
                        // Stamped immediately before this device's request is queued, so each
                        // device gets its own send time.
                        sync.timeOfSendMs = System.currentTimeMillis()
                    }
                    sendPackageToDeviceIfFeatureIsSupported(it.macAddress, 47, getPackagesBuilder(it.macAddress).buildSynchronisationRequestWithTimeStamp())
                }
                SbDeviceType.DEVICE_TYPE_UNKNOWN -> SbLog.logw(TAG, "Trying to sendClassicSyncMessageToAll to an UNKNOWN_DEVICE")
                else -> Unit
            }
        }
    }

    override fun sendClockDisplayFormat(macAddress: String, isClockFormat24Hours: Boolean) {
        val device = getDevice(macAddress)
        if (device is CoreDevice) {
            // The cached device is changed first, because the settings package is built from it.
            device.clockDisplay = if (isClockFormat24Hours) {
                SbClockDisplay.twentyFourHours
            } else {
                SbClockDisplay.twelveHours
            }
            val data = SbDeviceSettingsData(device)
            sendSettingsData(macAddress, data)
        }
    }

    override fun sendColorReadRequestWithColorID(macAddress: String, colorId: Int) {
        if (devices.deviceSupportsFeature(macAddress, 239)) {
            val packages = getPackagesBuilder(macAddress).buildReadRequestDataWithColorIdentifier(colorId)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 239, packages)
        }
    }

    override fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType) {
        when (sbBleDebugType) {
            SbBleDebugType.SET_TIME ->
                sendTimeSettingData(macAddress)

            SbBleDebugType.WRITE_METRONOME_SYNC ->
                sendFendebexSyncBeatTime(macAddress)

            SbBleDebugType.NEXT_BUTTON_SHORT_PRESS, SbBleDebugType.NEXT_BUTTON_LONG_PRESS,
            SbBleDebugType.BACK_BUTTON_SHORT_PRESS, SbBleDebugType.BACK_BUTTON_LONG_PRESS,
            SbBleDebugType.TURN_SCREEN_OFF, SbBleDebugType.TURN_SCREEN_ON,
            SbBleDebugType.ENTER_SLEEP, SbBleDebugType.POWER_OFF,
            SbBleDebugType.CONNECTION_AWARENESS_SET_TO_1, SbBleDebugType.CONNECTION_AWARENESS_SET_TO_2 -> Unit

            SbBleDebugType.CAPACITIVE_TOUCH_LONG -> TODO()
            SbBleDebugType.CAPACITIVE_TOUCH_SINGLE -> TODO()
            SbBleDebugType.NAVIGATE_UI_TO_PAGE -> TODO()
            SbBleDebugType.PREVIEW_HAPTIC -> TODO()
            SbBleDebugType.WRITE_USER_ID -> TODO()
            SbBleDebugType.PREVIEW_COLOR -> TODO()
            SbBleDebugType.READ_CLOCK -> TODO()
            SbBleDebugType.READ_BEAT_TIME -> TODO()

            SbBleDebugType.READ_CURRENT_UI_PAGE_ID -> readUiNavigationIdentifier()

            SbBleDebugType.SEND_PLAY ->
                sendPlayState(macAddress)

            SbBleDebugType.SEND_PAUSE ->
                sendPauseState(macAddress)

            SbBleDebugType.READ_RAISE_TO_WAKE, SbBleDebugType.READ_WRIST_PLACEMENT -> {
                readDeviceSettings(macAddress)
            }

            SbBleDebugType.SET_METRONOME_SETTINGS_TO_PARAM_1 -> devices.getDevice(macAddress)?.also {
                val metronomeSettings = SbMetronomeSettings(it, SbDeviceColor(0xff69b400.toInt()), SbDeviceColor(0xcccc00), SbDeviceColor(0xffa50000.toInt()))
                sendMetronomeSettings(macAddress, metronomeSettings)
            }

            SbBleDebugType.SET_METRONOME_SETTINGS_TO_PARAM_2 -> devices.getDevice(macAddress)?.also {
                val metronomeSettings = SbMetronomeSettings(it, 1, SbDeviceModality.HAPTIC)
                sendMetronomeSettings(macAddress, metronomeSettings)
            }

            SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_VISUAL ->
                sendModality(macAddress, SbDeviceModality.VISUAL)

            SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_HAPTIC ->
                sendModality(macAddress, SbDeviceModality.HAPTIC)

            SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_VISUAL_AND_HAPTIC ->
                sendModality(macAddress, SbDeviceModality.FULL_OUTPUT)

            SbBleDebugType.READ_METRONOME_CONFIGURATION ->
                readMetronomeConfiguration(macAddress)

            SbBleDebugType.SET_ADVERT_COLOR_TO_PURPLE -> {
                val color = SbDeviceColor(0xFF.toByte(), 0, 0xFF.toByte(), 0)
                sendRgbwColor(macAddress, 40, color)
            }

            SbBleDebugType.SET_ADVERT_COLOR_TO_WHITE -> {
                val color = SbDeviceColor(0, 0, 0, 0xFF.toByte())
                sendRgbwColor(macAddress, 40, color)
            }

            SbBleDebugType.FACTORY_RESET -> sendSystemOperationData(macAddress, SbSystemOperations.SB_SYSTEM_OPERATION_FACTORY_RESET)
            SbBleDebugType.ENTER_BOOTLOADER -> sendSystemOperationData(macAddress, SbSystemOperations.SB_SYSTEM_OPERATION_ENTER_BOOTLOADER)

            SbBleDebugType.MOTOR_CALIBRATION -> sendPackageToDeviceIfFeatureIsSupported(macAddress, 255, getPackagesBuilder(macAddress).buildDebugMessage(1))
            SbBleDebugType.CAP_SENSE_CALIBRATION -> sendPackageToDeviceIfFeatureIsSupported(macAddress, 255, getPackagesBuilder(macAddress).buildDebugMessage(2))
            SbBleDebugType.UNLOCK_DEVICE -> sendSystemOperationData(macAddress, SbSystemOperations.SB_SYSTEM_OPERATION_FIRST_USE_UNLOCK)
            SbBleDebugType.READ_ANALYTICS -> sendAnalyticsReadRequest(macAddress)

            SbBleDebugType.READ_BATTERY_LEVEL ->
                readBatteryLevel(macAddress)

            SbBleDebugType.READ_CHARGER_STATE ->
                readChargerState(macAddress)

            SbBleDebugType.START_DEBUG_DFU -> {
                SbLog.log(TAG, "Sending SB_SYSTEM_OPERATION_ENTER_BOOTLOADER")
                sendSystemOperationData(macAddress, SbSystemOperations.SB_SYSTEM_OPERATION_ENTER_BOOTLOADER)
                // The flag is set and the address marked as intentionally disconnected right after
                // the bootloader command is sent.
                isChangingToDfuMode = true
                devices.intentionallyDisconnected.add(macAddress)
            }

            SbBleDebugType.SEND_TEST_TUNER_PROFILE -> sendTunerProfileTest(macAddress)
            SbBleDebugType.SEND_TEST_NOTIFICATION -> sendPushNotificationTest(macAddress)

            else ->
                SbLog.loge(TAG, "Trying to debug unknown command: $sbBleDebugType")
        }
    }

    override fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType, color: SbDeviceColor) {
        when (sbBleDebugType) {
            SbBleDebugType.PREVIEW_COLOR ->
                sendRgbwColor(macAddress, 41, color)

            else -> Unit
        }
    }

    override fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType, value: String) {
        when (sbBleDebugType) {
            SbBleDebugType.SELECT_LANGUAGE -> {
                val device = getDevice(macAddress)
                if (device is CoreDevice) {
                    // The value must be a decimal integer, or toInt throws NumberFormatException.
                    // It is used as a language list position.
                    device.language = SbLanguage.getValueForPosition(value.toInt())
                    val deviceSettingsData = SbDeviceSettingsData(device)
                    sendSettingsData(macAddress, deviceSettingsData)
                }
            }

            SbBleDebugType.WRITE_USER_ID ->
                TODO()

            SbBleDebugType.SET_COUNT_IN_VALUE -> devices.getDevice(macAddress)?.also {
                // Same rule: the value must parse as an integer, here the count-in passed to the
                // metronome settings.
                val metronomeSettings = SbMetronomeSettings(it, value.toInt(), SbDeviceModality.HAPTIC)
                sendMetronomeSettings(macAddress, metronomeSettings)
            }

            SbBleDebugType.WRITE_METRONOME_SYNC ->
                sendFendebexSyncBeatTime(macAddress)

            SbBleDebugType.SET_TIME ->
                sendTimeSettingData(macAddress)

            SbBleDebugType.NAME_CHANGE ->
                sendName(macAddress, value)

            else -> Unit
        }
    }

    override fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType, isChecked: Boolean) {
        when (sbBleDebugType) {
            SbBleDebugType.DEVICE_LIGHT_ON_OFF -> getDevice(macAddress)?.also {
                // The visual flag is written before metronomeModality is read and sent.
                it.isVisualEnabled = isChecked
                sendModality(macAddress, it.metronomeModality)
            }

            // Checked selects haptic-only output; unchecked selects full output.
            SbBleDebugType.DEVICE_MASTER_MODE ->
                if (isChecked) {
                    sendModality(macAddress, SbDeviceModality.HAPTIC)
                } else {
                    sendModality(macAddress, SbDeviceModality.FULL_OUTPUT)
                }

            SbBleDebugType.DEVICE_METRONOME_ON_OFF ->
                sendModality(macAddress, SbDeviceModality.VISUAL)

            SbBleDebugType.SYSTEM_OPERATION_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.SystemOperation.notify, isChecked)

            SbBleDebugType.CHARGER_STATE_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.ChargerState.notify, isChecked)

            SbBleDebugType.UI_NAVIGATION_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.UiNavigation.notify, isChecked)

            SbBleDebugType.PLAY_PAUSE_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.MetronomeService.PlayPause.notify, isChecked)

            SbBleDebugType.SYNC_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.MetronomeService.Sync.notify, isChecked)

            SbBleDebugType.ERROR_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.Error.notify, isChecked)

            SbBleDebugType.RAW_USER_INTERACTION_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.RawUserInteraction.notify, isChecked)

            SbBleDebugType.BATTERY_LEVEL_NOTIFY ->
                enableOrDisableSingleNotification(macAddress, SbDeviceCommonProfile.BatteryService.Level.notify, isChecked)

            SbBleDebugType.WRIST_PLACEMENT ->
                sendWristPlacement(macAddress, isChecked)

            SbBleDebugType.DEVICE_METRONOME_PRACTICE_TRACKING ->
                if (getDevice(macAddress) != null) {
                    sendPracticeTrackingLightsData(macAddress, isChecked)
                }

            SbBleDebugType.CLOCK_FORMAT ->
                sendClockDisplayFormat(macAddress, isChecked)

            SbBleDebugType.RAISE_TO_WAKE ->
                sendRaiseToWake(macAddress, isChecked)

            SbBleDebugType.STEP_COUNTER ->
                sendStepCounterData(macAddress, isChecked)

            SbBleDebugType.ALARM_SETTING ->
                sendAlarmSettingChange(macAddress)

            // The second also runs even when no device is found. sendChargingLightChange then
            // casts to CoreDevice as well.
            SbBleDebugType.CHARGING_LIGHT ->
                devices.getDevice(macAddress)?.also {
                    (it as CoreDevice).chargeLED = if (isChecked) SbDeviceControl.on else SbDeviceControl.off
                }.also {
                    sendChargingLightChange(macAddress)
                }

            SbBleDebugType.VOLUME_ALARM ->
                sendVolumeAlarmData(macAddress, isChecked)

            SbBleDebugType.NOTIFICATION_CONTROL ->
                sendNotificationControl(macAddress, isChecked)

            else ->
                SbLog.logw(TAG, "Unknown debug type: $sbBleDebugType")
        }
    }
}
