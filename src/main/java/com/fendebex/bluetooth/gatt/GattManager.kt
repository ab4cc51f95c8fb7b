package com.fendebex.bluetooth.gatt

import android.content.Context
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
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
import com.fendebex.bluetooth.bledevices.profile.Core2Profile
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.PulseProfile
import com.fendebex.bluetooth.bledevices.profile.SparkProfile
import com.fendebex.bluetooth.gatt.contracts.ConnectedDevicesListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerParse
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.framers.GattPulseFramer
import com.fendebex.bluetooth.gatt.framers.GattSbDeviceFramer
import com.fendebex.bluetooth.gatt.listeners.GattBondListener
import com.fendebex.bluetooth.gatt.listeners.GattConnectListener
import com.fendebex.bluetooth.gatt.listeners.GattDeviceReconnectFilter
import com.fendebex.bluetooth.gatt.listeners.GattDeviceStateListener
import com.fendebex.bluetooth.gatt.listeners.GattDiscoveryListener
import com.fendebex.bluetooth.gatt.listeners.GattMtuNegotiationListener
import com.fendebex.bluetooth.gatt.listeners.GattNotificationListener
import com.fendebex.bluetooth.gatt.listeners.GattReadWriteListener
import com.fendebex.bluetooth.gatt.utils.GattMtuUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener
import java.util.UUID

