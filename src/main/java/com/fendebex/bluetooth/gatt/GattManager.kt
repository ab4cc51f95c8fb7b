package com.fendebex.bluetooth.gatt

import android.content.Context
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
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
import android.os.Handler
import android.os.Looper
import com.fendebex.bluetooth.deviceextensions.isInRecoveryMode
import com.fendebex.bluetooth.deviceextensions.isNameDiscovered
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.pojos.GattToastEvent
import com.fendebex.bluetooth.gatt.utils.GattAlertUtils
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.PushNotificationDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.eventbus.AppUpdateRequiredEvent
import com.fendebex.devices.eventbus.DeviceLowBatteryEvent
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import com.cyritro.sweetblue.BleDeviceConfig
import com.fendebex.bluetooth.SbBleDeviceConfigWithoutBonding
import com.fendebex.bluetooth.deviceextensions.isConnectedOrTryingToConnect
import com.fendebex.bluetooth.deviceextensions.packagesBuilder
import com.fendebex.bluetooth.deviceextensions.mergeWithDeviceInMemory
import com.fendebex.bluetooth.deviceextensions.assertIsConnected
import com.fendebex.bluetooth.deviceextensions.shouldRefreshGattDatabaseAfterConnection
import com.fendebex.bluetooth.gatt.constants.GattDisconnectionReason
import com.fendebex.bluetooth.gatt.constants.SbReconnectionAttemptReason
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.eventbus.ConnectionEvent
import com.fendebex.devices.eventbus.DeviceNotRecognizedAsAuthenticEvent
import com.fendebex.devices.eventbus.DisconnectionEvent
import com.fendebex.pulse.utilities.sbpulse.eventbus.DisconnectionPowerOffEvent
import com.fendebex.devices.eventbus.ReconnectionFailedEvent
import java.util.Date
import com.cyritro.sweetblue.BleRead
import com.fendebex.bluetooth.bledevices.profile.DeviceInformationServiceProperties
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile
import com.fendebex.bluetooth.deviceextensions.bleRead
import com.fendebex.bluetooth.gatt.utils.DeviceInformationUtils
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.constants.SbDeviceModality
import android.text.format.DateFormat
import android.util.Log
import com.fendebex.bluetooth.gatt.listeners.GattEnterBootloaderWriteListener
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.devices.arch.VersionableDevice
import com.fendebex.devices.arch.enums.SbEnergyStateAction
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.utilities.ColorUtilities
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.commons.util.isBitAOne
import android.os.SystemClock
import com.cyritro.sweetblue.BleWrite
import com.fendebex.bluetooth.constants.CoreUxModeConstants
import com.fendebex.bluetooth.deviceextensions.bleWrite
import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoSetlistInfo
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.devices.constants.SbDeviceColorIdAnnotation
import java.util.Calendar
import java.util.TimeZone
import com.fendebex.bluetooth.gatt.contracts.GattFramerListener
import com.fendebex.bluetooth.gatt.pojos.step_counter.StepCounterCommand
import com.fendebex.bluetooth.gatt.utils.add
import com.fendebex.bluetooth.gatt.utils.remove
import com.fendebex.commons.util.byteArrayOfInts
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.devices.eventbus.ScanStateEvent

