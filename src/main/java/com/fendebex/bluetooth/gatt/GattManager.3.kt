package com.fendebex.bluetooth.gatt

import android.os.Handler
import android.os.Looper

import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceConfig
import com.cyritro.sweetblue.BleNotify
import com.cyritro.sweetblue.BondListener
import com.cyritro.sweetblue.DeviceConnectListener
import com.cyritro.sweetblue.DeviceStateListener
import com.cyritro.sweetblue.DiscoveryListener
import com.cyritro.sweetblue.NotificationListener
import com.cyritro.sweetblue.ReadWriteListener
import com.cyritro.sweetblue.defaults.DefaultDeviceReconnectFilter
import com.fendebex.analytics.contracts.GattManagerAnalytics
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.SbBleDeviceConfigWithoutBonding
import com.fendebex.bluetooth.deviceextensions.isConnectedOrTryingToConnect
import com.fendebex.bluetooth.deviceextensions.isInRecoveryMode
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.deviceextensions.SbDeviceUtils
import com.fendebex.bluetooth.gatt.constants.GattDisconnectionReason
import com.fendebex.bluetooth.gatt.constants.SbReconnectionAttemptReason
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.framers.GattPulseFramer
import com.fendebex.bluetooth.gatt.framers.GattSbDeviceFramer
import com.fendebex.bluetooth.gatt.utils.GattMtuUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.eventbus.ConnectionEvent
import com.fendebex.devices.eventbus.DeviceNotRecognizedAsAuthenticEvent
import com.fendebex.devices.eventbus.DisconnectionEvent
import com.fendebex.devices.eventbus.DisconnectionPowerOffEvent
import com.fendebex.devices.eventbus.ReconnectionFailedEvent
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener

import java.util.Date
import java.util.UUID

import org.greenrobot.eventbus.EventBus

