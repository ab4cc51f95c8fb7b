package com.fendebex.bluetooth.gatt

import android.content.Context
import android.util.Log
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BleNotify
import com.cyritro.sweetblue.BondListener
import com.cyritro.sweetblue.DeviceConnectListener
import com.cyritro.sweetblue.DeviceStateListener
import com.cyritro.sweetblue.DiscoveryListener
import com.cyritro.sweetblue.NotificationListener
import com.cyritro.sweetblue.ReadWriteListener
import com.cyritro.sweetblue.defaults.DefaultDeviceReconnectFilter
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.constants.CoreUxModeConstants
import com.fendebex.bluetooth.gatt.contracts.ConnectedDevicesListener
import com.fendebex.bluetooth.gatt.contracts.GattFramerListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.framers.GattPulseFramer
import com.fendebex.bluetooth.gatt.pojos.step_counter.StepCounterCommand
import com.fendebex.bluetooth.gatt.utils.add
import com.fendebex.bluetooth.gatt.utils.remove
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.byteArrayOfInts
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.VersionableDevice
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.utilities.ColorUtilities
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener
import java.util.UUID

public class GattManager(
    appContext: Context
) : BaseBluetoothManager(appContext), GattManagerContract, OpenGattManagerApi, BaseBluetoothManager.BleScanner, LoadDeviceListener,
    UpdateStableSyncStateListener {

    internal var listener: GattManagerListener? = null

    internal var connectedDevicesBatteryPercentageListener: ConnectedDevicesListener? = null

    internal var isChangingToDfuMode = false

    private val devices: SbDevicesManager = SbDevicesManager(appContext, this)

    private val gattPulseFramer: GattPulseFramer = GattPulseFramer(appContext, devices)

    private val gattCoreFramer: GattCoreFramer = GattCoreFramer(appContext, devices)

    override lateinit var pulseNotifications: Array<BleNotify>
    override var coreNotifications: Array<BleNotify> = arrayOf(
            CoreProfile.MetronomeService.CurrentBpm.notify,
            CoreProfile.MetronomeService.CurrentBar.notify,
            CoreProfile.MetronomeService.PlayPause.notify,
            CoreProfile.MetronomeService.CurrentSubdivision.notify,
            CoreProfile.MetronomeService.Selection.notify,
            CoreProfile.MetronomeService.Presets.notify,
            CoreProfile.MetronomeService.Hardware.notify,
            CoreProfile.MetronomeService.SauSetting.notify,
            CoreProfile.MetronomeService.TimeSignature.notify,
            CoreProfile.MetronomeService.Modality.notify,
            CoreProfile.MetronomeService.Configuration.notify,
    )
    override lateinit var listOfScanUuids: List<UUID>

    private var discoveryListener: DiscoveryListener? = null
    private var deviceConnectListener: DeviceConnectListener? = null
    private var bondListener: BondListener? = null
    private var deviceReconnectFilter: DefaultDeviceReconnectFilter? = null
    private var deviceStateListener: DeviceStateListener? = null
    private var notificationListener: NotificationListener? = null
    private var readWriteListener: ReadWriteListener? = null

    // ================================================================================
    // APIs
    // ================================================================================

    override fun setBleListener(listener: GattManagerListener?) {
        this.listener = listener
        // With no listener, PlayPause and Configuration are taken out of coreNotifications; with a
        // listener they are put back. Only the results of the Configuration calls are assigned
        // back to the property.
        if (listener == null) {
            coreNotifications.remove(CoreProfile.MetronomeService.PlayPause.notify)
            coreNotifications = coreNotifications.remove(CoreProfile.MetronomeService.Configuration.notify)
        } else {
            coreNotifications.add(CoreProfile.MetronomeService.PlayPause.notify)
            coreNotifications = coreNotifications.add(CoreProfile.MetronomeService.Configuration.notify)
        }
        initScanCallback()
        listener?.onDevicesUpdate()
        // Each framer gets null when the listener does not also implement GattFramerListener.
        gattPulseFramer.bleListener = listener as? GattFramerListener
        gattCoreFramer.bleListener = listener as? GattFramerListener
    }

    override fun setDeviceReconnectFilter(deviceReconnectFilter: DefaultDeviceReconnectFilter?) {
        this.deviceReconnectFilter = deviceReconnectFilter
    }

    override fun setDeviceStateListener(deviceStateListener: DeviceStateListener?) {
        this.deviceStateListener = deviceStateListener
    }

    override fun setDiscoveryListener(discoveryListener: DiscoveryListener?) {
        this.discoveryListener = discoveryListener
    }

    override fun setDeviceConnectListener(deviceConnectListener: DeviceConnectListener?) {
        this.deviceConnectListener = deviceConnectListener
    }

    override fun setNotificationListener(notificationListener: NotificationListener?) {
        this.notificationListener = notificationListener
    }

    override fun setBondListener(bondListener: BondListener?) {
        this.bondListener = bondListener
    }

    override fun setReadWriteListener(readWriteListener: ReadWriteListener?) {
        this.readWriteListener = readWriteListener
    }

    override fun setConnectedDevicesListener(connectedDevicesListener: ConnectedDevicesListener?) {
        this.connectedDevicesBatteryPercentageListener = connectedDevicesListener
        // A new listener is called at once with the current connected devices, so it does not wait
        // for the next change.
        connectedDevicesListener?.onDevicesUpdate(getConnectedDevices())
    }

    override fun setDeviceCharging(macAddress: String, isCharging: Boolean) {
        val device = getDevice(macAddress)
        // Only an actual change in charging state is applied and reported, which keeps repeated
        // identical reports from triggering device-list updates.
        if (device != null && device.isCharging != isCharging) {
            device.isCharging = isCharging
            listener?.onDevicesUpdate()
        }
    }

    override fun setIsInUseByOwner(macAddress: String?, isInUseByOwner: Boolean) {
        if (macAddress != null) {
            getDevice(macAddress)?.isInUseByOwner = isInUseByOwner
        }
    }

    /**
     * A retry needs all of these: a mac, Bluetooth supported and on, no intentional disconnect
     * recorded for that mac, no DFU switch in progress, and the mac in the authorized list.
     */
    override fun shouldRetryConnection(macAddress: String?): Boolean {
        if (macAddress == null || !isBluetoothSupportedAndEnabled()) {
            return false
        }

        return if (devices.intentionallyDisconnected.contains(macAddress)) {
            false
        } else !isChangingToDfuMode && SharedPreferencesUtils.checkIfDeviceIsInAuthorizedList(context, macAddress)
    }

    /**
     * Every call with true pushes a wake lock and every call with false pops one, so callers must
     * keep them paired.
     */
    override fun setWakeLock(isPlaying: Boolean) {
        if (isPlaying) {
            bleManager?.pushWakeLock()
        } else {
            bleManager?.popWakeLock()
        }
    }

    override fun startConnectingToDevice(macAddress: String, reconnecting: Boolean) {
        // Scanning is stopped before the connection attempt starts.
        stopScanSbDevices()
        connect(macAddress, reconnecting)
    }

    override fun sendStepCounterData(macAddress: String, enabled: Boolean) {
        val coreDevice = getDevice(macAddress)
        if (coreDevice is CoreDevice) {
            // The field is set on the device before the settings snapshot is built, so the write
            // carries the new value along with every other current setting.
            coreDevice.stepCounter =
                if (enabled) SbDeviceControl.on else SbDeviceControl.off
            sendSettingsData(macAddress, SbDeviceSettingsData(coreDevice))
        }
    }

    override fun sendStepCounterRequestGetSessions(sbDevice: SbDevice) {
        val data = GattCorePackagesBuilder.buildStepCounterCommandData(StepCounterCommand.REQUEST_STEP_RECORDS)
        sendCommandData(sbDevice.macAddress, data, 261)
    }

    override fun sendStepCounterSyncSuccess(sbDevice: SbDevice) {
        val data = GattCorePackagesBuilder.buildStepCounterCommandData(StepCounterCommand.SUCCESS)
        sendCommandData(sbDevice.macAddress, data, 261)
    }

    override fun sendVolumeAlarmData(macAddress: String, isEnabled: Boolean) {
        val coreDevice = getDevice(macAddress)
        if (coreDevice is CoreDevice) {
            coreDevice.volumeAlarm =
                if (isEnabled) SbVolumeAlarm.on else SbVolumeAlarm.off
            sendSettingsData(macAddress, SbDeviceSettingsData(coreDevice))
        }
    }

    override fun sendWristPlacement(macAddress: String, isPlacementOnTheRight: Boolean) {
        val coreDevice = getDevice(macAddress)
        if (coreDevice is CoreDevice) {
            coreDevice.wristPlacement =
                if (isPlacementOnTheRight) SbWristPlacement.right else SbWristPlacement.left
            sendSettingsData(macAddress, SbDeviceSettingsData(coreDevice))
        }
    }

    override fun sendWearableNotificationSettingsFromUiCore(requestedMac: String, enabled: Boolean, uiCore: CoreDevice?) {
        // The write mac is the canonical form of the requested mac, else the single connected
        // Core, else the requested mac unchanged.
        val writeMac = devices.findCanonicalMacAddress(requestedMac)
            ?: devices.singleConnectedCoreMacAddress
            ?: requestedMac

        // Fall back to the requested device, then to the only fully connected Core
        val coreDevice = getDevice(writeMac) as? CoreDevice
            ?: getDevice(requestedMac) as? CoreDevice
            ?: getConnectedDevices().values
                .filterIsInstance<CoreDevice>()
                .filter { it.connectionState == 4 }
                .singleOrNull()

        if (coreDevice == null) {
            SbLog.loge(TAG, "SbNotifSync FAIL no CoreDevice requested=$requestedMac writeMac=$writeMac connectedMacs=${getConnectedDevices().keys}")
            return
        }

        // Writes go to the resolved device's own mac, which may differ from both requestedMac and
        // writeMac.
        val macAddress = coreDevice.macAddress
        // With uiCore, all four notification fields are copied from it and enabled is ignored.
        // Without it, only notificationControl changes.
        if (uiCore != null) {
            coreDevice.notificationControl = uiCore.notificationControl
            coreDevice.notificationFlash = uiCore.notificationFlash
            coreDevice.notificationVibrations = uiCore.notificationVibrations
            coreDevice.notificationVibrationLevel = uiCore.notificationVibrationLevel
        } else {
            coreDevice.notificationControl = if (enabled) SbDeviceControl.on else SbDeviceControl.off
        }

        val bleDevice = getBleDevice(macAddress)
        // bleConnected is only logged. The settings are sent whether or not the device is
        // connected.
        val bleConnected = bleDevice != null && bleDevice.`is`(BleDeviceState.CONNECTED)
        SbLog.logi(TAG, "SbNotifSync OK mac=$macAddress enabled=$enabled bleConnected=$bleConnected notif=${coreDevice.notificationControl} flash=${coreDevice.notificationFlash}")
        sendSettingsData(macAddress, SbDeviceSettingsData(coreDevice))
    }

    override fun sendFendebexSyncTimestampRequest(macAddress: String) {
        val device = getDevice(macAddress)

        if (device is FendebexSyncDevice) {
            // No new timestamp request is sent while a sync series is already running on the
            // device, so two series cannot overlap.
            if (!device.isTimestampSyncSeriesInProgress) {
                val data = getPackagesBuilder(macAddress).buildTimestampSyncRequestData(10)
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 253, data)
            } else {
                SbLog.logw(TAG, "Not sending FendebexSync timestamp request,the device is already performing this process: ${getDevice(macAddress)?.name}")
            }
        } else {
            SbLog.logw(TAG, "Not sending FendebexSync timestamp request,the device is not of the right kind: ${getDevice(macAddress)?.name}")
        }
    }

    override fun sendTimeSyncToAll() {
        // Pulse devices get no time setting. Every other connected entry is cast to SbDevice and
        // would throw if it were not one.
        devices.connected.forEach { (_, value) ->
            if (value !is PulseDevice) {
                sendTimeSettingData((value as SbDevice).macAddress)
            }
        }
    }

    override fun sendTimeSettingData(macAddress: String?) {
        if (macAddress != null) {
            val data = getPackagesBuilder(macAddress).buildDateData()
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 249, data)
        }
    }

    override fun sendUserInstallationId(macAddress: String?, userInstallationId: String?) {
        // A null mac is ignored silently, while a null installation id is logged as an error.
        if (macAddress != null) {
            if (userInstallationId != null) {
                val data = getPackagesBuilder(macAddress).buildUserInstallationIdData(userInstallationId)
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 250, data)
            } else {
                SbLog.loge(TAG, "sendUserInstallationId: ID is null!")
            }
        }
    }

    override fun sendSystemOperationData(macAddress: String?, systemOperation: SbSystemOperations) {
        if (macAddress != null) {
            val data = getPackagesBuilder(macAddress).buildSystemOperationsData(systemOperation)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 242, data)
        }
    }

    override fun sendUiNavigationModeSubmode(macAddress: String?, mode: CoreUxModeConstants.SbCoreUxMode, submode: Int) {
        if (macAddress != null) {
            val data = getPackagesBuilder(macAddress).buildUiNavigationData(mode, submode)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 246, data)
        }
    }

    override fun sendUserInteractionId(macAddress: String?) {
    }

    override fun sendVoluntaryDisconnectionData(macAddress: String?) {
        Log.d("MC_", "sending voluntary disconnect data...")
        if (macAddress != null) {
            val data = getPackagesBuilder(macAddress).buildBeforeDisconnection()
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 4, data)
        }
    }

    override fun sendTappingColor(macAddress: String) {
        val color = ColorUtilities.getPulseRgbwColors(0, null)
        // The non-null assertion throws if no colour comes back for index 0.
        sendRgbwColor(macAddress, 6, color!!)
    }

    override fun sendTappingForPreview(macAddress: String) {
        val color = ColorUtilities.getPulseRgbwColors(0, null)
        // Same colour and transaction as sendTappingColor, with the extra flag set for preview.
        sendRgbwColor(macAddress, 6, color!!, true)
    }

    override fun sendTappingFlag(enable: Boolean) {
        // Initialized devices that are not in getNewSync() are skipped.
        getInitializedDevices().forEach { bleDevice ->
            val sbDevice = devices.getNewSync()[bleDevice.macAddress] as SbDevice?

            if (sbDevice != null) {
                // Devices with improved tap tempo get the tap-timer flag. Others instead mute or
                // unmute the visual modality for the length of the tap.
                if (sbDevice.supportsImprovedTapTempo) {
                    val data = getPackagesBuilder(bleDevice.macAddress).buildTapTimerActive(enable)
                    sendPackageToDeviceIfFeatureIsSupported(bleDevice.macAddress, 26, data)
                } else {
                    val transactionId = 24
                    val muteModality = SbDeviceModality.VISUAL
                    val data = getPackagesBuilder(bleDevice.macAddress).buildMetronomeMuteModalityData(enable, muteModality.ordinal)
                    sendPackageToDeviceIfFeatureIsSupported(bleDevice.macAddress, transactionId, data)
                }
            }
        }
    }

    override fun sendUserNotification(macAddress: String, userNotification: Byte) {
        // Nothing is sent to a mac that is not in getNewSync().
        if (devices.getNewSync()[macAddress] as SbDevice? != null) {
            val data = getPackagesBuilder(macAddress).buildUserNotificationValue(userNotification)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 5, data)
        }
    }

    override fun sendTapFeedbackData(macAddress: String) {
        val data = getPackagesBuilder(macAddress).buildTapFeedback(true)
        // Unlike the calls above, this goes out as a settings package with no feature check at
        // this level.
        sendSettingsPackageToDevice(macAddress, data)
    }

    override fun sendTapInsteadBpmTapTempo(device: VersionableDevice, macAddress: String) {
        val supportsTapTempo = device.supportsTapTempoLinearRegression

        // Devices without linear-regression tap tempo get nothing.
        if (supportsTapTempo) {
            val data = getPackagesBuilder(macAddress).buildTapInsteadBpmTempoTap()
            sendSettingsPackageToDevice(macAddress, data)
        }
    }

    override fun sendTunerProfileTest(macAddress: String) {
        BaseBluetoothManager.broadcastDebugToast("sendTunerProfileTest() called")

        val data = byteArrayOfInts(
            0x0, 0x00, 0x00, 0x06,
            0xE5, 0x90, 0x89, 0xE4, 0xBB, 0x96,
            0x00, 0x0F,
            0xA0, 0x0C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x06,
            0x1C, 0x00,
            0x21, 0x00, 0x26, 0x00, 0x2B, 0x00, 0x2F, 0x00, 0x33, 0x00, 0x06,
            0xE6, 0xA0, 0x87, 0xE5, 0x87, 0x86)

        // The fixed test payload is 39 bytes and is sent through sendMultipacket rather than as a
        // single package.
        sendMultipacket(macAddress, data, 256)
    }

}