/**
 * One manager object, reached through getInstance. It is at once the BaseBluetoothManager scanner,
 * the LoadDeviceListener that receives stored devices, and the target that every GATT listener and
 * framer built in init calls back into. Callers need the instance before they can connect, send or
 * read anything.
 */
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
        /**
         * Shared instance. It is null until the first getInstance call and again after
         * destroyInstance.
         */
        private var instance: GattManager? = null

        /**
         * When an instance already exists it is returned and all three arguments are ignored.
         * Otherwise a new manager is built, initBluetooth runs on it before it is stored, and it
         * is returned. The nullable return type never yields null on either path shown.
         */
        fun getInstance(context: Context, parse: GattManagerParse, sbAnalyticsUtils: GattManagerAnalytics): GattManager? {
            return instance ?: GattManager(context, parse, sbAnalyticsUtils).also {
                it.initBluetooth()
                instance = it
            }
        }

        /**
         * Calls reset on the current instance before dropping the reference, so the next
         * getInstance builds and initializes a fresh manager with new framers and listeners.
         */
        @JvmStatic
        fun destroyInstance() {
            instance?.reset()
            instance = null
        }
    }

    /**
     * Handed to ClassicSyncManager.parseRoundTripFromData together with numerator.
     */
    private var bpm = 0f
    /**
     * The last time-signature numerator given to sendTimeSignature. It is stored even when no
     * device is passed. sendSbDCountInConfiguration and parseRoundTripFromData read it.
     */
    private var numerator = 0
    // region Manager objects
    internal val devices = SbDevicesManager()
    /**
     * Clears a device's timestamp-sync state on disconnect and when a new timestamp series is
     * requested. It also runs the beat-time sync for all initialized devices in
     * updateSyncParametersForAll.
     */
    private val fendebexSyncManager = FendebexSyncManager()
    /**
     * Display colour ints per address: three slots indexed by accent 0..2, kept in insertion
     * order. sendAccentColor uses the first key to decide whose colour changes reach
     * onTickColorChanged.
     */
    internal val colorMap = LinkedHashMap<String, IntArray>()
    /**
     * The three framers are created in init with a reference to this manager. setBleListener later
     * passes the current listener to the Pulse and Core framers.
     */
    internal val gattSbDeviceFramer: GattSbDeviceFramer
    internal val gattPulseFramer: GattPulseFramer
    internal val gattCoreFramer: GattCoreFramer
    /**
     * Receives the map of connected devices whenever a state change is stored and whenever a
     * battery value is processed, and once more when it is set.
     */
    internal var connectedDevicesBatteryPercentageListener: ConnectedDevicesListener? = null
    /**
     * App-side callback. Every use is null-checked. Whether it is set also decides whether the
     * PlayPause and Configuration characteristics are part of coreNotifications (see
     * setBleListener).
     */
    internal var listener: GattManagerListener? = null

    override lateinit var pulseNotifications: Array<BleNotify>
    /**
     * Starts as the Core 1, Core 2 and Spark list built in init. It is rewritten whenever
     * setBleListener runs.
     */
    override lateinit var coreNotifications: Array<BleNotify>
    /**
     * Service UUIDs used when scanning: one per product family plus the DFU service.
     */
    override lateinit var listOfScanUuids: List<UUID>
    /**
     * Set to true by sendEnterDfuModeData and by the START_DEBUG_DFU debug command. While it is
     * true, shouldRetryConnection returns false for every address.
     */
    internal var isChangingToDfuMode = false

    /**
     * These overrides fill the base class's listener slots. init assigns each one a Gatt*
     * implementation, and most of those implementations receive this manager.
     */
    override var discoveryListener: DiscoveryListener? = null
    override var deviceConnectListener: DeviceConnectListener? = null
    override var bondListener: BondListener? = null
    override var deviceReconnectFilter: DefaultDeviceReconnectFilter? = null
    override var deviceStateListener: DeviceStateListener? = null
    override var notificationListener: NotificationListener? = null
    override var readWriteListener: ReadWriteListener? = null
    /**
     * Passed to GattMtuUtils.negotiateCoreMtu when init packages are sent to a Core, Core 2 or
     * Spark.
     */
    private val mtuNegotiationListener: GattMtuNegotiationListener

    /**
     * Kotlin runs the property initializers above (devices, fendebexSyncManager, colorMap)
     * before this block. Framers and listeners created here can therefore already see those
     * objects. They receive the manager while it is still being constructed.
     */
    init {
        // Initializing framers
        gattSbDeviceFramer = GattSbDeviceFramer(this)
        // Only the Pulse framer also receives parseUtilities.
        gattPulseFramer = GattPulseFramer(this, parseUtilities)
        gattCoreFramer = GattCoreFramer(this)

        // TAG is taken from the runtime class name after the framers exist. All log calls of this
        // class use it.
        TAG = this::class.java.simpleName

        // region Notifications and scan UUIDs
        pulseNotifications = arrayOf(
            BleNotify(
                PulseProfile.PulseService.uuid,
                PulseProfile.PulseService.TxData.uuid,
            )
        )

        // PlayPause and Configuration are the two entries that setBleListener removes and adds
        // back depending on whether a listener is present.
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

        // Each product family is found through one service UUID. The DFU service UUID is included
        // too.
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
        // The reconnect filter is the only listener built without a reference to the manager.
        deviceReconnectFilter = GattDeviceReconnectFilter()
        deviceStateListener = GattDeviceStateListener(this)
        notificationListener = GattNotificationListener(this)
        readWriteListener = GattReadWriteListener(this)
        mtuNegotiationListener = GattMtuNegotiationListener(this)
    }

    /**
     * Returns a fresh list of the library's devices in INITIALIZED state rather than the live
     * iterator, so callers can disconnect or send while they loop. A null bleManager is logged and
     * initBluetooth is called. If bleManager is still null afterwards, the list is empty.
     */
    private fun getInitializedDevices(): ArrayList<BleDevice> {
        val devices = ArrayList<BleDevice>()

        if (bleManager == null) {
            SbLog.loge(TAG, "initializedDevices returns 0 since bleManager is null")
            initBluetooth()
        }
        val iterator = bleManager?.getDevices(BleDeviceState.INITIALIZED)

        while (iterator != null && iterator.hasNext()) {
            devices.add(iterator.next())
        }
        return devices
    }

    /**
     * Accents go out as one transaction-175 package built from numerator, denominator and the
     * per-beat accent array. Nothing is sent when the device does not list 175 as a supported
     * feature.
     */
    private fun sendAccentsArray(macAddress: String, numerator: Int, denominator: Int, accents: IntArray) {
        val packagesBuilder = getPackagesBuilder(macAddress)
        val transactionId = 175
        val data = packagesBuilder.buildAccentsChangeDataWithArray(numerator, denominator, accents)
        sendPackageToDeviceIfFeatureIsSupported(macAddress, transactionId, data)
    }

    /**
     * Transaction 2. The floating-point flag comes from the SbDevice and is false when no SbDevice
     * exists for the address.
     */
    private fun sendBpm(macAddress: String, bpm: Float) {
        val packagesBuilder = getPackagesBuilder(macAddress)
        val transactionId = 2

        val supportsFloatingPointBPM = getDevice(macAddress)?.supportsFloatingPointBPM ?: false
        // The same bpm is encoded differently depending on whether the device supports floating
        // point BPM; without it the fractional part is dropped.
        val data = packagesBuilder.buildBpmValue(bpm, supportsFloatingPointBPM)

        sendPackageToDeviceIfFeatureIsSupported(macAddress, transactionId, data)
    }

    /**
     * Single-packet commands are written only after GattMtuUtils.isMtuCorrect accepts the device's
     * MTU. Otherwise the command is dropped, and the error log appends the effective write MTU (or
     * null) directly after the address.
     */
    private fun sendCommandData(macAddress: String, commandByte: ByteArray, bleMediaControlIdentifier: Int) {
        if (GattMtuUtils.isMtuCorrect(getBleDevice(macAddress))) {
            sendPackageToDeviceIfFeatureIsSupported(macAddress, bleMediaControlIdentifier, commandByte)
        } else {
            SbLog.loge(
                TAG,
                "Device not ready to write when trying to send a command packer of type $bleMediaControlIdentifier. macAddress: $macAddress${getBleDevice(macAddress)?.effectiveWriteMtuSize}",
            )
        }
    }

    /**
     * Returns true when a connection attempt was started. It returns false when Bluetooth is
     * unsupported or off, when the address is null, or when the device must be scanned for first.
     * Order: scan callback, SbDevice registration, discovery timeout, then either the
     * queue-and-scan path or the connect path with its setup timeout.
     */
    override fun connect(macAddress: String?, reconnecting: Boolean): Boolean {
        if (bleManager == null) {
            // A manager whose bleManager is still null gets its scan callback set up before any
            // device lookup below.
            initScanCallback()
        }

        if (!isBluetoothSupportedAndEnabled() || macAddress == null) {
            return false
        }

        //if device is not discovered, add it to list of devices to connect
        var bleDevice: BleDevice = getBleDevice(macAddress) ?: BleDevice.NULL

        // For an unknown address the bonded list is searched only to log that a bond exists
        // without a discovery yet. bleDevice itself stays NULL.
        if (bleDevice == BleDevice.NULL) {
            val bondedDevice =
                bleManager?.devices_bonded?.firstOrNull { it.macAddress == macAddress }
                    ?: BleDevice.NULL
            if (bondedDevice != BleDevice.NULL && !bondedDevice.`is`(BleDeviceState.DISCOVERED)) {
                SbLog.logi(TAG, "Connect(): Bonded device not discovered yet: $macAddress")
            }
        }

        // Discovered or bonded: this is enough for Pulse and for unknown types. isDiscovered is
        // the stricter test used for the Core family.
        val isDiscoveredOrBonded: Boolean =
            (bleManager != null && bleDevice != BleDevice.NULL && (bleDevice.`is`(
                BleDeviceState.DISCOVERED
            ) || bleDevice.`is`(BleDeviceState.BONDED)))

        val isDiscovered =
            (bleManager != null && bleDevice != BleDevice.NULL && bleDevice.`is`(BleDeviceState.DISCOVERED))

        val deviceType = bleDevice.sbDeviceType(context, macAddress)

        val isNameDiscovered = bleDevice.isNameDiscovered()
        // Chooses between scanning first and connecting now. Pulse and unknown or null types may
        // connect when discovered or bonded and the name is known; Core, Core 2 and Spark need
        // DISCOVERED and a known name. Example: a bonded Core with a known name that is not
        // DISCOVERED gives true and is scanned for. A NULL device gives true in every branch.
        val deprioritizePulse = when (deviceType) {
            SbDeviceType.PULSE_DEVICE -> !(isDiscoveredOrBonded && isNameDiscovered)
            SbDeviceType.CORE_DEVICE,
            SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> !isDiscovered || !isNameDiscovered

            SbDeviceType.UNKNOWN_DEVICE, null -> !isDiscoveredOrBonded || !isNameDiscovered
        }

        // Creates the SbDevice when it is missing, so the state broadcasts and timeouts below have
        // a device to act on. With a null type nothing is created, and startDiscoveryTimeout then
        // only logs.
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

        // Any device not yet DISCOVERED gets the 20-second discovery timeout. This includes a
        // bonded Pulse that connects right away.
        if (!bleDevice.`is`(BleDeviceState.DISCOVERED)) {
            startDiscoveryTimeout(macAddress)
        }

        // Queue path. The address joins devicesToConnect and a scan starts, with state 1
        // broadcast. The searching toast appears only when getDevice still finds nothing at this
        // point. The caller gets false because no connection was begun.
        if (deprioritizePulse) {
            val existsInDevices = getDevice(macAddress) != null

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

        // State 5 is broadcast for a reconnection and 2 for a first connection. Both go through
        // broadCastNewState, which notifies the listeners when the stored state changes.
        if (reconnecting) {
            broadCastNewState(macAddress, 5)
        } else {
            broadCastNewState(macAddress, 2)
        }

        // The address is no longer pending. Once no address is pending the scan is stopped.
        devicesToConnect.remove(macAddress)

        if (devicesToConnect.size == 0) {
            stopScanSbDevices()
        }


        // A discovered device no longer needs its discovery timeout, so that timeout is cancelled
        // before the connection timeout is armed.
        if (bleDevice.`is`(BleDeviceState.DISCOVERED)) {
            val sbDevice = getDevice(macAddress)
            sbDevice?.resetDiscoveryTimeoutCallback()
        }

        // bleDevice is never NULL here, because a NULL device makes every branch of
        // deprioritizePulse true and returns above.
        super.connect(bleDevice)
        // If finishDeviceSetupIfNeeded does not cancel it in time, connectionTimeoutTask fires and
        // calls disconnectAndSmartReconnect.
        startConnectionAndSetupTimeout(macAddress, reconnecting)

        return true
    }

    /**
     * Marks the address as a voluntary disconnect and drops it from the pending-connect list. For
     * an INITIALIZED device it first releases the tap and wheel locks, sends the
     * before-disconnection packet and clears the multilink flag; then the base class tears the
     * link down. A missing bleManager, address or library device only logs, and none of the sets
     * change.
     */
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


        // Being on toDisconnect makes disconnectAndSmartReconnect refuse to reconnect, and it is
        // one of the flags onDeviceDisconnected passes to GattDisconnectionReason. The contains
        // check keeps a single entry.
        if (!devices.toDisconnect.contains(macAddress)) {
            devices.toDisconnect.add(macAddress)
        }

        devicesToConnect.remove(macAddress)

        val bleDevice = getBleDevice(macAddress)
        // The three pre-disconnect writes need a connected device; sendPackageToDevice refuses any
        // device that is not CONNECTED.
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

    /**
     * Loops over a copy of the INITIALIZED devices, so each disconnect call can change the
     * library's set without disturbing the loop.
     */
    override fun disconnectAll() {
        SbLog.log(TAG, "SBP disconnectAll() called. For FOTA: $isChangingToDfuMode")
        getInitializedDevices().forEach { bleDevice ->
            disconnect(macAddress = bleDevice.macAddress)
        }
    }

    /**
     * A device that is not a PushNotificationDevice is disconnected. A PushNotificationDevice on
     * the authorized list stays connected, with only the Metronome Configuration notification
     * turned off. An unauthorized one is disconnected. With a null context, push-notification
     * devices are left untouched. reEnableMetronomeIndicationForPushNotificationDevices turns the
     * notification back on.
     */
    override fun disconnectAllExceptPushNotificationDevices() {
        getInitializedDevices().forEach { bleDevice ->
            val discoveredDevice = getDevice(bleDevice.macAddress)

            if (discoveredDevice !is PushNotificationDevice) {
                disconnect(macAddress = bleDevice.macAddress)
            } else {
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

    /**
     * States 0, 3 and 4 end any pending connect for the address. Listeners hear about the change
     * only when devices.updateStatus reports that the state actually changed, so repeating the
     * same state is silent. Callers such as finishDeviceSetupIfNeeded use the return value to
     * detect a failed update.
     */
    override fun broadCastNewState(
        macAddress: String,
        state: Int
    ): Boolean {

        if (state == 0 ||
            state == 3 ||
            state == 4
        ) {
            if (devicesToConnect.contains(macAddress)) {
                devicesToConnect.remove(macAddress)
            }
        }

        val updated = devices.updateStatus(macAddress, state)
        if (updated) {
            listener?.onDevicesUpdate()
            connectedDevicesBatteryPercentageListener?.onDevicesUpdate(getConnectedDevices())
        }
        return updated
    }

    /**
     * numerator is stored before the null check, so later count-in and round-trip parsing see the
     * new value even without a device. A ClassicSyncDevice with a non-zero latency gets the
     * variant that carries its latency. All variants use transaction 207.
     */
    private fun sendTimeSignature(device: SbDevice?, numerator: Int, denominator: Int) {
        this.numerator = numerator
        if (device == null) return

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

    /**
     * Subdivisions go out under transaction 191, built from numerator, denominator and one int per
     * beat.
     */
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

    /**
     * Sends only when a listener exists and onRhythmAsked returns a rhythm. Subdivisions use the
     * given metronome data. Accents use the stored numerator, the rhythm's denominator and the
     * given accent array.
     */
    private fun sendSbDCountInConfiguration(
        macAddress: String,
        sbMetronomeData: SbMetronomeData
    ) {
        listener?.run {
            this.onRhythmAsked()?.let {
                SbLog.log("SBP Count In", "Send Count In Config to pulses")
                sendSubdivisionArray(
                    macAddress,
                    sbMetronomeData.numerator,
                    sbMetronomeData.denominator,
                    sbMetronomeData.subdivionsAsIntArray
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

    /**
     * Schedules BatteryNotificationTask on a new Timer every 500 ms, starting at once. The Handler
     * is null when the calling thread has no Looper.
     */
    private fun testBatteryNotifications() {
        val myLooper = Looper.myLooper()
        var mHandler: Handler? = null
        if (myLooper != null) {
            mHandler = Handler(myLooper)
        }
        val handler = mHandler
        val timer = Timer()

        val batteryNotificationTask = BatteryNotificationTask(handler, this)
        with(timer) {
            schedule(
                batteryNotificationTask,
                0,
                1000 / 2
            )
        }
    }

    /**
     * Acts on Core-family devices that have an SbDevice. A FendebexSync device that is not in a
     * timestamp series has its sync state cleared first. A timestamp request is then asked for;
     * sendFendebexSyncTimestampRequest itself skips devices that are mid-series or not
     * FendebexSync.
     */
    private fun updateTimestampSyncForAllFendebexSyncDevice() {
        getInitializedDevices().forEach { bleDevice: BleDevice ->
            when (bleDevice.sbDeviceType()) {
                SbDeviceType.PULSE_DEVICE, SbDeviceType.UNKNOWN_DEVICE -> {
                }

                SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                    getDevice(bleDevice.macAddress)?.let { sbDevice ->
                        if (sbDevice is FendebexSyncDevice) {
                            if (sbDevice.isTimestampSyncSeriesInProgress.not()) {
                                fendebexSyncManager.clear(sbDevice)
                            }
                        }
                        sendFendebexSyncTimestampRequest(bleDevice.macAddress)
                    }
                }
            }
        }
    }

    /**
     * The toast is posted on the default EventBus; messageId is a string resource id.
     */
    override fun broadcastToast(messageId: Int) {
        val event = GattToastEvent(messageId)
        EventBus.getDefault().post(event)
    }

    /**
     * DeviceLowBatteryEvent is posted only when GattAlertUtils sees the percentage cross below the
     * low level, so a device that stays low is not reported again on each reading.
     */
    override fun broadcastLowBatteryAlertIfNeeded(
        previousBatteryPercentage: Int,
        currentBatteryPercentage: Int,
        deviceName: String
    ) {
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

    /**
     * With two or more connected devices, each gets the multilink flag set to true. With one,
     * nothing is sent; disconnect clears the flag on a device that leaves.
     */
    override fun createMultilinkAwareness() {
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

    /**
     * Lets framers request a plain list refresh. Unlike broadCastNewState, it does not notify the
     * connected-devices listener.
     */
    override fun broadcastDevicesUpdatedFromGattFramer() {
        this.listener?.run {
            onDevicesUpdate()
        }
    }

    // Device state and info

    override fun disconnectAndSmartReconnect(
        macAddress: String,
        reason: SbReconnectionAttemptReason
    ): Boolean {
        // Disconnects and decides whether another attempt is allowed. It is allowed while
        // sbReconnectionAttempt is below 2, or at exactly 2 when the reason is BONDING_TIMED_OUT,
        // and it is refused for any address on toDisconnect. Example: attempt 2 with
        // DIS_READ_ERROR gives false, so the counter resets and ReconnectionFailedEvent is posted.
        // An address without an SbDevice returns false and is not disconnected.
        SbLog.log(TAG, "🧠 disconnectAndSmartReconnect() called")
        // Read before disconnect below, because disconnect itself adds the address to
        // toDisconnect; reading it afterwards would refuse every attempt.
        val isDeviceMarkedForDisconnection = devices.toDisconnect.contains(macAddress)
        val device = getDevice(macAddress)
        if (device != null) {
            val shouldReconnect = (device.sbReconnectionAttempt < 2 || device.sbReconnectionAttempt == 2 && reason == SbReconnectionAttemptReason.BONDING_TIMED_OUT) &&
                !isDeviceMarkedForDisconnection // Device is marked for disconnection - don't reconnect
            disconnect(macAddress)
            SbLog.log(
                device.TAG,
                "🧠 disconnectAndSmartReconnect() - [shouldReconnect: $shouldReconnect, attempt: ${device.sbReconnectionAttempt}]"
            )
            if (shouldReconnect) {
                // The counter is incremented at once. With three consecutive allowed calls it goes
                // 0, 1, 2; the third is allowed only for a bonding timeout. The delayed block runs
                // 300 ms later on the main looper and re-reads toDisconnect and the SbDevice.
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
                // Giving up resets the counter, so a later connect starts counting from zero.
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

    /**
     * Final setup step. It is skipped when the device is already in state 4 or the MTU check
     * fails. A device missing from the library's INITIALIZED set goes to
     * disconnectAndSmartReconnect instead. Otherwise, in order: the retry counter is reset, state
     * 4 is set, the setup timeout is cancelled, connectionDate is stamped, a stored lock is
     * re-sent, ConnectionEvent is posted, multilink flags are refreshed, the address is saved as
     * last connected, and the metronome play state is pushed.
     */
    override fun finishDeviceSetupIfNeeded(macAddress: String) {
        val device = getDevice(macAddress)

        if (device != null) {
            val isMtuCorrect = GattMtuUtils.isMtuCorrect(getBleDevice(macAddress))

            // State 4 is the finished state. Checking it first makes repeated calls do nothing
            // once setup has completed.
            if (device.connectionState != 4 && isMtuCorrect) {
                val isDeviceInSweetBlueArray = getInitializedDevices().any {
                    it.macAddress == macAddress
                }

                if (!isDeviceInSweetBlueArray) {
                    disconnectAndSmartReconnect(macAddress, SbReconnectionAttemptReason.DEVICE_NOT_FOUND_IN_DEVICE_CACHE)
                    return
                }

                device.sbReconnectionAttempt = 0
                SbLog.log(TAG, "🏁 Finishing device setup for ${device.name}!")

                val connectionStateChanged = broadCastNewState(macAddress, 4)
                if (!connectionStateChanged) {
                    SbLog.loge(device.TAG, "finishDeviceSetupIfNeeded: failed to set the state!")
                }

                // Without this cancel, the pending setup timeout would still fire and disconnect a
                // device that finished in time.
                device.connectionTimeoutRunnable?.let { runnable ->
                    device.connectionTimeoutHandler?.removeCallbacks(runnable)
                }
                device.connectionDate = Date()
                // The stored tap and wheel lock values are sent again only when one of them is
                // set.
                if (device.isLocked()) {
                    sendInteractionLock(macAddress, device.isTapLocked, device.isWheelLocked)
                }

                EventBus.getDefault().post(ConnectionEvent(device))
                createMultilinkAwareness()
                SbLog.log(TAG, "${device.name} connected with battery level:${device.batteryPercentage}")
                // The address is saved under last_device_connected in SharedPreferences.
                SharedPreferencesUtils.setString(context, "last_device_connected", macAddress)
                sendPlayPauseStateFromMetronome(macAddress)
            }
        }
    }

    /**
     * Marks the disconnect as voluntary, stops any pending connect and sends the unpair system
     * operation. disconnect runs 150 ms later on the main looper, after the unpair write has been
     * queued.
     */
    override fun forgetDevice(macAddress: String) {
        if (!devices.toDisconnect.contains(macAddress)) {
            devices.toDisconnect.add(macAddress)
        }

        devicesToConnect.remove(macAddress)

        sendSystemOperationData(
            macAddress,
            SbSystemOperations.SB_SYSTEM_OPERATION_UNPAIR
        )
        Handler(Looper.getMainLooper()).postDelayed(
            {
                disconnect(macAddress)
            },
            150
        )
    }

    /**
     * disconnect adds the mark as well. Marking first still leaves the address on toDisconnect
     * when disconnect returns early because bleManager or the library device is missing.
     */
    override fun futureDisconnectionIsVoluntary(macAddress: String) {
        if (!devices.toDisconnect.contains(macAddress)) {
            devices.toDisconnect.add(macAddress)
        }
        disconnect(macAddress)
    }

    override fun getActiveDevices(): HashMap<String, SbDevice> {
        return devices.getActive()
    }

    override fun getBestBleDeviceConfig(): BleDeviceConfig {
        return SbBleDeviceConfigWithoutBonding()
    }

    override fun getConnectedDevices(): HashMap<String, SbDevice> {
        return devices.getConnected()
    }

    override fun getDevice(macAddress: String): SbDevice? {
        return devices.getDevice(macAddress)
    }

    /**
     * device may be null; the packagesBuilder extension receives the nullable device and picks the
     * builder from it.
     */
    override fun getPackagesBuilder(macAddress: String): GattPackagesBuilderContract {
        val device = getDevice(macAddress)
        return device.packagesBuilder()
    }

    /**
     * Asks the BLE library directly, so the answer does not depend on an SbDevice existing. It is
     * false when bleManager is null or the library does not know the address.
     */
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
     * Same count as the variant overload, limited to CoreDevices whose isV2 is true.
     */
    override fun numberOfConnectedCoresTwo(variant: CoreProductVariant): Int = getConnectedDevices().values
        .filterIsInstance<CoreDevice>()
        .count { it.isV2 && variant == it.productVariant }

    override fun numberOfConnectedPulses(): Int {
        return getConnectedDevices().values.count { it is PulseDevice }
    }

    /**
     * End of the DIS chain. If the GATT database needs a refresh, the refresh is started and
     * nothing else happens in this call. Otherwise notifications are set up, setup is finished,
     * the hardware revision is tracked and init packages are sent. The type comes from the BLE
     * device, then from the SbDevice, then falls back to UNKNOWN_DEVICE.
     */
    override fun onAllProductDataFromDisSucceeded(macAddress: String) {
        val bleDevice = getBleDevice(macAddress)
        val device = getDevice(macAddress)

        // refreshGattDatabaseIfNeeded sets alreadyRefreshedGattDatabaseAfterConnection, so a later
        // call during the same connection skips the refresh and runs the setup. The flag is
        // cleared again in onDeviceDisconnected.
        val deviceNeedsGattRefresh = refreshGattDatabaseIfNeeded(device, bleDevice)
        if (!deviceNeedsGattRefresh) {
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

    /**
     * Makes sure an SbDevice for the connected BleDevice is in memory. It prefers the existing
     * one, then the one found while scanning, and otherwise builds a CoreDevice with the matching
     * product identifier, or a PulseDevice, with a default name per product when the native name
     * is null. The device's properties are then refreshed from the manufacturer data and stored.
     */
    override fun onDeviceConnectedAndBondedInitializeIt(bleDevice: BleDevice?) {
        if (bleDevice == null) {
            return
        }
        val sbDeviceFromScan = devices.scanned[bleDevice.macAddress]
        var sbDevice = getDevice(bleDevice.macAddress)

        if (sbDevice == null) {
            // We don't have the same reference in the local devices object
            // So we will try to build one, based on its advertisement data

            // Check for null sbDeviceFromScan
            if (sbDeviceFromScan == null) {
                when (bleDevice.sbDeviceType(context, bleDevice.macAddress)) {
                    com.fendebex.devices.constants.SbDeviceType.CORE_DEVICE -> {
                        sbDevice = CoreDevice(
                            bleDevice.macAddress,
                            bleDevice.name_native ?: "Core",
                            CoreProductIdentifier.CORE,
                            bleDevice.isInRecoveryMode()
                        )
                    }
                    com.fendebex.devices.constants.SbDeviceType.CORE2_DEVICE -> {
                        sbDevice = CoreDevice(
                            bleDevice.macAddress,
                            bleDevice.name_native
                                ?: "Core 2",
                            CoreProductIdentifier.CORE2,
                            bleDevice.isInRecoveryMode()
                        )
                    }
                    com.fendebex.devices.constants.SbDeviceType.SPARK_DEVICE -> {
                        sbDevice = CoreDevice(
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
                    // Unknown types get no SbDevice, so nothing is stored and later getDevice
                    // lookups for this address return null.
                    SbDeviceType.UNKNOWN_DEVICE -> sbDevice = null
                }
            } else {
                // Use sbDeviceFromScan if sbDeviceFromScan is not null
                sbDevice = sbDeviceFromScan
            }
        }

        if (sbDevice != null) {
            val manufacturerData = bleDevice.manufacturerData
            sbDevice.setupPropertiesFromAdvertisementData(manufacturerData)
            devices.setDeviceToMemory(sbDevice)
        }
    }

    /**
     * Resets the per-connection state on the SbDevice: timeouts, sync state, the GATT refresh flag
     * and the revisions. It then reports the disconnection on the EventBus in the branch matching
     * its cause. An address without an SbDevice is still reported, with the default name.
     */
    override fun onDeviceDisconnected(macAddress: String) {
        val device = getDevice(macAddress)
        val deviceName = device?.let {
            // Reset stuff
            it.isInFirstConnection = false
            it.resetDiscoveryTimeoutCallback()
            it.resetConnectionTimeoutCallback()
            if (it is FendebexSyncDevice) {
                fendebexSyncManager.clear(it)
            }
            // lastFirmwareRevision keeps the firmware from this connection before the firmware and
            // software revisions are reset to 0.0.0.
            it.lastFirmwareRevision = SemanticVersion(it.firmwareRevision.toString())
            it.alreadyRefreshedGattDatabaseAfterConnection = false
            it.firmwareRevision = SemanticVersion("0.0.0")
            it.softwareRevision = SemanticVersion("0.0.0")

            // Return
            it.name
        } ?: "Fendebex"
        // Built from Bluetooth availability, voluntary-disconnect membership (toDisconnect or
        // intentionallyDisconnected), toPowerOff and notRecognized. Its value selects the branch
        // below.
        val disconnectingFromDevice = GattDisconnectionReason(
            isBluetoothSupportedAndEnabled(),
            devices.toDisconnect.contains(macAddress) || devices.intentionallyDisconnected.contains(macAddress),
            devices.toPowerOff.contains(macAddress),
            devices.notRecognized.contains(macAddress)
        )
        // A disconnection recorded with the reason Device_Factory_Resetting is handed to
        // onDeviceFactoryReset on the main looper. The stored reason is cleared, so only this one
        // disconnection is treated that way, and none of the address sets change in this branch.
        val factoryResetDus = SharedPreferencesUtils.getString(
            context,
            "device_connection_released_reason",
            ""
        )
        if (factoryResetDus == "Device_Factory_Resetting") {
            Handler(Looper.getMainLooper()).post {
                onDeviceFactoryReset(macAddress)
            }
            SharedPreferencesUtils.setString(
                context,
                "device_connection_released_reason",
                ""
            )
        } else {
            when (disconnectingFromDevice.value) {
                // Device not recognized as authentic: the address leaves notRecognized and
                // toDisconnect and joins intentionallyDisconnected, which makes
                // shouldRetryConnection return false for it.
                4 -> {
                    devices.notRecognized.remove(macAddress)
                    devices.toDisconnect.remove(macAddress)
                    devices.intentionallyDisconnected.add(macAddress)

                    EventBus.getDefault().post(DeviceNotRecognizedAsAuthenticEvent())
                }
                // Power-off: the address leaves toPowerOff and a power-off event with the device
                // name is posted. It is not added to intentionallyDisconnected.
                3 -> {
                    devices.toPowerOff.remove(macAddress)
                    EventBus.getDefault().post(DisconnectionPowerOffEvent(deviceName, macAddress))
                }
                // Voluntary disconnect: the mark moves from toDisconnect to
                // intentionallyDisconnected, which stops automatic retries, and the event reports
                // the drop as intended.
                2 -> {
                    devices.toDisconnect.remove(macAddress)
                    devices.intentionallyDisconnected.add(macAddress)

                    EventBus.getDefault().post(DisconnectionEvent(deviceName, macAddress, true))
                }
                // Value 1 also reports an intended drop, but changes no set.
                1 -> {
                    EventBus.getDefault().post(DisconnectionEvent(deviceName, macAddress, true))
                }
                // Value 0 reports an unintended drop.
                0 -> {
                    EventBus.getDefault().post(DisconnectionEvent(deviceName, macAddress, false))
                }
            }
        }
    }

    /**
     * Runs after the init packages. It re-applies advertisement data when the library has
     * manufacturer data, saves the device through parseUtilities and tells the listener. The first
     * time each product type connects, it then tracks that connection and sets the per-type
     * SharedPreferences flag.
     */
    override fun onDeviceInitPackagesSent(device: SbDevice) {
        val bleDevice = getBleDevice(device.macAddress)
        bleDevice?.let {
            it.getManufacturerData()?.let { manufacturerData ->
                device.setupPropertiesFromAdvertisementData(manufacturerData)
            }
        }

        parseUtilities.saveDeviceLocally(device)
        listener?.onDeviceSaved(device.macAddress)

        bleDevice?.let {
            it.sbDeviceType()?.let { type ->
                val sharedPrefsKey = when (type) {
                    SbDeviceType.PULSE_DEVICE -> "Device First Connection"
                    SbDeviceType.CORE_DEVICE -> "Core First Connection"
                    SbDeviceType.CORE2_DEVICE -> "Core2 First Connection"
                    SbDeviceType.SPARK_DEVICE -> "Spark First Connection"
                    SbDeviceType.UNKNOWN_DEVICE -> ""
                }

                // A blank key or a flag that is already true skips onFirstSbDeviceConnected, so
                // each product type is tracked once per stored preference.
                sharedPrefsKey.takeIf {
                    it.isNotBlank() && !SharedPreferencesUtils.getBoolean(context, it, false)
                }?.let {
                    onFirstSbDeviceConnected(sbDeviceType = type, sharedPrefsKey = sharedPrefsKey)
                }
            }
        }
    }

    /**
     * deviceFromParse is the stored copy, or null when nothing was stored. Null marks the
     * in-memory device as being in its first connection. Otherwise the stored copy is merged with
     * the in-memory device and replaces it in the registry. Without an in-memory device nothing
     * happens.
     */
    override fun onDeviceLoaded(deviceFromParse: SbDevice?, deviceAddress: String) {
        val isFirstConnection = deviceFromParse == null

        getDevice(deviceAddress)?.let {
            if (isFirstConnection) {
                it.isInFirstConnection = true
            } else if (deviceFromParse != null) {
                deviceFromParse.mergeWithDeviceInMemory(it)
                devices.setDeviceToMemory(deviceFromParse)
            }
        }

    }

    /**
     * Only CoreDevices take the overridden name, are saved and trigger a list refresh; other types
     * are ignored.
     */
    override fun onDeviceNameChangeSucceeded(device: BleDevice) {
        val macAddress = device.getMacAddress()
        val sbDevice = getDevice(macAddress)
        if (sbDevice != null && sbDevice is CoreDevice) {
            sbDevice.name = device.getName_override()
            parseUtilities.saveDeviceLocally(sbDevice)
            broadcastDevicesUpdatedFromGattFramer()
        }
    }

    /**
     * A null list becomes empty and null entries are dropped before the devices are registered.
     */
    override fun onDevicesLoaded(devicesFromParse: ArrayList<SbDevice?>?) {
        devices.initializeDevicesIfNeeded(ArrayList(devicesFromParse.orEmpty().filterNotNull()))
    }

    override fun onFirstSbDeviceConnected(sbDeviceType: SbDeviceType, sharedPrefsKey: String) {
        sbAnalyticsUtils.trackSbDeviceFirstConnection(sbDeviceType)
        SharedPreferencesUtils.setBoolean(context, sharedPrefsKey, true)
    }

    /**
     * A failed DIS read first tries disconnectAndSmartReconnect. When no retry is allowed, the
     * address joins notRecognized, one of the inputs of GattDisconnectionReason, and is
     * disconnected. A failed SOFTWARE_REVISION read also posts the app-update event.
     */
    override fun onProductDataFromDisFailed(macAddress: String, property: DeviceInformationServiceProperties) {
        if (!disconnectAndSmartReconnect(macAddress, SbReconnectionAttemptReason.DIS_READ_ERROR)) {
            devices.notRecognized.add(macAddress)
            disconnect(macAddress)
            if (property == DeviceInformationServiceProperties.SOFTWARE_REVISION) {
                broadcastAppUpdateRequired()
            }
        }
    }

    /**
     * Only FIRMWARE_REVISION has extra work: a device that supports new sync is registered in
     * newSync, and the firmware version is tracked. For every property other than NO_PROPERTY the
     * next missing property is then read. This is how the DIS reads chain one after another.
     */
    override fun onProductDataFromDisSucceeded(macAddress: String, property: DeviceInformationServiceProperties) {
        when (property) {
            DeviceInformationServiceProperties.MANUFACTURER,
            DeviceInformationServiceProperties.DEVICE_MODEL,
            DeviceInformationServiceProperties.HARDWARE_REVISION,
            DeviceInformationServiceProperties.SOFTWARE_REVISION,
            DeviceInformationServiceProperties.NO_PROPERTY -> {}

            DeviceInformationServiceProperties.FIRMWARE_REVISION -> {
                getDevice(macAddress)?.let {
                    if (it.supportsNewSync) {
                        devices.newSync[macAddress] = it
                    }
                    getBleDevice(macAddress)?.let { bleDevice ->
                        sbAnalyticsUtils.trackFirmwareVersion(
                                it.firmwareRevision.toString(),
                                bleDevice.sbDeviceType()
                        )
                    }
                }
            }
        }

        if (property != DeviceInformationServiceProperties.NO_PROPERTY) {
            getBleDevice(macAddress)?.let { bleDevice ->
                if (!bleDevice.isNull) {
                    readNextMissingDisProperty(bleDevice)
                } else {
                    SbLog.loge(TAG, "Can't proceed with a NULL device (DIS succeeded)")
                    return
                }
            }
        }
    }

    // DIS reads

    override fun readProductDataFromDis(bleDevice: BleDevice, characteristicUuid: UUID) {

        // The DIS read is issued only when the device lists feature 239, the same id
        // sendReadRequestWithBLEIdentifier checks, and only while the BLE device is connected or
        // still connecting.
        if (devices.deviceSupportsFeature(bleDevice.macAddress, 239)) {
            val read = BleRead(
                    SbDeviceCommonProfile.DeviceInformationService.uuid,
                    characteristicUuid
            )

            if (!bleDevice.`is`(BleDeviceState.CONNECTED) && !bleDevice.`is`(BleDeviceState.CONNECTING_OVERALL)) {
                SbLog.loge(TAG, "Can't readProductDataFromDis because device is not connected or connecting")
                return
            }

            bleDevice.read(read)
        }
    }

    override fun readManufacturerName(bleDevice: BleDevice) {
        broadcastDebugToast("Reading DIS \uD83D\uDC53")
        readProductDataFromDis(bleDevice, SbDeviceCommonProfile.DeviceInformationService.Manufacturer.uuid)
    }

    override fun readModelNumber(bleDevice: BleDevice) {
        readProductDataFromDis(bleDevice, SbDeviceCommonProfile.DeviceInformationService.Model.uuid)
    }

    override fun readHardwareRevision(bleDevice: BleDevice) {
        readProductDataFromDis(
            bleDevice,
            SbDeviceCommonProfile.DeviceInformationService.HardwareRevision.uuid
        )
    }

    override fun readFirmwareRevision(bleDevice: BleDevice) {
        readProductDataFromDis(
            bleDevice,
            SbDeviceCommonProfile.DeviceInformationService.FirmwareRevision.uuid
        )
    }

    override fun readSoftwareRevision(bleDevice: BleDevice) {
        readProductDataFromDis(
            bleDevice,
            SbDeviceCommonProfile.DeviceInformationService.SoftwareRevision.uuid
        )
    }

    /**
     * Chooses the next property through DeviceInformationUtils, or MANUFACTURER when no SbDevice
     * exists, and starts its read. NO_PROPERTY means all properties are present and hands over to
     * onAllProductDataFromDisSucceeded. onProductDataFromDisSucceeded calls back into this method
     * after each property.
     */
    override fun readNextMissingDisProperty(bleDevice: BleDevice) {

        if (bleDevice == null) {
            SbLog.logw(TAG, "Can't read DIS property from null bleDevice object")
            return
        }

        val device = getDevice(bleDevice.macAddress)

        val nextProperty = if (device == null) DeviceInformationServiceProperties.MANUFACTURER
        else DeviceInformationUtils.getNextDisPropertyToRead(device)

        SbLog.log(TAG, "Next DIS property to read: $nextProperty")

        if (device == null) {
            SbLog.logw(TAG, "But the DIS SbDevice is null!")
        }

        when (nextProperty) {
            DeviceInformationServiceProperties.MANUFACTURER ->      readManufacturerName(bleDevice)
            DeviceInformationServiceProperties.DEVICE_MODEL ->      readModelNumber(bleDevice)
            DeviceInformationServiceProperties.FIRMWARE_REVISION -> readFirmwareRevision(bleDevice)
            DeviceInformationServiceProperties.HARDWARE_REVISION -> readHardwareRevision(bleDevice)
            DeviceInformationServiceProperties.SOFTWARE_REVISION -> readSoftwareRevision(bleDevice)
            DeviceInformationServiceProperties.NO_PROPERTY -> {
                SbLog.log(TAG, "Success! Got all the DIS info")
                onAllProductDataFromDisSucceeded(bleDevice.macAddress)
            }
        }
    }

    //region Classic Sync
    fun parseRoundTripFromData(macAddress: String, data: ByteArray) {
        // Delegates to ClassicSyncManager with the current INITIALIZED devices, the registry, the
        // listener and the stored bpm and numerator.
        ClassicSyncManager.parseRoundTripFromData(
                this, macAddress, data, getInitializedDevices(),
                devices, listener, bpm, numerator)
    }
    //endregion

    // Pulse-specific

    override fun powerOff(macAddress: String) {
        // The address joins toPowerOff, one of the inputs of GattDisconnectionReason. Tap and
        // wheel are unlocked first, then the power-off package goes out under transaction 4, the
        // same id the before-disconnection packet uses.
        SbLog.log(TAG, "SBP Power Off Pulse device with macAddress: $macAddress")

        if (!devices.getToPowerOff().contains(macAddress)) {
            devices.getToPowerOff().add(macAddress)
        }

        sendInteractionLock(
            macAddress = macAddress,
            isTapLocked = false,
            isWheelLocked = false
        )

        getPackagesBuilder(macAddress).buildPowerOffData().let {
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 4, it)
        }
    }

    override fun powerOffAll() {
        getInitializedDevices().forEach { device ->
            device.macAddress?.let {
                powerOff(it)
            }
        }
    }

    /**
     * An unknown address returns before anything changes. Pulse values go through
     * updateBatteryPercentageWithRawValue; Core-family values are stored as given. The previous
     * percentage, read before the update, feeds the low-battery check. The device is then asserted
     * to be connected and both listeners are refreshed.
     */
    override fun processNewBatteryValue(macAddress: String, rawBatteryPercentage: Int) {
        val sbDevice = getDevice(macAddress) ?: run {
            SbLog.loge(TAG, "Process Battery - Device not found in the array!")
            return
        }

        val previousBatteryPercentage = sbDevice.batteryPercentage

        // Get BleDevice from BleManager to find out SbDeviceType.
        // Specific percentage handling for different devices.
        val bleDevice = getBleDevice(macAddress)
        val deviceType = bleDevice?.sbDeviceType()
        when (deviceType) {
            SbDeviceType.PULSE_DEVICE -> sbDevice.updateBatteryPercentageWithRawValue(rawBatteryPercentage)

            SbDeviceType.SPARK_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.CORE_DEVICE ->
                sbDevice.batteryPercentage = rawBatteryPercentage

            null -> SbLog.loge(TAG, "Process Battery - Device not found in the BleManager!")
            SbDeviceType.UNKNOWN_DEVICE -> SbLog.loge(TAG, "Process Battery - UNKNOWN_DEVICE, this… cannot… be!")
        }

        broadcastLowBatteryAlertIfNeeded(previousBatteryPercentage, sbDevice.batteryPercentage, sbDevice.name)

        sbDevice.assertIsConnected("Received battery value on illegal connection state: ${sbDevice.connectionState}")

        listener?.onDevicesUpdate()

        connectedDevicesBatteryPercentageListener?.let {
            it.onDevicesUpdate(getConnectedDevices())
        } ?: SbLog.loge(TAG, "Process Battery - Device not found in the array!")
    }

    /**
     * Counterpart of disconnectAllExceptPushNotificationDevices: for each authorized
     * push-notification device, the Metronome Configuration notification is enabled again. With a
     * null context nothing is enabled.
     */
    override fun reEnableMetronomeIndicationForPushNotificationDevices() {
        // Enable Metronome Service indication for authorized push notification devices
        getInitializedDevices().forEach { device ->
            if (getDevice(device.macAddress) is PushNotificationDevice)
                context?.let {
                    if (SharedPreferencesUtils.checkIfDeviceIsInAuthorizedList(
                                    context as Context,
                                    device.macAddress)) {
                        device.enableNotify(
                                CoreProfile.MetronomeService.Configuration.notify
                        )
                    }
                }
        }
    }

    // Generic device actions

    override fun readFromDevice(macAddress: String, transactionId: Int) {
        // The bleRead extension maps the transaction id to a read. Ids with no mapping give
        // BleRead.INVALID, and nothing is read for them.
        val bleDevice = getBleDevice(macAddress)

        if (macAddress == null || bleDevice === BleDevice.NULL) {
            SbLog.loge(TAG, "Error trying to read a BLE package: Invalid conditions")
            return
        }

        bleDevice?.let {
            val bleRead = it.bleRead(transactionId)
            if (bleRead != BleRead.INVALID) {
                it.read(bleRead)
            }
        }
    }

    override fun readFromDeviceIfFeatureIsSupported(
            macAddress: String,
            transactionId: Int) {
        if (macAddress != null && devices.deviceSupportsFeature(macAddress, transactionId)) {
            readFromDevice(macAddress, transactionId)
        }
    }

    /**
     * These read helpers differ only in transaction id. Each one is skipped for a device that does
     * not list that id as a feature.
     */
    override fun readDeviceSettings(macAddress: String) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 223
        )
    }

    override fun readMetronomeSettings(macAddress: String) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 252
        )
    }

    override fun readChargerState(macAddress: String) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 244
        )
    }

    override fun readBatteryLevel(macAddress: String) {
        SbLog.log(TAG, "\uD83D\uDCE1\uD83D\uDD0B Reading battery level")
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 13
        )
    }

    override fun readMetronomeConfiguration(macAddress: String) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 254
        )
    }

    override fun readAppDockConfiguration(macAddress: String) {
        SbLog.log(TAG, "\uD83D\uDCF2 Reading App dock configuration")
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 260
        )
    }

    override fun readUserInstallationId(macAddress: String) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 250
        )
    }

    fun readUiNavigationIdentifier() {
        // TODO: Implement
    }

    fun readUserInteractionId() {
        // TODO: Implement
    }
    /**
     * Acts only for devices with supportsReadRequests and a known BLE device. Pulse gets read
     * requests for BPM (111) and the numerator (7), plus colour reads for ids 3, 4 and 5. The Core
     * family reads battery, charger state, device settings and metronome settings.
     * sendInitPackages calls this in place of pushing stored settings.
     */
    override fun readAllSettingsDataFromDevice(device: SbDevice) {
        device?.let { d ->
            if (d.supportsReadRequests) {
                val macAddress = d.macAddress

                when (getBleDevice(macAddress)?.sbDeviceType() ?: return) {
                    SbDeviceType.PULSE_DEVICE -> {

                        // Read current BPM
                        sendReadRequestWithBLEIdentifier(macAddress, 111)

                        // Read current numerator of time signature
                        sendReadRequestWithBLEIdentifier(macAddress, 7)

                        // Read Color settings
                        sendColorReadRequestWithColorID(macAddress, 3)
                        sendColorReadRequestWithColorID(macAddress, 4)
                        sendColorReadRequestWithColorID(macAddress, 5)
                    }

                    SbDeviceType.SPARK_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.CORE_DEVICE -> {
                        readBatteryLevel(macAddress)
                        readChargerState(macAddress)

                        readDeviceSettings(macAddress)
                        readMetronomeSettings(macAddress)
                    }
                    SbDeviceType.UNKNOWN_DEVICE -> SbLog.loge(TAG, "Can't read from an UNKNOWN_DEVICE")
                }
            }
        }
    }

    /**
     * Refreshes the GATT database once per connection for devices that need it.
     */
    override fun refreshGattDatabaseIfNeeded(sbDevice: SbDevice?, bleDevice: BleDevice?): Boolean {
        if (bleDevice != null &&
            sbDevice != null &&
            sbDevice.shouldRefreshGattDatabaseAfterConnection() &&
            !sbDevice.alreadyRefreshedGattDatabaseAfterConnection
        ) {
            // Set before the refresh starts; onDeviceDisconnected sets it back to false for the
            // next connection.
            sbDevice.alreadyRefreshedGattDatabaseAfterConnection = true
            SbLog.logi(
                sbDevice.TAG,
                "Refreshing Gatt Database for ${sbDevice.name}, ${sbDevice.macAddress}"
            )
            bleDevice.refreshGattDatabase()
            return true
        }
        return false
    }

    /**
     * Accepts accent 0, 1 or 2; anything else is logged and dropped. The colour is stored on the
     * SbDevice and, when send is true, written: Pulse gets one RGBW accent package, and the Core
     * family gets the full metronome settings plus, while the metronome is not playing, a colour
     * preview with id 41. colorMap is updated even when no SbDevice exists.
     */
    override fun sendAccentColor(macAddress: String, accent: Int, color: SbDeviceColor, send: Boolean) {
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

        if (device != null) listener?.onDevicesUpdate()

        if (send) {
            val isAudioPlaying = listener?.isMetronomePlaying() ?: false

            when (device?.sbDeviceType()) {
                SbDeviceType.PULSE_DEVICE -> {
                    sendSettingsPackageToDevice(macAddress, getPackagesBuilder(macAddress).buildPulseAccentRgbwColor(accent, color, isAudioPlaying))
                }
                SbDeviceType.CORE_DEVICE,
                SbDeviceType.CORE2_DEVICE,
                SbDeviceType.SPARK_DEVICE -> {
                    sendMetronomeSettings(macAddress, SbMetronomeSettings(device))
                    if (!isAudioPlaying) {
                        sendRgbwColor(macAddress, 41, color)
                    }
                }
                SbDeviceType.UNKNOWN_DEVICE, null -> SbLog.logw(TAG, "Can't send color to null or UNKNOWN device")
            }
        }

        // The first colour for an address creates a zeroed three-slot array. Example: accent 2
        // with colour c on a new address stores [0, 0, display of c].
        colorMap[macAddress]?.also {
            it[accent] = color.getDisplayColorInt()
        } ?: run {
            colorMap[macAddress] = intArrayOf(0, 0, 0)
            colorMap[macAddress]?.set(accent, color.getDisplayColorInt())
        }

        // Only changes for the first address ever put in colorMap reach onTickColorChanged; the
        // LinkedHashMap's insertion order decides which address that is. The map is not empty here
        // because the address was just added.
        colorMap.keys.first().apply {
            if (this == macAddress) {
                listener?.onTickColorChanged(accent, color.getDisplayColorInt())
            }
        }
    }

    override fun sendAlarmSettingChange(macAddress: String) {
        // Precondition: the address must belong to a CoreDevice, or the cast throws.
        val device = getDevice(macAddress) as CoreDevice
        val data = SbDeviceSettingsData(device)
        sendSettingsData(macAddress, data)
    }

    fun sendAnalyticsReadRequest(macAddress: String) {
    }

    override fun sendAppDockConfiguration(macAddress: String, array: ByteArray) {
        SbLog.log(TAG, "📲 Writting App dock configuration")
        if (devices.deviceSupportsFeature(macAddress, 260)) {
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 260, array)
        }
    }

    override fun sendChargingLightChange(macAddress: String) {
        // Precondition: the address must belong to a CoreDevice, or the cast throws.
        val device = getDevice(macAddress) as CoreDevice
        val data = SbDeviceSettingsData(device)
        sendSettingsData(macAddress, data)
    }

    /**
     * send classic sync data out to device via GATT
     */
    override fun sendClassicSyncMessage(macAddress: String, phoneTimeStamp: Float, beatTime: Double) {
        (devices.newSync[macAddress] as? ClassicSyncDevice)?.apply {
            // Acts only for ClassicSync devices in newSync. The skew from calculateSkew goes out
            // as an IEEE 754 float under transaction 95. A skew of exactly 0 sends nothing.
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
        // oldTime is stamped before the loop. For each Pulse in newSync, timeOfSendMs is recorded
        // just before its timestamped sync request (transaction 47) is written.
        ClassicSyncManager.oldTime = System.currentTimeMillis()

        devices.getAllNewSyncDevices().forEach {
            when (getBleDevice(it.macAddress)?.sbDeviceType()) {
                SbDeviceType.PULSE_DEVICE -> {
                    (devices.newSync[it.macAddress] as? ClassicSyncDevice)?.apply {
                        sync.timeOfSendMs = System.currentTimeMillis()
                    }
                    sendPackageToDeviceIfFeatureIsSupported(it.macAddress, 47, getPackagesBuilder(it.macAddress).buildSynchronisationRequestWithTimeStamp())
                }
                SbDeviceType.UNKNOWN_DEVICE -> SbLog.logw(TAG, "Trying to sendClassicSyncMessageToAll to an UNKNOWN_DEVICE")
                else -> Unit
            }
        }
    }

    override fun sendClockDisplayFormat(macAddress: String, isClockFormat24Hours: Boolean) {
        val device = getDevice(macAddress)
        // Non-Core devices are ignored. The new clock format is stored first, because
        // SbDeviceSettingsData is built from the device.
        if (device is CoreDevice) {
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

    /**
     * Dispatcher for debug commands that carry no value. Each type maps to an existing send or
     * read helper, and the listed no-op types do nothing. Types not handled by any branch are
     * logged.
     */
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
                // Sends metronome settings built with three fixed accent colours.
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

            // Marks a DFU switch and an intentional disconnect, as sendEnterDfuModeData does, so
            // shouldRetryConnection returns false for this device afterwards.
            SbBleDebugType.START_DEBUG_DFU -> {
                SbLog.log(TAG, "Sending SB_SYSTEM_OPERATION_ENTER_BOOTLOADER")
                sendSystemOperationData(macAddress, SbSystemOperations.SB_SYSTEM_OPERATION_ENTER_BOOTLOADER)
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

    /**
     * For SELECT_LANGUAGE and SET_COUNT_IN_VALUE, value is parsed with toInt, which throws
     * NumberFormatException for text that is not a number.
     */
    override fun sendDebugCommand(macAddress: String, sbBleDebugType: SbBleDebugType, value: String) {
        when (sbBleDebugType) {
            SbBleDebugType.SELECT_LANGUAGE -> {
                val device = getDevice(macAddress)
                if (device is CoreDevice) {
                    device.language = SbLanguage.getValueForPosition(value.toInt())
                    val deviceSettingsData = SbDeviceSettingsData(device)
                    sendSettingsData(macAddress, deviceSettingsData)
                }
            }

            SbBleDebugType.WRITE_USER_ID ->
                TODO()

            SbBleDebugType.SET_COUNT_IN_VALUE -> devices.getDevice(macAddress)?.also {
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
            // The flag is stored on the device before the device's own modality is re-sent.
            SbBleDebugType.LIGHTS_SWITCH -> getDevice(macAddress)?.also {
                it.isVisualEnabled = isChecked
                sendModality(macAddress, it.metronomeModality)
            }

            SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_HAPTIC ->
                if (isChecked) {
                    sendModality(macAddress, SbDeviceModality.HAPTIC)
                } else {
                    sendModality(macAddress, SbDeviceModality.FULL_OUTPUT)
                }

            SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_VISUAL ->
                sendModality(macAddress, SbDeviceModality.VISUAL)

            SbBleDebugType.ENABLE_VOLUNTARY_DISCONNECT ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.SystemOperation.notify, isChecked)

            SbBleDebugType.ENABLE_CHARGER_STATE ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.ChargerState.notify, isChecked)

            SbBleDebugType.ENABLE_UI_NAV ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.UiNavigation.notify, isChecked)

            SbBleDebugType.ENABLE_PLAY_PAUSE ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.MetronomeService.PlayPause.notify, isChecked)

            SbBleDebugType.ENABLE_BEAT_TIME ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.MetronomeService.Sync.notify, isChecked)

            SbBleDebugType.ENABLE_ERROR ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.Error.notify, isChecked)

            SbBleDebugType.ENABLE_BUTTON_AND_TOUCH ->
                enableOrDisableSingleNotification(macAddress, CoreProfile.OperationService.RawUserInteraction.notify, isChecked)

            SbBleDebugType.ENABLE_BATTERY_LEVEL ->
                enableOrDisableSingleNotification(macAddress, SbDeviceCommonProfile.BatteryService.Level.notify, isChecked)

            SbBleDebugType.WRIST_PLACEMENT ->
                sendWristPlacement(macAddress, isChecked)

            SbBleDebugType.PRACTICE_TRACKING_LIGHT ->
                if (getDevice(macAddress) != null) {
                    sendPracticeTrackingLightsData(macAddress, isChecked)
                }

            SbBleDebugType.CLOCK_DISPLAY_12_24_HRS ->
                sendClockDisplayFormat(macAddress, isChecked)

            SbBleDebugType.RAISE_TO_WAKE ->
                sendRaiseToWake(macAddress, isChecked)

            SbBleDebugType.STEP_COUNTER ->
                sendStepCounterData(macAddress, isChecked)

            SbBleDebugType.ALARM_SETTINGS ->
                sendAlarmSettingChange(macAddress)

            SbBleDebugType.CHARGING_LIGHT_SETTINGS ->
                devices.getDevice(macAddress)?.also {
                    (it as CoreDevice).chargeLED = if (isChecked) SbDeviceControl.on else SbDeviceControl.off
                }.also {
                    sendChargingLightChange(macAddress)
                }

            SbBleDebugType.ENABLE_VOLUME_ALARM ->
                sendVolumeAlarmData(macAddress, isChecked)

            SbBleDebugType.PUSH_NOTIFICATIONS ->
                sendNotificationControl(macAddress, isChecked)

            else ->
                SbLog.logw(TAG, "Unknown debug type: $sbBleDebugType")
        }
    }

    /**
     * Will send the beat number through a command package. It will update the animations from the devices.
     *
     * @param beat The beat number.
     */
    @Deprecated(message = "Only for Pulse firmware older than 1.0.16")
    override fun sendDeprecatedSyncToAll(beat: Int) {
        // Acts only while the metronome plays. Every initialized device with the sync-animation
        // feature gets the beat number under transaction 47.
        listener?.let { l ->
            if (l.isMetronomePlaying()) {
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
    override fun sendDeprecatedSyncToAllExceptTheSender(beat: Int, macAddress: String?) {
        // Same as above, but limited to Pulse devices and skipping the address that sent the beat.
        listener?.let { l ->
            if (l.isMetronomePlaying()) {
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
        // Sent as a settings package (223). The SbDevice then records visuals as enabled exactly
        // when discreet mode is off, and the listener is refreshed.
        getPackagesBuilder(macAddress)
            .buildDiscreetModeValue(discreetModeOn)
            .let { command ->
                sendSettingsPackageToDevice(macAddress, command)
            }

        getDevice(macAddress)?.isVisualEnabled = !discreetModeOn

        listener?.onDevicesUpdate()
    }

    override fun sendEnergyStateActionData(
        macAddress: String,
        sbEnergyStateAction: SbEnergyStateAction
    ) {
        // The system operation carries the requested energy-state action under transaction 242.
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
        // The switch is marked first, so the coming disconnect is not retried, and the library's
        // queued operations are cleared before the bootloader command. Devices with feature 242
        // get the system operation under 242. Others get mode change 5 under 223. This write uses
        // sendPackageToDevice directly, without the feature check, and
        // GattEnterBootloaderWriteListener receives the data and the path chosen.
        isChangingToDfuMode = true
        devices.intentionallyDisconnected.add(macAddress)
        bleManager?.clearQueue()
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
    override fun sendFirstConnectionDefaults(macAddress: String) {
        // Precondition: the known device must be a CoreDevice, or the cast below throws.
        macAddress?.let {
            // No address, or no known device, means nothing is sent. The device must be a
            // CoreDevice, or the cast below throws.
            getDevice(macAddress)?.let {

                // Accents
                val metronomeSettings = SbMetronomeSettings()

                (it as CoreDevice).colorAccent1 = metronomeSettings.colorAccent1
                it.colorAccent2 = metronomeSettings.colorAccent2
                it.colorAccent3 = metronomeSettings.colorAccent3
                it.hapticEffectAccent1 = metronomeSettings.hapticEffectAccent1
                it.hapticEffectAccent2 = metronomeSettings.hapticEffectAccent2
                it.hapticEffectAccent3 = metronomeSettings.hapticEffectAccent3

                // The device is saved with the default accent colours and haptic effects before
                // any packet is sent.
                parseUtilities.saveDeviceLocally(it)

                sendMetronomeSettings(macAddress, metronomeSettings)

                // System defaults
                val context = context
                // The clock format follows the phone's 24-hour setting; without a context it falls
                // back to twelve hours.
                val is24Hour = context?.let { DateFormat.is24HourFormat(it) } ?: false
                val defaultSettings = SbDeviceSettingsData()
                defaultSettings.clockDisplay = if (is24Hour) {
                    SbClockDisplay.twentyFourHours
                } else {
                    SbClockDisplay.twelveHours
                }

                // Devices that cannot change language get SbLanguage.undefined instead of the
                // locale's language.
                if (it.supportsLanguageChange) {
                    defaultSettings.language = SbLanguage.valueForCurrentLocale
                } else {
                    defaultSettings.language = SbLanguage.undefined
                }

                // Each non-null default is copied onto the CoreDevice, so the in-memory device
                // matches what is written next.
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
    override fun sendFirstUseUnlockData(macAddress: String) {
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
        // The preview carries no LED colour, only the waveform, under transaction 7.
        val transactionId = 7
        getPackagesBuilder(macAddress).let {
            val data = it.buildLedAndHapticEffectPreview(null, waveformID, 0)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, transactionId, data)
        }
    }

    /**
     * hapticEffects needs at least three entries, or indexing throws. With feature 247 the effects
     * travel inside the metronome settings, together with the count-in bars from the listener;
     * without it they go as a waveform package under 7. While the metronome is not playing, the
     * selected accent's effect is also played as a preview. A missing device is only logged.
     */
    override fun sendHapticEffectsAndPreview(
        macAddress: String,
        hapticEffects: IntArray,
        selectedAccentIndex: Int
    ) {
        val isMetronomePlaying: Boolean = listener?.isMetronomePlaying() ?: false

        getDevice(macAddress)?.run {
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
        // Copies the first three indexes. A shorter array throws, and extra entries are ignored.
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
        // Init sequence run after the DIS reads. Pulse gets its current rhythm and its settings;
        // the Core family gets MTU negotiation, the time and an installation-id read. Stored
        // settings are then pushed to devices without read requests, or read back from the others.
        // After an interaction-lights read (when supported) and the idle status colour,
        // onDeviceInitPackagesSent is called.
        val hapticEffects = intArrayOf(
            device.hapticEffectAccent1,
            device.hapticEffectAccent2,
            device.hapticEffectAccent3
        )
        val macAddress = device.macAddress
        val sbDeviceType: SbDeviceType? = getBleDevice(macAddress)?.sbDeviceType()
        when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                val rhythm = listener?.onRhythmAsked()
                rhythm?.let {
                    // Flags 15 set bits 0 to 3, so bpm, time signature, subdivisions and accents
                    // are all sent.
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
                sendTapInsteadBpmTapTempo(device, macAddress)
            }
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                BaseBluetoothManager.broadcastDebugToast("Start negoc. MTU \uD83C\uDFC3\u200D")

                // The Core family negotiates its MTU here; sendCommandData and sendMultipacketData
                // refuse to write until GattMtuUtils.isMtuCorrect accepts the result.
                GattMtuUtils.negotiateCoreMtu(bleManager, macAddress, mtuNegotiationListener)

                sendTimeSettingData(macAddress)
                readUserInstallationId(macAddress)
            }
            SbDeviceType.UNKNOWN_DEVICE ->
                SbLog.logw(TAG, "Can't send init packages to UNKNOWN_DEVICE")
            else -> Unit
        }
        // Devices without read requests cannot report their settings, so the stored discreet mode,
        // haptic effects and three accent colours are pushed to them.
        if (!device.supportsReadRequests) {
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
            sendReadRequestWithBLEIdentifier(
                macAddress,
                25,
            )
        }
        // setting RGBW default idle color
        val color = SbDeviceColor(0, 0, 0, 2)
        // The colour id for the idle status colour depends on the hardware revision.
        val statusColorIdentifier =
            ColorUtilities.getStatusColorIdentifier(device.hardwareRevision)
        sendRgbwColor(macAddress, statusColorIdentifier, color)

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

    /**
     * Sends the lock state under transaction 240, then mirrors both flags onto the SbDevice
     * whether or not the write went out.
     */
    override fun sendInteractionLock(
        macAddress: String,
        isTapLocked: Boolean,
        isWheelLocked: Boolean
    ) {
        Log.d("MC_", "sending interaction lock...")
        sendPackageToDeviceIfFeatureIsSupported(macAddress,
            240,
            getPackagesBuilder(macAddress)
                .buildUIAccess(isTapLocked, isWheelLocked)
        )
        getDevice(macAddress)?.run {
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
        // Sends a one-byte command under transaction 259 to each initialized device with the media
        // feature flag. sendCommandData also checks each device's MTU.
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

        // The encoded media info is wrapped once in an SbMultipacket with a fixed type byte, and
        // that one multipacket is sent to each device with the media feature flag.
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
        // The volume data is built by GattCorePackagesBuilder for each device and sent under
        // transaction 259.
        getInitializedDevices()
            .asSequence()
            .filter { devices.deviceSupportsFeature(it.macAddress, SbDevicesManager.SB_BLE_FEATURE_SPOTIFY) }
            .forEach {
                sendCommandData(it.macAddress, GattCorePackagesBuilder.buildMediaVolumeData(volumeLevel), 259)
            }
    }

    // region sending data
    override fun sendMetronomeConfiguration(
            macAddress: String,
            sbMetronomeData: SbMetronomeData,
            configurationChangedFlags: Int
    ) {
        // configurationChangedFlags: bit 0 is bpm, bit 1 the time signature, bit 2 subdivisions
        // and bit 3 accents. Pulse gets a separate package for each changed part. The Core family
        // gets the whole configuration at once, whatever the flags say. Example: flags 6 (bits 1
        // and 2) sends the time signature and the subdivisions only.
        val device = getDevice(macAddress)
        val sbDeviceType = getBleDevice(macAddress)?.sbDeviceType()
        when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                val bpmConfigChanged = configurationChangedFlags.isBitAOne(0)
                val timeSignatureConfigChanged = configurationChangedFlags.isBitAOne(1)
                val subdivisionsConfigChanged = configurationChangedFlags.isBitAOne(2)
                val accentsConfigChanged = configurationChangedFlags.isBitAOne(3)
                if (bpmConfigChanged) {
                    SbLog.log(TAG, "📡Ⓜ️ SEND BPM CONFIGURATION FOR PULSE")
                    // Devices without floating point BPM get the fractional part dropped, so
                    // 120.7 is sent as 120.
                    sendBpm(macAddress, sbMetronomeData.bpm.toFloat())
                }
                if (timeSignatureConfigChanged) {
                    SbLog.log(TAG, "📡Ⓜ️ SEND TIME SIGNATURE CONFIGURATION FOR PULSE")
                    sendTimeSignature(
                            device = device,
                            numerator = sbMetronomeData.numerator,
                            denominator = sbMetronomeData.denominator
                    )
                }
                if (subdivisionsConfigChanged) {
                    // With count-in enabled, a subdivision change sends the count-in configuration
                    // and re-sends all three accent colours.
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
                        // When bits 2 and 3 are both set, the count-in configuration already went
                        // out in the subdivisions branch, so it is not sent twice.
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

            SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE,
            SbDeviceType.CORE_DEVICE -> sendMetronomeConfigurationToCore(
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
        // Sync parameters are refreshed only after a bpm or time-signature change (bits 0 or 1).
        // Example: flags 8 (accents only) sends the configuration but no sync update.
        sendMetronomeConfiguration(macAddress, sbMetronomeData, configurationChangedFlags)
        val bpmConfigChanged = configurationChangedFlags.isBitAOne(0)
        val timeSignatureConfigChanged = configurationChangedFlags.isBitAOne(1)
        if (bpmConfigChanged || timeSignatureConfigChanged) {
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
        // count() walks the sequence once and forEachIndexed walks it again, re-running any filter
        // upstream. With no devices, last is -1 and nothing is sent. With three devices, indexes 0
        // and 1 get the plain send, and index 2 gets the send plus one sync refresh.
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
        // The package carries the meta-flag support of the device and whether a MIDI clock input
        // sync is connected, under transaction 254. Nothing is sent without an SbDevice.
        val device = devices.getDevice(macAddress)

        device?.let {
            sendPackageToDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 254,
                data = GattCorePackagesBuilder.buildMetronomeConfigurationData(
                    sbMetronomeData = metronomeData,
                    updateOnlyAlgorithmFlag = updateOnlyAlgorithmFlag,
                    supportsMetaFlagsInMetronomeConfig = device.supportsMetaFlagsInMetronomeConfig,
                    isMidiClockInputSyncConnected = listener?.isMidiClockInputSyncConnected() ?: false
                )
            )
        }
    }

    override fun sendMetronomeSettings(
            macAddress: String,
            settings: SbMetronomeSettings
    ) {
        // Metronome settings use transaction 252, the same id readMetronomeSettings reads.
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
        // The modality is stored on the SbDevice before buildModality receives the device. Devices
        // with feature 252 get it under that transaction; the others get it as a settings package
        // (223).
        getDevice(macAddress)?.let { device ->
            device.metronomeModality = modality
            if (devices.deviceSupportsFeature(
                            macAddress = macAddress,
                            bleIdentifier = 252)) {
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
        if (bleManager == null) {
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
        getInitializedDevices().forEach {
            sendModeChange(it.macAddress, deviceMode)
        }
    }

    override fun sendMultilinkAwarenessFlag(macAddress: String, isMultilink: Boolean) {
        Log.d("MC_", "sending multiLink...")
        macAddress?.let {
            // The multilink flag uses transaction 22.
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
        // The MTU is checked once; then each packet is sent in the order SbMultipacket lists them,
        // all under the same transaction id. If the MTU check fails, nothing is sent.
        if (GattMtuUtils.isMtuCorrect(getBleDevice(macAddress))) {
            multipacket.packets.forEach { packet ->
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

    /**
     * The filter matches CORE_DEVICE alone. One multipacket is built and shared by all matching
     * devices.
     */
    override fun sendMultipacketToAllCores(byteArray: ByteArray, transactionId: Int) {
        val multiPacket = SbMultipacket(byteArray)
        getInitializedDevices()
                .asSequence()
                .filter { it.sbDeviceType() == SbDeviceType.CORE_DEVICE }
                .forEach { sendMultipacketData(it.macAddress, multiPacket, transactionId) }
    }

    override fun sendName(macAddress: String, name: String?) {
        // The name is written first. Only then are the SbDevice and library names updated, and
        // only if the SbDevice exists. A null name is sent and stored as empty, but passed to
        // setName as null. Only a Pulse triggers a list refresh.
        sendPackageToDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 159,
                data = getPackagesBuilder(macAddress).buildNameValues(name.orEmpty()))
        val device = getDevice(macAddress)
        if (device != null) {
            device.name = name.orEmpty()
            getBleDevice(macAddress)?.setName(name)
            when (getBleDevice(macAddress)?.sbDeviceType()) {
                SbDeviceType.UNKNOWN_DEVICE,
                null -> SbLog.logw(TAG, "Can't set name of null or unknown SbDevice type")
                SbDeviceType.PULSE_DEVICE -> listener?.onDevicesUpdate()
                SbDeviceType.CORE2_DEVICE,
                SbDeviceType.SPARK_DEVICE,
                SbDeviceType.CORE_DEVICE -> { // Nothing to do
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

    /**
     * Practice-tracking data goes only to CoreDevices for which
     * shouldDeviceBeUsedForPracticeTracking is true. The command byte is the multipacket type and
     * the transaction is 258.
     */
    override fun sendPTActiveSession(protoPracticeSession: ByteArray) {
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

    /**
     * The practice-tracking request and acknowledge commands below go through sendCommandData
     * under transaction 258, so each one also depends on the MTU check.
     */
    override fun sendPTRequestActiveSession(sbDevice: SbDevice) {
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

    //region Public methods

    //region Observer
    override fun sendPackageToDevice(macAddress: String, transactionId: Int, data: ByteArray, bleWriteListener: ReadWriteListener?) {
        // The single write path. It refuses empty data, a missing or NULL device, and any device
        // that is not CONNECTED. The bleWrite extension maps the transaction id to a write, and
        // INVALID ids send nothing. When a listener is given and write with that listener returns
        // null, the same write is issued again without a listener.
        val bleDevice = getBleDevice(macAddress)
        if (macAddress == null || data == null || data.isEmpty() || bleDevice === BleDevice.NULL || bleDevice == null || !bleDevice.`is`(BleDeviceState.CONNECTED)) {
            SbLog.loge(TAG, "Error trying to send a BLE package: Invalid conditions for transaction ID: $transactionId, is connected: ${bleDevice != null && bleDevice.`is`(BleDeviceState.CONNECTED)}")
            return
        }
        val bleWrite = bleDevice.bleWrite(transactionId)
        if (bleWrite != BleWrite.INVALID) {
            bleWrite.setData { data }
            if (bleWriteListener == null || bleDevice.write(bleWrite, bleWriteListener) == null) {
                bleDevice.write(bleWrite)
            }
            if (transactionId == 242) {
                SbLog.log(TAG, "Sent out a write to system operation")
            }

            // Data longer than 32 bytes is still written; the size only produces a warning.
            if (data.size > 32) {
                SbLog.logw(TAG, "We shouldn't be able to send such a long data array, verify this! Data size: " + data.size + ", transactionId: " + transactionId)
            }
        }
    }

    override fun sendPackageToDeviceIfFeatureIsSupported(macAddress: String, transactionId: Int, data: ByteArray) {
        // The transaction id doubles as the feature id checked in the registry.
        if (devices.deviceSupportsFeature(macAddress ?: "", transactionId)) {
            sendPackageToDevice(macAddress, transactionId, data)
        }
    }

    override fun sendRawUserInteraction(macAddress: String) {}
    //endregion

    //region GATT Commands
    override fun sendPauseState(macAddress: String) {
        // Requires an SbDevice for the address; the off value goes out under transaction 1.
        if (getDevice(macAddress) == null) {
            return
        }

        val data = getPackagesBuilder(macAddress).buildOnOffValue(false)
        sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, data)
    }

    override fun sendPhonePlayRingtoneStarted(macAddress: String) {
        val byteArray = ByteArray(1)
        byteArray[0] = 0x10.toByte()

        // Bypasses the feature check and writes the one-byte payload straight under transaction
        // 242.
        sendPackageToDevice(macAddress, 242, byteArray)
    }

    override fun sendPlayPauseStateFromMetronome(macAddress: String) {
        // While the metronome is playing, the device is switched to the metronome UI mode and
        // queued in toPlay, so sendPlayStateToNewlyConnected later starts it with a bar number.
        // Otherwise a pause is sent to every initialized device 750 ms later on the main looper.
        val listener = this.listener
        if (listener == null || macAddress == null) {
            return
        }

        if (listener.isMetronomePlaying()) {
            sendUiNavigationModeSubmode(macAddress, CoreUxModeConstants.SbCoreUxMode.METRONOME, CoreUxModeConstants.SbCoreUx1Submode.BEFORE_EDIT.ordinal)
            devices.getToPlay().add(macAddress)
            return
        }

        Handler(Looper.getMainLooper()).postDelayed({
            sendPlayPauseStateToAll(false) },
            750L
        )
    }

    override fun sendPlayPauseStateToAll(isPlaying: Boolean) {
        for (device in getInitializedDevices()) {
            val data = getPackagesBuilder(device.getMacAddress()).buildOnOffValue(isPlaying)
            sendPackageToDeviceIfFeatureIsSupported(device.getMacAddress(), 1, data)
        }
        // Only a play state refreshes the sync parameters; a pause does not.
        if (isPlaying) {
            updateSyncParametersForAll()
        }
    }

    override fun sendPlayPauseStateToAllExceptTheSender(macAddress: String, isPlaying: Boolean) {
        getInitializedDevices().asSequence()
            .filter { it.getMacAddress() != macAddress }
            .forEach { device ->
                val data = getPackagesBuilder(device.getMacAddress()).buildOnOffValue(isPlaying)
                sendPackageToDeviceIfFeatureIsSupported(device.getMacAddress(), 1, data)
            }
        // Unlike sendPlayPauseStateToAll, the sync parameters are refreshed for both play and
        // pause.
        updateSyncParametersForAll()
    }

    override fun sendPlayState(macAddress: String) {
        if (getDevice(macAddress) != null) {
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, getPackagesBuilder(macAddress).buildOnOffValue(true))
        }
    }

    override fun sendPlayStateToNewlyConnected(bar: Int) {
        // Each queued device is started with the given bar, then the queue is emptied, so later
        // calls do nothing until sendPlayPauseStateFromMetronome queues a device again.
        if (devices.getToPlay().isNotEmpty()) {
            SbLog.log(TAG, "devices.getToPlay() size: ${devices.getToPlay().size} at bar $bar")
            for (macAddress in devices.getToPlay()) {
                sendPlayStateWithBar(macAddress, bar)
            }
            devices.getToPlay().clear()
        }
    }

    override fun sendPlayStateWithBar(macAddress: String, bar: Int) {
        val device = devices.newSync[macAddress]
        // A device that is not synced yet is started without a bar
        if (device == null || device is ClassicSyncDevice) {
            // A ClassicSyncDevice gets the bar number with the play command. An address missing
            // from newSync gets plain play. A FendebexSync device goes through sendPlayState,
            // which also requires an SbDevice.
            if (device != null) {
                val data = getPackagesBuilder(macAddress).buildOnOffValueWithBeat(true, bar)
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, data)
            } else {
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 1, getPackagesBuilder(macAddress).buildOnOffValue(true))
            }
        } else if (device is FendebexSyncDevice) {
            sendPlayState(macAddress)
        }
    }

    override fun sendPracticeTrackingLightsData(macAddress: String, enabled: Boolean) {
        val device = getDevice(macAddress)
        if (device is CoreDevice) {
            val coreDevice = device as CoreDevice
            coreDevice.practiceTrackinLight = if (enabled) SbDeviceControl.on else SbDeviceControl.off
            val settingsData = SbDeviceSettingsData(coreDevice)
            sendSettingsData(macAddress, settingsData)
        }
    }

    override fun sendPracticeTrackingSessionToAll() {
        // The timestamp is local time in seconds: UTC milliseconds plus the default zone's offset,
        // divided by 1000. Example: 10:00 UTC in a +02:00 zone gives the seconds for 12:00. The
        // two events are 3 seconds apart, and the session goes to each device with feature 258.
        val timeStamp = (Calendar.getInstance().time.time + TimeZone.getDefault().getOffset(Date().time)) / 1000
        val event1 = ProtoPractice.Session.Event(timeStamp.toInt(), ProtoPractice.Session.EventType.LEARN_START)
        val event2 = ProtoPractice.Session.Event(timeStamp.toInt() + 3, ProtoPractice.Session.EventType.LEARN_STOP)
        val list = listOf(event1, event2)
        val proto = ProtoPractice.Session(timeStamp.toInt(), null, null, "", list)
        val dataToSend = proto.encode()
        val multipacket = SbMultipacket(dataToSend, (-2).toByte())

        getInitializedDevices().asSequence()
            .filter { devices.deviceSupportsFeature(it.getMacAddress(), 258) }
            .forEach { device ->
                sendMultipacketData(device.getMacAddress(), multipacket, 258)
            }
    }

    override fun sendPushNotification(macAddress: String, notificationData: SbPushNotificationData) {
        // Push notifications use identifier 257 and go to the one given address as a multipacket.
        val identifier = 257
        val byteArray = notificationData.toAddOrUpdateByteArray()
        sendMultipacket(macAddress, byteArray, identifier)
    }

    override fun sendPushNotificationRemovedToAll(statusBarNotificationId: Int) {
        val identifier = 257
        val dataToSend = ProtoNotification(ProtoNotification.PNOperation.REMOVE, null, statusBarNotificationId, null, null, null, null, null, null).encode()
        // The removal is sent through sendMultipacketToAllCores, so only CORE_DEVICE types receive
        // it.
        sendMultipacketToAllCores(dataToSend, identifier)
    }

    override fun sendPushNotificationTest(macAddress: String) {
        broadcastDebugToast("sendNotificationTest() called")
        val dataToAddOrUpdate = SbPushNotificationData.testData()
        sendPushNotificationToAll(dataToAddOrUpdate)
    }

    override fun sendPushNotificationToAll(notificationData: SbPushNotificationData) {
        val byteArray = notificationData.toAddOrUpdateByteArray()
        val multipacket = SbMultipacket(byteArray)
        getInitializedDevices().asSequence()
            .filter { devices.deviceSupportsFeature(it.getMacAddress(), 257) }
            .forEach { device ->
                sendMultipacketData(device.getMacAddress(), multipacket, 257)
            }
    }

    override fun sendRaiseToWake(macAddress: String, enabled: Boolean) {
        val device = getDevice(macAddress)
        // Non-Core devices are ignored; the new raise-to-wake value is stored before the settings
        // are built from the device.
        if (device is CoreDevice) {
            val coreDevice = device as CoreDevice
            coreDevice.raiseToWake = if (enabled) SbRaiseToWake.on else SbRaiseToWake.off
            val settingsData = SbDeviceSettingsData(coreDevice)
            sendSettingsData(macAddress, settingsData)
        }
    }

    override fun sendReadRequestWithBLEIdentifier(macAddress: String, identifier: Int) {
        // Read requests use transaction 239, with the requested identifier inside the payload.
        if (devices.deviceSupportsFeature(macAddress, 239)) {
            val byteArray = getPackagesBuilder(macAddress).buildReadRequestWithBLEIdentifier(identifier)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 239, byteArray)
        }
    }

    override fun sendRetainMetronomeSettings(macAddress: String, retain: Boolean) {
        sendSettingsPackageToDevice(macAddress, getPackagesBuilder(macAddress).buildRetainPulseMetronomeSettings(retain))
    }

    override fun sendRetainMetronomeSettingsToAll(retain: Boolean) {
        for (device in getInitializedDevices()) {
            sendRetainMetronomeSettings(device.getMacAddress(), retain)
        }
    }

    override fun sendRgbwColor(macAddress: String, @SbDeviceColorIdAnnotation identifier: Int, color: SbDeviceColor, isPreview: Boolean) {
        // Pulse takes any colour id as a settings package. The Core family handles only ids 40 and
        // 41. Id 40 goes under 243, with the preview flag true unless the metronome is playing. Id
        // 41 is sent as an LED-and-haptic preview under 247 with an invalid haptic effect. Other
        // ids and types send nothing.
        val deviceType = getBleDevice(macAddress)?.sbDeviceType()
        when (deviceType) {
            SbDeviceType.PULSE_DEVICE -> sendSettingsPackageToDevice(macAddress, getPackagesBuilder(macAddress).buildRgbwColor(identifier, color, isPreview))

            SbDeviceType.CORE2_DEVICE, SbDeviceType.CORE_DEVICE, SbDeviceType.SPARK_DEVICE -> if (identifier == 40) {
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
        val devicesTmp = getInitializedDevices()
        // Sent to every initialized device through sendCommandData under transaction 262, so each
        // device also passes the MTU check.
        devicesTmp.forEach { device ->
            val data = GattCorePackagesBuilder.buildSetlistControlCommandData(SetlistControlCommand.EXIT_SETLIST_MODE)
            sendCommandData(device.getMacAddress(), data, 262)
        }
    }

    override fun sendSetlistInfoToAll(setlistData: ProtoSetlistInfo) {
        val byteArray = setlistData.encode()
        // One setlist multipacket is built and sent to every initialized device under 262.
        val multipacket = SbMultipacket(byteArray, SetlistControlCommand.SEND_SETLIST.command.toByte())
        getInitializedDevices().forEach { device ->
            sendMultipacketData(device.getMacAddress(), multipacket, 262)
        }
    }

    override fun sendSettingsData(macAddress: String, sbDeviceSettingsData: SbDeviceSettingsData) {
        macAddress?.let {
            // Settings are always written under transaction 223.
            val data = getPackagesBuilder(it).buildSettingsData(sbDeviceSettingsData)
            sendPackageToDeviceIfFeatureIsSupported(it, 223, data)
        }
    }

    override fun sendSettingsPackageToDevice(macAddress: String, data: ByteArray) {
        // Checks feature 223 here and then writes directly, so the same check is not repeated.
        if (macAddress != null && devices.deviceSupportsFeature(macAddress, 223)) {
            sendPackageToDevice(macAddress, 223, data)
        }
    }

    override fun sendSingleVibrationForMidiNoteToAll(ledDuration: Int, note: Int) {
        val devicesTmp = getInitializedDevices()
        for (bleDevice in devicesTmp) {
            // For each newSync device, every accent 0..2 whose mapped MIDI note equals note fires
            // that accent's haptic effect under 31. Two accents mapped to the same note both fire.
            val device = devices.newSync[bleDevice.getMacAddress()]
            if (device != null) {
                for (i in 0..2) {
                    if (note == device.getMidiVibrationNoteValueForAccent(i)) {
                        val waveformID = when (i) {
                            0 -> device.hapticEffectAccent1
                            1 -> device.hapticEffectAccent2
                            else -> device.hapticEffectAccent3
                        }
                        val data = getPackagesBuilder(bleDevice.getMacAddress()).buildWaveformTriggerDataWithWaveformID(waveformID, ledDuration, i)
                        sendPackageToDeviceIfFeatureIsSupported(bleDevice.getMacAddress(), 31, data)
                    }
                }
            }
        }
    }

    override fun sendSingleVibrationToAll(waveformID: Int, ledDuration: Int, accent: Int) {
        for (device in getInitializedDevices()) {
            // Every initialized device gets the same waveform trigger under transaction 31,
            // subject to its feature check.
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
        // A NaN or zero latency sends nothing. Otherwise the latency goes out as an IEEE 754 float
        // under 95.
        if (!java.lang.Float.isNaN(latency)) {
            if (latency == 0.0f) {
                return
            }
            val data = getPackagesBuilder(macAddress).buildIEEE754DataWithFloat(latency)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 95, data)
        }
    }

    override fun sendFendebexSyncBeatTime(macAddress: String) {
        // Needs a listener and a FendebexSync device with a measured minTimestampDiff; -1 means no
        // measurement yet and sends nothing. The device clock is estimated as the phone's
        // elapsedRealtime minus that diff, truncated to Int. Example: elapsedRealtime 500000 and
        // diff 120000 give 380000.
        val listener = this.listener
        if (listener != null) {
            val device = getDevice(macAddress)
            if (device !is FendebexSyncDevice) {
                SbLog.logw(TAG, "Not sending FendebexSync beat time message,the device is  not of the right kind: " + device?.name)
                return
            }

            val currentTimeByClock = SystemClock.elapsedRealtime()

            if (device.minTimestampDiff == -1L) return
            // compute the core timestamp using the min timestamp diff
            val computedCoreTimestamp = (currentTimeByClock - device.minTimestampDiff).toInt()
            val beatTime = listener.onMetronomeBeatTimeRequested().toFloat()

            SbLog.log(TAG, "📡 Sending FendebexSync beat time to " + device.name + ", beatTime -> " + beatTime + ", computedCoreTimestamp -> " + computedCoreTimestamp)

            val data = getPackagesBuilder(macAddress).buildBeatTimeUpdateData(beatTime, computedCoreTimestamp)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 253, data)
        } else {
            SbLog.loge(TAG, "Can't send FendebexSync beat time if the listener is null")
        }
    }
    //endregion
    //endregion

    // ================================================================================
    // APIs
    // ================================================================================

    override fun setBleListener(listener: GattManagerListener?) {
        this.listener = listener
        // With no listener, PlayPause and Configuration are taken out of coreNotifications; with a
        // listener they are put back. The results of all calls are assigned back to the
        // property.
        if (listener == null) {
            coreNotifications = coreNotifications.remove(CoreProfile.MetronomeService.PlayPause.notify)
            coreNotifications = coreNotifications.remove(CoreProfile.MetronomeService.Configuration.notify)
        } else {
            coreNotifications = coreNotifications.add(CoreProfile.MetronomeService.PlayPause.notify)
            coreNotifications = coreNotifications.add(CoreProfile.MetronomeService.Configuration.notify)
        }
        // initScanCallback runs again after the notification list has changed.
        initScanCallback()
        listener?.onDevicesUpdate()
        // Both framers get the listener only when it also implements GattFramerListener; otherwise
        // they get null.
        gattPulseFramer.setBleListener(listener as? GattFramerListener)
        gattCoreFramer.bleListener = listener as? GattFramerListener
    }

    override fun setConnectedDevicesListener(connectedDevicesListener: ConnectedDevicesListener?) {
        this.connectedDevicesBatteryPercentageListener = connectedDevicesListener
        // A newly set listener receives the current connected map right away.
        connectedDevicesListener?.onDevicesUpdate(getConnectedDevices())
    }

    override fun setDeviceCharging(macAddress: String, isCharging: Boolean) {
        val device = getDevice(macAddress)
        // The listener is refreshed only when the charging flag actually changes.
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

    override fun shouldRetryConnection(macAddress: String?): Boolean {
        // A retry needs Bluetooth on, an address not in intentionallyDisconnected, no DFU switch
        // under way, and the device on the authorized list.
        if (macAddress == null || !isBluetoothSupportedAndEnabled()) {
            return false
        }

        return if (devices.intentionallyDisconnected.contains(macAddress)) {
            false
        } else !isChangingToDfuMode && SharedPreferencesUtils.checkIfDeviceIsInAuthorizedList(context, macAddress)
    }

    override fun setWakeLock(isPlaying: Boolean) {
        // true pushes a wake lock on the BLE manager and false pops one; nothing happens when
        // bleManager is null.
        if (isPlaying) {
            bleManager?.pushWakeLock()
        } else {
            bleManager?.popWakeLock()
        }
    }

    override fun startConnectingToDevice(macAddress: String, reconnecting: Boolean) {
        // The scan is stopped before connect, which may start it again if the device still has to
        // be discovered.
        stopScanSbDevices()
        connect(macAddress, reconnecting)
    }

    override fun sendStepCounterData(macAddress: String, enabled: Boolean) {
        val coreDevice = getDevice(macAddress)
        // Non-Core devices are ignored; the step-counter value is stored before the settings are
        // built from the device.
        if (coreDevice is CoreDevice) {
            coreDevice.stepCounter =
                if (enabled) SbDeviceControl.on else SbDeviceControl.off
            sendSettingsData(macAddress, SbDeviceSettingsData(coreDevice))
        }
    }

    /**
     * Step-counter commands go through sendCommandData under transaction 261, so they also depend
     * on the MTU check.
     */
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
        // The write address is the canonical address for the request, else the address of the only
        // connected Core, else the request itself. The CoreDevice comes from that address, then
        // from the requested one, then from the single Core in state 4. When uiCore is given, its
        // four notification fields are copied and enabled is ignored. Otherwise only
        // notificationControl follows enabled.
        val writeMac = devices.findCanonicalMacAddress(requestedMac)
            ?: devices.getSingleConnectedCoreMacAddress()
            ?: requestedMac

        // Fall back to the requested device, then to the only fully connected Core
        val coreDevice = getDevice(writeMac) as? CoreDevice
            ?: getDevice(requestedMac) as? CoreDevice
            ?: getConnectedDevices().values
                .filterIsInstance<CoreDevice>()
                .filter { it.connectionState == 4 }
                .singleOrNull()

        // singleOrNull gives null when two Cores are in state 4, so with no earlier match the
        // method logs and returns without writing.
        if (coreDevice == null) {
            SbLog.loge(TAG, "SbNotifSync FAIL no CoreDevice requested=$requestedMac writeMac=$writeMac connectedMacs=${getConnectedDevices().keys}")
            return
        }

        val macAddress = coreDevice.macAddress
        if (uiCore != null) {
            coreDevice.notificationControl = uiCore.notificationControl
            coreDevice.notificationFlash = uiCore.notificationFlash
            coreDevice.notificationVibrations = uiCore.notificationVibrations
            coreDevice.notificationVibrationLevel = uiCore.notificationVibrationLevel
        } else {
            coreDevice.notificationControl = if (enabled) SbDeviceControl.on else SbDeviceControl.off
        }

        val bleDevice = getBleDevice(macAddress)
        val bleConnected = bleDevice != null && bleDevice.`is`(BleDeviceState.CONNECTED)
        SbLog.logi(TAG, "SbNotifSync OK mac=$macAddress enabled=$enabled bleConnected=$bleConnected notif=${coreDevice.notificationControl} flash=${coreDevice.notificationFlash}")
        sendSettingsData(macAddress, SbDeviceSettingsData(coreDevice))
    }

    override fun sendFendebexSyncTimestampRequest(macAddress: String) {
        val device = getDevice(macAddress)

        if (device is FendebexSyncDevice) {
            // A request is not sent while a timestamp series is running; non-FendebexSync devices
            // are only logged.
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
        // Time settings go to every connected device that is not a PulseDevice.
        devices.getConnected().forEach { (_, value) ->
            if (value !is PulseDevice) {
                sendTimeSettingData(value.macAddress)
            }
        }
    }

    override fun sendTimeSettingData(macAddress: String) {
        if (macAddress != null) {
            val data = getPackagesBuilder(macAddress).buildDateData()
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 249, data)
        }
    }

    override fun sendUserInstallationId(macAddress: String, userInstallationId: String) {
        if (macAddress != null) {
            if (userInstallationId != null) {
                // Installation ids use transaction 250, the same id readUserInstallationId reads.
                val data = getPackagesBuilder(macAddress).buildUserInstallationIdData(userInstallationId)
                sendPackageToDeviceIfFeatureIsSupported(macAddress, 250, data)
            } else {
                SbLog.loge(TAG, "sendUserInstallationId: ID is null!")
            }
        }
    }

    override fun sendSystemOperationData(macAddress: String, systemOperation: SbSystemOperations) {
        if (macAddress != null) {
            val data = getPackagesBuilder(macAddress).buildSystemOperationsData(systemOperation)
            // System operations go under transaction 242 and are subject to the device's feature
            // check.
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 242, data)
        }
    }

    override fun sendUiNavigationModeSubmode(macAddress: String, mode: CoreUxModeConstants.SbCoreUxMode, submode: Int) {
        if (macAddress != null) {
            val data = getPackagesBuilder(macAddress).buildUiNavigationData(mode, submode)
            // UI navigation mode and submode use transaction 246.
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 246, data)
        }
    }

    override fun sendUserInteractionId(macAddress: String) {
    }

    override fun sendVoluntaryDisconnectionData(macAddress: String) {
        Log.d("MC_", "sending voluntary disconnect data...")
        if (macAddress != null) {
            // The before-disconnection packet uses transaction 4, the same id as the power-off
            // package.
            val data = getPackagesBuilder(macAddress).buildBeforeDisconnection()
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 4, data)
        }
    }

    override fun sendTappingColor(macAddress: String) {
        val color = ColorUtilities.getPulseRgbwColors(0, null)
        // The colour from getPulseRgbwColors is asserted non-null with !!, and colour id 6 is
        // used.
        sendRgbwColor(macAddress, 6, color!!)
    }

    override fun sendTappingForPreview(macAddress: String) {
        val color = ColorUtilities.getPulseRgbwColors(0, null)
        sendRgbwColor(macAddress, 6, color!!, true)
    }

    override fun sendTappingFlag(enable: Boolean) {
        // Acts on newSync devices. Firmware with improved tap tempo gets the tap-timer flag under
        // 26. The others get the mute-modality data under 24, using VISUAL's ordinal.
        getInitializedDevices().forEach { bleDevice ->
            val sbDevice = devices.newSync[bleDevice.macAddress]

            if (sbDevice != null) {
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
        // Only devices registered in newSync receive the notification byte, under transaction 5.
        if (devices.newSync[macAddress] != null) {
            val data = getPackagesBuilder(macAddress).buildUserNotificationValue(userNotification)
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 5, data)
        }
    }

    override fun sendTapFeedbackData(macAddress: String) {
        val data = getPackagesBuilder(macAddress).buildTapFeedback(true)
        sendSettingsPackageToDevice(macAddress, data)
    }

    override fun sendTapInsteadBpmTapTempo(device: VersionableDevice, macAddress: String) {
        val supportsTapTempo = device.supportsTapTempoLinearRegression

        // Only devices with tap-tempo linear regression get this settings package.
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

        // The fixed test payload goes out as one multipacket under transaction 256.
        sendMultipacket(macAddress, data, 256)
    }

    /**
     * Runs when connecting and setting up take longer than the device's timeout. A device still
     * bonding counts as a bonding timeout, which earns it one more reconnection attempt.
     */
    private fun connectionTimeoutTask(macAddress: String) = Runnable {
        val reason = if (getBleDevice(macAddress)?.`is`(BleDeviceState.BONDING) == true) {
            SbReconnectionAttemptReason.BONDING_TIMED_OUT
        } else {
            SbReconnectionAttemptReason.SETTING_UP_CONNECTION_TIMED_OUT
        }
        disconnectAndSmartReconnect(macAddress, reason)
    }

    /**
     * Runs when the device was not discovered in time: it is no longer waited for, and the scan
     * stops once no other device is pending.
     */
    private fun discoveryTimeoutTask(macAddress: String, device: SbDevice) = Runnable {
        device.resetDiscoveryTimeoutCallback()
        // 0: disconnected; this also drops the address from the pending-connect list.
        broadCastNewState(macAddress, 0)
        if (devicesToConnect.isEmpty()) {
            stopScanSbDevices()
        }
    }

    /**
     * A device that disconnected because of its factory reset: the disconnection is reported as
     * intentional, and the device is not reconnected.
     */
    private fun onDeviceFactoryReset(macAddress: String) {
        devices.intentionallyDisconnected.add(macAddress)
        EventBus.getDefault().post(DisconnectionEvent(getDevice(macAddress)?.name ?: "Fendebex", macAddress, true))
    }

    override fun startConnectionAndSetupTimeout(macAddress: String, reconnecting: Boolean) {
        // The device's Handler is created on the main looper the first time and reused after that.
        // A previously posted runnable is removed first, so at most one setup timeout is pending
        // per device. The delay is the device's CONNECTION_TIMEOUT_MILLIS, and reconnecting does
        // not change it. The error log runs only when there is no SbDevice.
        val bleDevice: SbDevice? = devices.getDevice(macAddress)

        if (bleDevice != null) {
            if (bleDevice.connectionTimeoutHandler == null) {
                bleDevice.connectionTimeoutHandler = android.os.Handler(Looper.getMainLooper())
            } else {
                val connectionTimeoutRunnable = bleDevice.connectionTimeoutRunnable
                if (connectionTimeoutRunnable != null) {
                    bleDevice.connectionTimeoutHandler?.removeCallbacks(
                            connectionTimeoutRunnable)
                }
            }

            bleDevice.connectionTimeoutRunnable = connectionTimeoutTask(macAddress)

            val connectionTimeoutRunnable = bleDevice.connectionTimeoutRunnable
            if (connectionTimeoutRunnable != null) {
                val posted = bleDevice.connectionTimeoutHandler?.postDelayed(
                        connectionTimeoutRunnable,
                        bleDevice.CONNECTION_TIMEOUT_MILLIS)
                if (posted != null) {
                    return
                }
            }
        }
        SbLog.loge(TAG, "Can't start connection timeout for a null device: $macAddress")
    }

    override fun startDiscoveryTimeout(macAddress: String) {
        // Same scheme as the connection timeout: one Handler per device, the old runnable removed
        // first, and a fixed delay of 20000 ms (20 s). The error log runs only when there is no
        // SbDevice.
        val bleDevice: SbDevice? = devices.getDevice(macAddress)

        if (bleDevice != null) {
            if (bleDevice.discoveryTimeoutHandler == null) {
                bleDevice.discoveryTimeoutHandler = Handler(Looper.getMainLooper())
            } else {
                val discoveryTimeoutRunnable = bleDevice.discoveryTimeoutRunnable
                if (discoveryTimeoutRunnable != null) {
                    bleDevice.discoveryTimeoutHandler?.removeCallbacks(
                            discoveryTimeoutRunnable)
                }
            }

            bleDevice.discoveryTimeoutRunnable = discoveryTimeoutTask(macAddress, bleDevice)

            val discoveryTimeoutRunnable = bleDevice.discoveryTimeoutRunnable
            if (discoveryTimeoutRunnable != null) {
                val posted = bleDevice.discoveryTimeoutHandler?.postDelayed(
                        discoveryTimeoutRunnable,
                        20000L)
                if (posted != null) {
                    return
                }
            }
        }
        SbLog.loge(TAG, "Can't start scanning timeout for a null device: $macAddress")
    }

    override fun startReadingFromDis(bleDevice: BleDevice) {
        // The SbDevice is registered before the first DIS read, so readNextMissingDisProperty can
        // find it when it chooses the first property.
        onDeviceConnectedAndBondedInitializeIt(bleDevice)
        readNextMissingDisProperty(bleDevice)
    }

    override fun startScanSbDevices() {
        // scanned is cleared, so each scan starts with an empty result set. The ScanStateEvent is
        // sticky, so subscribers that register later still get the current scan state.
        devices.scanned.clear()
        super.startScanSbDevices()
        val scanStateEvent = ScanStateEvent(true)
        EventBus.getDefault().postSticky(scanStateEvent)
    }

    override fun stopScanSbDevices() {
        // The stop event is posted only when a scan was running, so repeated stop calls do not
        // post it again.
        if (bleScanState == BaseBluetoothManager.BleScanStateEnum.SCANNING) {
            super.stopScanSbDevices()
            val scanStateEvent = ScanStateEvent(false)
            EventBus.getDefault().postSticky(scanStateEvent)
        }
    }

    @JvmOverloads
    fun ByteArray.toHexString(
            separator: CharSequence = " ",
            prefix: CharSequence = "[",
            postfix: CharSequence = "]"
    ) : String {
        // Each byte is masked to 0..255 and padded to two lower-case hex digits. Example:
        // byteArrayOf(1, -1) gives "[01 ff]". As a member extension, it can be called only with a
        // GattManager in scope.
        return this.joinToString(separator, prefix, postfix) {
            val hex = Integer.toHexString(0xFF and it.toInt())
            if (hex.length == 1) {
                "0$hex"
            } else {
                hex
            }
        }
    }

    override fun updateClassicSyncStableStateAndParameters() {
        // Delegates to ClassicSyncManager with the current INITIALIZED devices, the registry and
        // the listener.
        ClassicSyncManager.updateStableStateAndSyncParameters(
                getInitializedDevices(),
                devices,
                listener)
    }

    override fun updateStableSyncStateForClassicSyncDevice(isSyncStateStable: Boolean, macAddress: String) {
        val sbDevice = devices.getDevice(macAddress)

        // Only ClassicSync devices are passed on; any other device type is ignored.
        if (sbDevice is ClassicSyncDevice) {
            ClassicSyncManager.updateStableSyncStateForSbDevice(isSyncStateStable,
                    sbDevice,
                    getInitializedDevices(),
                    devices,
                    listener)
        }
    }


    fun updateSyncParametersForAll() {

        // Classic-sync state and parameters are updated first, then the FendebexSync beat-time
        // sync runs, each over the INITIALIZED devices at that moment.
        updateClassicSyncStableStateAndParameters()

        fendebexSyncManager.triggerBeatTimeSyncForAll(getInitializedDevices(), this)
    }
}
