package com.fendebex.bluetooth.gatt

import android.os.Handler
import android.os.Looper
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.deviceextensions.isInRecoveryMode
import com.fendebex.bluetooth.deviceextensions.isNameDiscovered
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.contracts.ConnectedDevicesListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.pojos.GattToastEvent
import com.fendebex.bluetooth.gatt.utils.GattAlertUtils
import com.fendebex.commons.R
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.PushNotificationDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.eventbus.AppUpdateRequiredEvent
import com.fendebex.devices.eventbus.DeviceLowBatteryEvent
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener
import java.util.Timer
import org.greenrobot.eventbus.EventBus

public class GattManager : BaseBluetoothManager(), GattManagerContract, OpenGattManagerApi,
    BaseBluetoothManager.BleScanner, LoadDeviceListener, UpdateStableSyncStateListener {

    private var listener: GattManagerListener? = null

    public var connectedDevicesBatteryPercentageListener: ConnectedDevicesListener? = null

    private var isChangingToDfuMode = false
    private var numerator = 0

    private val devices = SbDevicesManager()

    private val fendebexSyncManager = FendebexSyncManager(
        bidirectional = true,
        allowLateResponses = true
    )

    override fun connect(macAddress: String?, reconnecting: Boolean): Boolean {
        // The discovery checks below count a null bleManager as "not discovered", so the scan
        // callback is set up before them.
        if (bleManager == null) {
            initScanCallback()
        }

        if (!isBluetoothSupportedAndEnabled() || macAddress == null) {
            return false
        }

        //if device is not discovered, add it to list of devices to connect
        var bleDevice: BleDevice = getBleDevice(macAddress) ?: BleDevice.NULL

        // This lookup only logs. bleDevice stays NULL even when a bonded match exists, so that
        // address takes the scanning route below.
        if (bleDevice == BleDevice.NULL) {
            val bondedDevice =
                bleManager?.devices_bonded?.firstOrNull { it.macAddress == macAddress }
                    ?: BleDevice.NULL
            if (bondedDevice != BleDevice.NULL && !bondedDevice.`is`(BleDeviceState.DISCOVERED)) {
                SbLog.logi(TAG, "Connect(): Bonded device not discovered yet: $macAddress")
            }
        }

        val isDiscoveredOrBonded: Boolean =
            (bleManager != null && bleDevice != BleDevice.NULL && (bleDevice.`is`(
                BleDeviceState.DISCOVERED
            ) || bleDevice.`is`(BleDeviceState.BONDED)))

        val isDiscovered =
            (bleManager != null && bleDevice != BleDevice.NULL && bleDevice.`is`(BleDeviceState.DISCOVERED))

        val deviceType = bleDevice.sbDeviceType(context, macAddress)

        val isNameDiscovered = bleDevice.isNameDiscovered()
        // A Pulse may connect when it is bonded or discovered. Core, Core2 and Spark must be in
        // the DISCOVERED state. All types need a discovered name before connecting; otherwise the
        // address waits for the scan.
        val deprioritizePulse = when (deviceType) {
            SbDeviceType.PULSE_DEVICE -> !(isDiscoveredOrBonded && isNameDiscovered)
            SbDeviceType.CORE_DEVICE,
            SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> !isDiscovered || !isNameDiscovered

            SbDeviceType.UNKNOWN_DEVICE, null -> !isDiscoveredOrBonded || !isNameDiscovered
        }

        // A null type gets no SbDevice entry, so the state broadcasts below for this address may
        // not update anything.
        if (deviceType != null) {
            devices.initializeDeviceIfNeeded(
                bleDevice.name_native,
                macAddress,
                deviceType,
                bleDevice.isInRecoveryMode()
            )
        } else {
            SbLog.logw(TAG, "Can't set searching/connecting states...")
        }

        // Starts the discovery timeout whenever the device is not yet discovered, whether it is
        // deprioritized or not.
        if (!bleDevice.`is`(BleDeviceState.DISCOVERED)) {
            startDiscoveryTimeout(macAddress)
        }

        // Deprioritized devices are parked in devicesToConnect and picked up by the scan.
        // Returning false tells the caller no connection was started.
        if (deprioritizePulse) {
            val existsInDevices = getDevice(macAddress) != null

            // The searching toast appears only for an address that has no SbDevice entry yet.
            if (!existsInDevices) {
                broadcastToast(R.string.ONBOARDING_SEARCHING_TITLE)
            }

            // 1: searching
            broadCastNewState(macAddress, 1)

            devicesToConnect.add(macAddress)
            startScanSbDevices()
            return false
        }

        broadcastDebugToast("Connecting \uD83D\uDCE1")

        // State 5 marks a reconnect and state 2 marks a first connection.
        if (reconnecting) {
            broadCastNewState(macAddress, 5)
        } else {
            broadCastNewState(macAddress, 2)
        }

        devicesToConnect.remove(macAddress)

        // Scanning stops only once no parked addresses remain, so other pending devices keep being
        // searched for.
        if (devicesToConnect.size == 0) {
            stopScanSbDevices()
        }


        // A discovered device no longer needs its discovery timeout. The connection-and-setup
        // timeout started below takes over.
        if (bleDevice.`is`(BleDeviceState.DISCOVERED)) {
            val sbDevice = getDevice(macAddress)
            sbDevice?.resetDiscoveryTimeoutCallback()
        }

        super.connect(bleDevice)
        startConnectionAndSetupTimeout(macAddress, reconnecting)

        return true
    }

    override fun disconnect(macAddress: String?) {
        if (bleManager == null || macAddress == null || getBleDevice(macAddress) == null) {
            SbLog.logw(
                TAG,
                "Can't disconnect a device, some value is null: $bleManager, $macAddress, ${
                    getBleDevice(
                        macAddress
                    )
                }"
            )
            return
        }


        // This keeps toDisconnect free of duplicate addresses when disconnect is called more than
        // once.
        if (!devices.toDisconnect.contains(macAddress)) {
            devices.toDisconnect.add(macAddress)
        }

        devicesToConnect.remove(macAddress)

        val bleDevice = getBleDevice(macAddress)
        // These packets are sent before super.disconnect so they go out while the link is still
        // up. Devices that are not initialized skip them.
        if (bleDevice != null && bleDevice.`is`(BleDeviceState.INITIALIZED)) {
            sendInteractionLock(macAddress, false, false)
            sendVoluntaryDisconnectionData(macAddress)
            sendMultilinkAwarenessFlag(macAddress, false)
        } else {
            SbLog.logw(
                TAG,
                "Pre-disconnect operations attempted on non-initialized device: $macAddress"
            )
        }

        super.disconnect(macAddress)
    }

    override fun disconnectAll() {
        SbLog.log(TAG, "SBP disconnectAll() called. For FOTA: $isChangingToDfuMode")
        getInitializedDevices().forEach { bleDevice ->
            disconnect(macAddress = bleDevice.macAddress)
        }
    }

    override fun disconnectAllExceptPushNotificationDevices() {
        getInitializedDevices().forEach { bleDevice ->
            val discoveredDevice = getDevice(bleDevice.macAddress)

            if (discoveredDevice !is PushNotificationDevice) {
                disconnect(macAddress = bleDevice.macAddress)
            } else {
                // With a null context, push-notification devices are neither disconnected nor
                // changed. Authorized ones stay connected with only metronome configuration
                // notifications turned off.
                context?.run {
                    if (SharedPreferencesUtils.checkIfDeviceIsInAuthorizedList(
                            this,
                            bleDevice.macAddress
                        )
                    ) {
                        bleDevice.disableNotify(CoreProfile.MetronomeService.Configuration.notify)
                    } else {
                        disconnect(macAddress = bleDevice.macAddress)
                    }
                }
            }
        }
    }

    override fun broadCastNewState(
        macAddress: String,
        state: Int
    ): Boolean {

        // States 0, 3 and 4 drop the address from the pending-connect list so the scan no longer
        // tries to connect it.
        if (state == 0 ||
            state == 3 ||
            state == 4
        ) {
            if (devicesToConnect.contains(macAddress)) {
                devicesToConnect.remove(macAddress)
            }
        }

        val updated = devices.updateStatus(macAddress, state)
        // Listeners are notified only when updateStatus reports a change, so repeated identical
        // states cause no callbacks.
        if (updated) {
            listener?.onDevicesUpdate()
            connectedDevicesBatteryPercentageListener?.onDevicesUpdate(getConnectedDevices())
        }
        return updated
    }

    private fun sendTimeSignature(device: SbDevice?, numerator: Int, denominator: Int) {
        // The numerator is stored even when the device is null, because it is read later by the
        // count-in setup.
        this.numerator = numerator
        if (device == null) return

        // The latency variant is used only for ClassicSyncDevice with a non-zero latency.
        val data = if (device is ClassicSyncDevice && device.latency != 0f) {
            getPackagesBuilder(device.macAddress).buildTimeSignatureChangeWithLatency(
                numerator, denominator, device.latency
            )
        } else {
            getPackagesBuilder(device.macAddress).buildTimeSignatureChange(
                numerator, denominator
            )
        }

        sendPackageToDeviceIfFeatureIsSupported(
            device.macAddress,
            207,
            data
        )
    }

    private fun sendSubdivisionArray(
        macAddress: String, numerator: Int, denominator: Int, subdivisions: IntArray
    ) {
        sendPackageToDeviceIfFeatureIsSupported(
            macAddress,
            191,
            getPackagesBuilder(macAddress).buildSubdivisionChangeData(
                numerator,
                denominator,
                subdivisions
            )
        )
    }

    private fun sendSbDCountInConfiguration(
        macAddress: String,
        sbMetronomeData: SbMetronomeData
    ) {
        // Nothing is sent when there is no listener or it returns no rhythm.
        listener?.run {
            this.onRhythmAsked()?.let {
                SbLog.log("SBP Count In", "Send Count In Config to pulses")
                sendSubdivisionArray(
                    macAddress,
                    sbMetronomeData.numerator,
                    sbMetronomeData.denominator,
                    sbMetronomeData.getSubdivionsAsIntArray()
                )
                sendAccentsArray(
                    macAddress,
                    this@GattManager.numerator,
                    it.denominator,
                    sbMetronomeData.accentsArray
                )
            }
        }
    }

    private fun testBatteryNotifications() {
        val myLooper = Looper.myLooper()
        var mHandler: Handler? = null
        // Without a Looper on the calling thread, the handler stays null.
        if (myLooper != null) {
            mHandler = Handler(myLooper)
        }
        val handler = mHandler
        val timer = Timer()

        val batteryNotificationTask = BatteryNotificationTask(handler, this)
        with(timer) {
            // This runs immediately and then every 1000 / 2 = 500 ms, twice per second.
            schedule(
                batteryNotificationTask,
                0,
                1000 / 2
            )
        }
    }

    private fun updateTimestampSyncForAllFendebexSyncDevice() {
        getInitializedDevices().forEach { bleDevice: BleDevice ->
            when (bleDevice.sbDeviceType()) {
                // Pulse and unknown devices take no part in timestamp sync.
                SbDeviceType.PULSE_DEVICE, SbDeviceType.UNKNOWN_DEVICE -> {
                }

                SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                    getDevice(bleDevice.macAddress)?.let { sbDevice ->
                        if (sbDevice is FendebexSyncDevice) {
                            // Sync history is cleared only between series, so a series in progress
                            // keeps its samples. A request is sent either way.
                            if (sbDevice.isTimestampSyncSeriesInProgress().not()) {
                                fendebexSyncManager.clear(sbDevice)
                            }
                        }
                        sendFendebexSyncTimestampRequest(bleDevice.macAddress)
                    }
                }
            }
        }
    }

    override fun broadcastToast(messageId: Int) {
        val event = GattToastEvent(messageId)
        EventBus.getDefault().post(event)
    }

    override fun broadcastLowBatteryAlertIfNeeded(
        previousBatteryPercentage: Int,
        currentBatteryPercentage: Int,
        deviceName: String
    ) {
        // The alert fires only when the level crosses under the low threshold, not on every low
        // reading.
        if (GattAlertUtils.isBatteryPercentageNowUnderLowLevelButWasNotBefore(
                previousBatteryPercentage,
                currentBatteryPercentage
            )
        ) {
            EventBus.getDefault().post(
                DeviceLowBatteryEvent(deviceName)
            )
        }
    }

    override fun createMultilinkAwareness() {
        // The multilink flag is sent only when more than one device is connected.
        if (getConnectedDevices().size > 1) {
            for (connectedDevice in getConnectedDevices()) {
                sendMultilinkAwarenessFlag(
                    macAddress = connectedDevice.value.macAddress,
                    isMultilink = true
                )
            }
        }
    }

    override fun broadcastAppUpdateRequired() {
        val event = AppUpdateRequiredEvent()
        EventBus.getDefault().post(event)
    }

    override fun broadcastDevicesUpdatedFromGattFramer() {
        this.listener?.run {
            onDevicesUpdate()
        }
    }
}