class GattManager private constructor(
    context: Context,
    private val parseUtilities: GattManagerParse,
    private val sbAnalyticsUtils: GattManagerAnalytics,
) : BaseBluetoothManager(context),
    GattManagerContract,
    OpenGattManagerApi,
    BaseBluetoothManager.BleScanner,
    LoadDeviceListener,
    UpdateStableSyncStateListener {

    companion object {
        private var instance: GattManager? = null

        /**
         * Later calls return the first instance and ignore the context, parse and analytics passed
         * in, so only the first caller's arguments take effect. The result is never null in this
         * code.
         */
        fun getInstance(context: Context, parse: GattManagerParse, sbAnalyticsUtils: GattManagerAnalytics): GattManager? {
            return instance ?: GattManager(context, parse, sbAnalyticsUtils).also {
                // Bluetooth is set up before the instance is stored, so the cached manager has
                // already run initBluetooth.
                it.initBluetooth()
                instance = it
            }
        }
    }

    private var bpm = 0f
    private var numerator = 0
    // region Manager objects
    private val devices = SbDevicesManager()
    private val fendebexSyncManager = FendebexSyncManager()
    /**
     * LinkedHashMap keeps insertion order, so iteration follows the order entries were added.
     */
    private val colorMap = LinkedHashMap<String, IntArray>()
    private val gattSbDeviceFramer: GattSbDeviceFramer
    private val gattPulseFramer: GattPulseFramer
    private val gattCoreFramer: GattCoreFramer
    internal var connectedDevicesBatteryPercentageListener: ConnectedDevicesListener? = null
    private var listener: GattManagerListener? = null

    private var pulseNotifications: Array<BleNotify>
    private var coreNotifications: Array<BleNotify>
    private var listOfScanUuids: List<UUID>
    private var isChangingToDfuMode = false

    private var discoveryListener: DiscoveryListener
    private var deviceConnectListener: DeviceConnectListener
    private var bondListener: BondListener
    private var deviceReconnectFilter: DefaultDeviceReconnectFilter
    private var deviceStateListener: DeviceStateListener
    private var notificationListener: NotificationListener
    private var readWriteListener: ReadWriteListener
    private val mtuNegotiationListener: GattMtuNegotiationListener

    /**
     * Kotlin runs the property initializers above (devices, fendebexSyncManager, colorMap)
     * before this block. Framers and listeners created here can therefore already see those
     * objects. They receive the manager while it is still being constructed.
     */
    init {
        // Initializing framers
        gattSbDeviceFramer = GattSbDeviceFramer(this)
        gattPulseFramer = GattPulseFramer(this, parseUtilities)
        gattCoreFramer = GattCoreFramer(this)

        // TAG is set after the framers are created, so any framer code that reads TAG during
        // construction sees the earlier value.
        TAG = this::class.java.simpleName

        // region Notifications and scan UUIDs
        pulseNotifications = arrayOf(
            BleNotify(
                PulseProfile.PulseService.uuid,
                PulseProfile.PulseService.TxData.uuid,
            )
        )

        // Core 1 subscribes to both metronome and operation characteristics. Core 2 and Spark
        // subscribe to operation characteristics only.
        coreNotifications = arrayOf(
            // Core 1
            CoreProfile.MetronomeService.PlayPause.notify,
            CoreProfile.MetronomeService.Configuration.notify,
            CoreProfile.MetronomeService.Sync.notify,
            CoreProfile.MetronomeService.SetlistControl.notify,
            CoreProfile.OperationService.Settings.notify,
            CoreProfile.OperationService.ChargerState.notify,
            CoreProfile.OperationService.SystemOperation.notify,
            CoreProfile.OperationService.Error.notify,

            // Core 2
            Core2Profile.OperationService.Settings.notify,
            Core2Profile.OperationService.ChargerState.notify,
            Core2Profile.OperationService.SystemOperation.notify,
            Core2Profile.OperationService.Error.notify,

            // Spark
            SparkProfile.OperationService.Settings.notify,
            SparkProfile.OperationService.ChargerState.notify,
            SparkProfile.OperationService.SystemOperation.notify,
            SparkProfile.OperationService.Error.notify,
        )

        // Only devices advertising one of these services are matched. The DFU service is included
        // so devices already in DFU mode are still found.
        listOfScanUuids = listOf(
            // Pulse
            PulseProfile.PulseService.uuid,
            // Core 1
            CoreProfile.OperationService.uuid,
            // Core 2
            Core2Profile.OperationService.uuid,
            // Spark
            SparkProfile.OperationService.uuid,
            // DFU
            CoreProfile.DfuService.uuid,
        )
        // endregion

        // region GATT Listeners
        discoveryListener = GattDiscoveryListener(this)
        deviceConnectListener = GattConnectListener(this)
        bondListener = GattBondListener(this)
        deviceReconnectFilter = GattDeviceReconnectFilter()
        deviceStateListener = GattDeviceStateListener(this)
        notificationListener = GattNotificationListener(this)
        readWriteListener = GattReadWriteListener(this)
        mtuNegotiationListener = GattMtuNegotiationListener(this)
    }

    /**
     * Returns a new list on each call. If bleManager is null, it tries initBluetooth once. If
     * bleManager is still null after that, the list is empty.
     */
    private fun getInitializedDevices(): ArrayList<BleDevice> {
        val devices = ArrayList<BleDevice>()

        if (bleManager == null) {
            SbLog.loge(TAG, "initializedDevices returns 0 since bleManager is null")
            initBluetooth()
        }
        val iterator = bleManager?.getDevices(BleDeviceState.INITIALIZED)

        // A null iterator means no manager, so the loop is skipped and the empty list is returned.
        while (iterator != null && iterator.hasNext()) {
            devices.add(iterator.next())
        }
        return devices
    }

    private fun sendAccentsArray(macAddress: String, numerator: Int, denominator: Int, accents: IntArray) {
        val packagesBuilder = getPackagesBuilder(macAddress)
        val transactionId = 175
        val data = packagesBuilder.buildAccentsChangeDataWithArray(numerator, denominator, accents)
        sendPackageToDeviceIfFeatureIsSupported(macAddress, transactionId, data)
    }

    private fun sendBpm(macAddress: String, bpm: Int) {
        val packagesBuilder = getPackagesBuilder(macAddress)
        val transactionId = 2

        // An unknown MAC address gives no device, so the flag falls back to false.
        val supportsFloatingPointBPM = getDevice(macAddress)?.supportsFloatingPointBPM ?: false
        // The same integer bpm is encoded differently depending on whether the device supports
        // floating point BPM.
        val data = packagesBuilder.buildBpmValue(bpm, supportsFloatingPointBPM)

        sendPackageToDeviceIfFeatureIsSupported(macAddress, transactionId, data)
    }

    private fun sendCommandData(macAddress: String, commandByte: ByteArray, bleMediaControlIdentifier: Int) {
        // When the MTU check fails, the command is dropped and only logged. Nothing is queued or
        // retried.
        if (GattMtuUtils.isMtuCorrect(getBleDevice(macAddress))) {
            sendPackageToDeviceIfFeatureIsSupported(macAddress, bleMediaControlIdentifier, commandByte)
        } else {
            SbLog.loge(
                TAG,
                "Device not ready to write when trying to send a command packer of type $bleMediaControlIdentifier. macAddress: $macAddress${getBleDevice(macAddress)?.effectiveWriteMtuSize}",
            )
        }
    }
}