class GattManager :
    BaseBluetoothManager(),
    GattManagerContract,
    OpenGattManagerApi,
    BaseBluetoothManager.BleScanner,
    LoadDeviceListener,
    UpdateStableSyncStateListener {

    internal var isChangingToDfuMode: Boolean = false

    // System state
    internal var listener: GattManagerListener? = null

    // Analytics
    private lateinit var sbAnalyticsUtils: GattManagerAnalytics

    // Devices
    internal lateinit var devices: SbDevicesManager
    private lateinit var fendebexSyncManager: FendebexSyncManager

    // Color map
    internal lateinit var colorMap: LinkedHashMap<String, IntArray>

    // GATT framers
    internal lateinit var gattSbDeviceFramer: GattSbDeviceFramer
    internal lateinit var gattPulseFramer: GattPulseFramer
    internal lateinit var gattCoreFramer: GattCoreFramer

    // Sweet blue data

    override lateinit var pulseNotifications: Array<BleNotify>
    override lateinit var coreNotifications: Array<BleNotify>
    override lateinit var listOfScanUuids: List<UUID>
    override var discoveryListener: DiscoveryListener? = null
    override var deviceConnectListener: DeviceConnectListener? = null
    override var bondListener: BondListener? = null
    override var deviceReconnectFilter: DefaultDeviceReconnectFilter? = null
    override var deviceStateListener: DeviceStateListener? = null
    override var notificationListener: NotificationListener? = null
    override var readWriteListener: ReadWriteListener? = null

    // Device state and info

    override fun disconnectAndSmartReconnect(
        macAddress: String,
        reason: SbReconnectionAttemptReason
    ): Boolean {
        SbLog.log(TAG, "🧠 disconnectAndSmartReconnect() called")
        // This membership is read before disconnect(macAddress) runs, so it reflects the list as
        // it stood when the reconnect was requested.
        val isDeviceMarkedForDisconnection = devices.toDisconnect.contains(macAddress)
        val device = getDevice(macAddress)
        if (device != null) {
            // Attempts 0 and 1 always qualify. Attempt 2 qualifies only when bonding timed out.
            // Any device on the toDisconnect list never qualifies. For example, a counter of 2
            // with DEVICE_NOT_FOUND_IN_SWEETBLUE gives up, while the same counter with
            // BONDING_TIMED_OUT goes on to attempt 3.
            val shouldReconnect = (device.sbReconnectionAttempt < 2 || device.sbReconnectionAttempt == 2 && reason == SbReconnectionAttemptReason.BONDING_TIMED_OUT) &&
                !isDeviceMarkedForDisconnection // Device is marked for disconnection - don't reconnect
            disconnect(macAddress)
            SbLog.log(
                device.TAG,
                "🧠 disconnectAndSmartReconnect() - [shouldReconnect: $shouldReconnect, attempt: ${device.sbReconnectionAttempt}]"
            )
            if (shouldReconnect) {
                // The counter goes up before the delayed block is posted. Repeated failures
                // therefore walk toward the limit even if the delayed block does nothing.
                device.sbReconnectionAttempt++
                Handler(Looper.getMainLooper()).postDelayed({
                    // Make sure that a device can reconnect if it is not
                    // removed from the array of devices to disconnect
                    val isDeviceOnTheDisconnectList = devices.toDisconnect.contains(macAddress)
                    val deviceToReconnect = getDevice(macAddress)
                    if (!isDeviceOnTheDisconnectList && deviceToReconnect != null) {
                    }
                }, 300)
            } else {
                // Giving up resets the counter, so the next connection starts with the full retry
                // budget again.
                device.sbReconnectionAttempt = 0
                EventBus.getDefault().post(
                    ReconnectionFailedEvent(
                        device.name,
                        macAddress,
                        device.sbDeviceType()
                    )
                )
            }
            return shouldReconnect
        }
        return false
    }

    override fun finishDeviceSetupIfNeeded(macAddress: String) {
        val device = getDevice(macAddress)

        if (device != null) {
            val isMtuCorrect = GattMtuUtils.isMtuCorrect(getBleDevice(macAddress))

            // Setup runs only while the device is not yet in state 4, the state this method
            // broadcasts, and only when its MTU checks out. This keeps repeated calls from redoing
            // setup.
            if (device.connectionState != 4 && isMtuCorrect) {
                val isDeviceInSweetBlueArray = getInitializedDevices().any {
                    it.macAddress == macAddress
                }

                // A device missing from SweetBlue's initialized list is sent through the smart
                // reconnect path.
                if (!isDeviceInSweetBlueArray) {
                    disconnectAndSmartReconnect(macAddress, SbReconnectionAttemptReason.DEVICE_NOT_FOUND_IN_SWEETBLUE)
                }

                // A finished setup clears the retry counter, so a later drop gets all attempts
                // again.
                device.sbReconnectionAttempt = 0
                SbLog.log(TAG, "🏁 Finishing device setup for ${device.name}!")

                val connectionStateChanged = broadCastNewState(macAddress, 4)
                if (!connectionStateChanged) {
                    SbLog.loge(device.TAG, "finishDeviceSetupIfNeeded: failed to set the state!")
                }

                // The pending connection timeout is cancelled once the connection has completed.
                device.connectionTimeoutRunnable?.let { runnable ->
                    device.connectionTimeoutHandler?.removeCallbacks(runnable)
                }
                device.connectionDate = Date()
                // Lock state is resent on every completed connection, so tap and wheel locks
                // survive reconnects.
                if (device.isLocked) {
                    sendInteractionLock(macAddress, device.isTapLocked, device.isWheelLocked)
                }

                EventBus.getDefault().post(ConnectionEvent(device))
                createMultilinkAwareness()
                SbLog.log(TAG, "${device.name} connected with battery level:${device.batteryPercentage}")
                SharedPreferencesUtils.setString(context, "last_device_connected", macAddress)
                sendPlayPauseStateFromMetronome(macAddress)
            }
        }
    }

    override fun forgetDevice(macAddress: String) {
        // The address is marked for disconnection before anything else. This makes the coming
        // disconnect count as intentional in onDeviceDisconnected and blocks
        // disconnectAndSmartReconnect.
        if (!devices.toDisconnect.contains(macAddress)) {
            devices.toDisconnect.add(macAddress)
        }

        getDevicesToConnect().remove(macAddress)

        sendSystemOperationData(
            macAddress,
            SbSystemOperations.SB_SYSTEM_OPERATION_UNPAIR
        )
        // The link is dropped 150 ms after the unpair operation is issued, not at the same moment.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                disconnect(macAddress)
            },
            150
        )
    }

    /**
     * Marking the address first makes the resulting disconnect count as voluntary and prevents a
     * smart reconnect.
     */
    override fun futureDisconnectionIsVoluntary(macAddress: String) {
        if (!devices.toDisconnect.contains(macAddress)) {
            devices.toDisconnect.add(macAddress)
        }
        disconnect(macAddress)
    }

    override fun getActiveDevices(): HashMap<String, SbDevice> {
        return devices.active
    }

    override fun getBestBleDeviceConfig(): BleDeviceConfig {
        return SbBleDeviceConfigWithoutBonding()
    }

    override fun getConnectedDevices(): HashMap<String, SbDevice> {
        return devices.connected
    }

    override fun getDevice(macAddress: String): SbDevice? {
        return devices.getDevice(macAddress)
    }

    override fun getPackagesBuilder(macAddress: String): GattPackagesBuilderContract {
        val device = getDevice(macAddress)
        return SbDeviceUtils.packagesBuilder(device)
    }

    override fun isDeviceConnectedOrTryingToConnect(macAddress: String): Boolean {
        val bleDevice = bleManager?.getDevice(macAddress)

        return if (bleDevice != null) {
            bleDevice.isConnectedOrTryingToConnect()
        } else {
            false
        }
    }

    override fun numberOfConnectedCores(): Int {
        var numberOfConnectedCores = 0
        for (device: SbDevice in getConnectedDevices().values) {
            if (device is CoreDevice) {
                numberOfConnectedCores++
            }
        }
        return numberOfConnectedCores
    }

    override fun numberOfConnectedCores(variant: CoreProductVariant): Int {
        var numberOfConnectedCores = 0
        for (device: SbDevice in getConnectedDevices().values) {
            if (device is CoreDevice && variant == device.productVariant) {
                numberOfConnectedCores++
            }
        }
        return numberOfConnectedCores
    }

    /**
     * Unlike numberOfConnectedCores(variant), this counts only cores whose isV2 is true.
     */
    override fun numberOfConnectedCoresTwo(variant: CoreProductVariant): Int = getConnectedDevices().values
        .filterIsInstance<CoreDevice>()
        .count { it.isV2 && variant == it.productVariant }

    override fun numberOfConnectedPulses(): Int {
        return getConnectedDevices().values.count { it is PulseDevice }
    }

    override fun onAllProductDataFromDisSucceeded(macAddress: String) {
        val bleDevice = getBleDevice(macAddress)
        val device = getDevice(macAddress)

        // A pending GATT database refresh takes precedence. Notifications, setup and init packages
        // run only when no refresh is needed.
        val deviceNeedsGattRefresh = refreshGattDatabaseIfNeeded(device, bleDevice)
        if (!deviceNeedsGattRefresh) {
            // The type comes from the SweetBlue device first, then the in-memory device, and falls
            // back to UNKNOWN_DEVICE.
            val sbDeviceType = bleDevice?.sbDeviceType()
                ?: device?.sbDeviceType()
                ?: SbDeviceType.UNKNOWN_DEVICE

            setupNotifications(bleDevice, sbDeviceType, device)
            finishDeviceSetupIfNeeded(macAddress)

            if (device != null) {
                sbAnalyticsUtils.trackHardwareRevision(
                    device.hardwareRevision.toString(),
                    sbDeviceType
                )
                sendInitPackages(device)
            }
        }
    }

    override fun onDeviceConnectedAndBondedInitializeIt(bleDevice: BleDevice?) {
        // A null device is ignored without storing anything.
        if (bleDevice == null) {
            return
        }
        val sbDeviceFromScan = devices.scanned[bleDevice.macAddress]
        var sbDevice = getDevice(bleDevice.macAddress)

        // The in-memory device is preferred, then the scanned one. Only when both are missing is a
        // new device built from the advertised type, with a product default name when the native
        // name is null.
        if (sbDevice == null) {
            // We don't have the same reference in the local devices object
            // So we will try to build one, based on its advertisement data

            // Check for null sbDeviceFromScan
            if (sbDeviceFromScan == null) {
                when (bleDevice.sbDeviceType(context, bleDevice.macAddress)) {
                    com.fendebex.devices.constants.SbDeviceType.CORE_DEVICE -> {
                        sbDevice = CoreDevice.create(
                            bleDevice.macAddress,
                            bleDevice.name_native ?: "Core",
                            CoreProductIdentifier.CORE,
                            bleDevice.isInRecoveryMode()
                        )
                    }
                    com.fendebex.devices.constants.SbDeviceType.CORE2_DEVICE -> {
                        sbDevice = CoreDevice.create(
                            bleDevice.macAddress,
                            bleDevice.name_native
                                ?: "Core 2",
                            CoreProductIdentifier.CORE2,
                            bleDevice.isInRecoveryMode()
                        )
                    }
                    com.fendebex.devices.constants.SbDeviceType.SPARK_DEVICE -> {
                        sbDevice = CoreDevice.create(
                            bleDevice.macAddress,
                            bleDevice.name_native ?: "Spark",
                            CoreProductIdentifier.SPARK,
                            bleDevice.isInRecoveryMode()
                        )
                    }
                    com.fendebex.devices.constants.SbDeviceType.PULSE_DEVICE -> {
                        sbDevice = PulseDevice(
                            bleDevice.macAddress,
                            bleDevice.name_native ?: "Pulse"
                        )
                    }
                    // Unknown types leave sbDevice null, so nothing is stored in memory.
                    SbDeviceType.UNKNOWN_DEVICE -> sbDevice = null
                }
            } else {
                // Use sbDeviceFromScan if sbDeviceFromScan is not null
                sbDevice = sbDeviceFromScan
            }
        }

        if (sbDevice != null) {
            // Advertisement data is applied even to an existing device, so its properties follow
            // the latest advertisement.
            val manufacturerData = bleDevice.manufacturerData
            sbDevice.setupPropertiesFromAdvertisementData(manufacturerData)
            devices.setDeviceToMemory(sbDevice)
        }
    }

    override fun onDeviceDisconnected(macAddress: String) {
        val device = getDevice(macAddress)
        val deviceName = device?.let {
            // Reset stuff
            it.inFirstConnection = false
            it.resetDiscoveryTimeoutCallback()
            it.resetConnectionTimeoutCallback()
            if (it is FendebexSyncDevice) {
                fendebexSyncManager.clear(it)
            }
            // The current firmware is kept as lastFirmwareRevision before the revisions are reset
            // to 0.0.0 for the next connection.
            it.lastFirmwareRevision = SemanticVersion(it.firmwareRevision.toString())
            it.alreadyRefreshedGattDatabaseAfterConnection = false
            it.firmwareRevision = SemanticVersion("0.0.0")
            it.softwareRevision = SemanticVersion("0.0.0")

            // Return
            it.name
        } ?: "Fendebex"
        val disconnectingFromDevice = GattDisconnectionReason(
            isBluetoothSupportedAndEnabled(),
            devices.toDisconnect.contains(macAddress) || devices.intentionallyDisconnected.contains(macAddress),
            devices.toPowerOff.contains(macAddress),
            devices.notRecognized.contains(macAddress)
        )
        // The factory-reset marker overrides every other disconnection reason. It is cleared right
        // away so it applies to one disconnect only.
        val factoryResetDus = SharedPreferencesUtils.getString(
            context,
            "device_connection_released_reason",
            ""
        )
        if (factoryResetDus == "Device_Factory_Resetting") {
            // onDeviceFactoryReset is posted to the main looper rather than called inline.
            Handler(Looper.getMainLooper()).post {
                onDeviceFactoryReset(macAddress)
            }
            SharedPreferencesUtils.setString(
                context,
                "device_connection_released_reason",
                ""
            )
        } else {
            // The branches are 4 for not recognized as authentic, 3 for power off, 2 for voluntary
            // via toDisconnect, 1 for intentional with no list change, and 0 for unexpected. Only
            // 0 reports the disconnection as not intentional.
            when (disconnectingFromDevice.value) {
                4 -> {
                    devices.notRecognized.remove(macAddress)
                    devices.toDisconnect.remove(macAddress)
                    // Moving the address to intentionallyDisconnected keeps later disconnections
                    // of this device counted as intentional.
                    devices.intentionallyDisconnected.add(macAddress)

                    EventBus.getDefault().post(DeviceNotRecognizedAsAuthenticEvent())
                }
                3 -> {
                    devices.toPowerOff.remove(macAddress)
                    EventBus.getDefault().post(DisconnectionPowerOffEvent(deviceName, macAddress))
                }
                2 -> {
                    devices.toDisconnect.remove(macAddress)
                    devices.intentionallyDisconnected.add(macAddress)

                    EventBus.getDefault().post(DisconnectionEvent(deviceName, macAddress, true))
                }
                1 -> {
                    EventBus.getDefault().post(DisconnectionEvent(deviceName, macAddress, true))
                }
                0 -> {
                    EventBus.getDefault().post(DisconnectionEvent(deviceName, macAddress, false))
                }
            }
        }
    }
}
