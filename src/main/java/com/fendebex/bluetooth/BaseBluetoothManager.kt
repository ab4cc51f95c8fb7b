/*
 * Wraps a SweetBlue BleManager with shared scanning, connecting, notification setup and teardown
 * for subclasses. Subclasses opt into roles by implementing BleScanner or BleAdvertiser, and each
 * role-specific method checks the role with an is test. Construction runs init, which obtains the
 * manager and registers the listener fields for scanners. For SBMidiBleManager it also shortens
 * the adapter name and fetches the native advertiser. close stops advertising and scanning,
 * unregisters the listeners, shuts the manager down and drops it; reset then calls initBluetooth
 * again.
 */
package com.fendebex.bluetooth

import android.Manifest
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.cyritro.sweetblue.BleConnectionPriority
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceConfig
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BleManager
import com.cyritro.sweetblue.BleManagerConfig
import com.cyritro.sweetblue.BleManagerState
import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
import com.cyritro.sweetblue.BondListener
import com.cyritro.sweetblue.DeviceConnectListener
import com.cyritro.sweetblue.DeviceStateListener
import com.cyritro.sweetblue.DiscoveryListener
import com.cyritro.sweetblue.NotificationListener
import com.cyritro.sweetblue.ReadWriteListener
import com.cyritro.sweetblue.UhOhListener
import com.cyritro.sweetblue.defaults.DefaultDeviceReconnectFilter
import com.cyritro.sweetblue.defaults.DefaultScanFilter
import com.cyritro.sweetblue.utils.Interval
import com.fendebex.bluetooth.bledevices.profile.Core2Profile
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile
import com.fendebex.bluetooth.bledevices.profile.SparkProfile
import com.fendebex.bluetooth.deviceextensions.isNameDiscovered
import com.fendebex.bluetooth.deviceextensions.isNotNullAndInState
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.deviceextensions.shouldRefreshGattDatabaseAfterConnection
import com.fendebex.bluetooth.midi.SBMidiBleManager
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.VersionUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.SbDeviceType
import java.util.UUID

abstract class BaseBluetoothManager(var context: Context?) {
    val devicesToConnect = ArrayList<String>()
    /**
     * Battery level notify that setupNotifications enables on every device before the
     * type-specific array, whatever the device type.
     */
    val sbDeviceCommonNotifications: Array<BleNotify> = arrayOf(SbDeviceCommonProfile.BatteryService.Level.notify)
    open lateinit var TAG: String

    /**
     * Null before initBluetooth and after close; every use goes through a safe call, so methods
     * called while it is null quietly do nothing.
     */
    var bleManager: BleManager? = null
    /**
     * startScanSbDevices sets this to SCANNING and stopScanSbDevices sets it back to UNKNOWN;
     * stopScan is only issued while it reads SCANNING.
     */
    var bleScanState = BleScanStateEnum.UNKNOWN
    /**
     * closeAdvertiser stops the native advertiser only when this is not UNKNOWN, and resets it to
     * UNKNOWN before stopping.
     */
    var bleAdvertiseState = BleAdvertiseStateEnum.UNKNOWN

    private var bleStateListener: SbBluetoothStateListener? = null
    var scanCallback: ScanCallback? = null
    var advertiseCallback: AdvertiseCallback? = null

    /**
     * These open listener fields are read only by setBleListeners, so assigning one changes
     * nothing on the manager until that method runs again.
     */
    open var discoveryListener: DiscoveryListener? = null
    open var deviceConnectListener: DeviceConnectListener? = null
    open var bondListener: BondListener? = null
    open var deviceStateListener: DeviceStateListener? = null
    open var notificationListener: NotificationListener? = null
    open var readWriteListener: ReadWriteListener? = null
    /**
     * Unlike the other listener fields, clearBleListeners leaves this one set, so it is registered
     * again after close and reset.
     */
    open var deviceReconnectFilter: DefaultDeviceReconnectFilter? = null

    var bluetoothLeAdvertiser: BluetoothLeAdvertiser? = null

    /**
     * Runs in the base constructor, so overrides reached through init, such as
     * initAdvertiseCallback or the open listener getters, execute before the subclass's own
     * property initializers.
     */
    init {
        TAG = "BaseBluetoothManager"
        init()
    }

    fun init() {
        initBluetooth()
        initScannerIfNeeded()
        initAdvertiserIfNeeded()
    }

    /**
     * Only initBluetooth runs again, not the scanner or advertiser setup. Afterwards every
     * listener field except deviceReconnectFilter is null, and bluetoothLeAdvertiser stays null
     * until something sets it again.
     */
    open fun reset() {
        close()
        initBluetooth()
    }

    private fun initAdvertiserIfNeeded() {
        if (this is BleAdvertiser) {
            initAdvertiseCallback()
        }

        // Only SBMidiBleManager gets its adapter renamed and its native advertiser looked up;
        // other BleAdvertiser implementations only get initAdvertiseCallback.
        if (this is SBMidiBleManager) {
            context?.let {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    ContextCompat.checkSelfPermission(it, Manifest.permission.BLUETOOTH_CONNECT) ==
                    PackageManager.PERMISSION_GRANTED) {
                    // Shorten long adapter names to 7 characters plus an ellipsis
                    val name = this.bleManager?.nativeAdapter?.name
                    // Example: a 13-character name "ABCDEFGHIJKLM" becomes "ABCDEFG…", because the
                    // range 0..6 is inclusive and keeps 7 characters; an 8-character name is left
                    // as it is.
                    if (name != null && name.length > 8) {
                        this.bleManager?.nativeAdapter?.name = name.substring(0..6) + "…"
                        SbLog.logi(this.TAG, "new advertiser friendly name: ${this.bleManager?.nativeAdapter?.name}")
                    }

                    // On Android 12 and up, without the BLUETOOTH_CONNECT grant the advertiser
                    // stays null and nothing is renamed.
                    bluetoothLeAdvertiser = this.bleManager?.nativeAdapter?.bluetoothLeAdvertiser
                }
            }
        }
    }

    private fun initScannerIfNeeded() {
        if (this is BleScanner) {
            initScanCallback()
        }
    }

    /**
     * Returns false when BLE is unsupported, but bleManager keeps the instance from BleManager.get
     * either way, so callers that ignore the result go on using that manager.
     */
    fun initBluetooth(): Boolean {
        initSweetBlueLoggingIfNeeded(BleManagerConfig())
        bleManager = BleManager.get(context)
        bleStateListener = SbBluetoothStateListener(this)
        if (!isBluetoothSupported()) {
            SbLog.loge(TAG, "Unable to continue. Device does not support BLE.")
            return false
        }
        return true
    }

    private fun initSweetBlueLoggingIfNeeded(config: BleManagerConfig) {
    }

    /**
     * Returns early, leaving bleScanState unchanged, when location for scanning is off; a null
     * bleManager also counts as off.
     */
    open fun startScanSbDevices() {
        if (this is BleScanner){
            if (!isLocationEnabledForScanning()) {
                return
            }
            if (bleManager == null) {
                initScanCallback()
            } else {
                // Pushes the current listener fields again, so listeners assigned since the last
                // push are active for this scan.
                setBleListeners()
            }
            // Scans for 20,000 ms (20 s) and keeps only the devices that DefaultScanFilter matches
            // against listOfScanUuids.
            bleManager?.startScan(Interval.millis(20_000), DefaultScanFilter(listOfScanUuids))
            bleScanState = BleScanStateEnum.SCANNING
        }
    }

    private fun isLocationEnabledForScanning(): Boolean {
        if (bleManager?.isLocationEnabledForScanning == true) {
            return true
        }
        SbLog.loge(TAG, "location not enabled for scanning")
        return false
    }

    open fun stopScanSbDevices() {
        if (bleScanState == BleScanStateEnum.SCANNING) {
            bleManager?.stopScan()
            bleScanState = BleScanStateEnum.UNKNOWN
        }
    }

    /**
     * Creates the manager if construction or close left it null, then registers the listener
     * fields on it.
     */
    fun initScanCallback() {
        if (this !is BleScanner) {
            return
        }
        if (bleManager == null) {
            initBluetooth()
        }
        setBleListeners()
    }

    /**
     * Order matters: advertising and scanning stop while bleManager and the advertiser still
     * exist, then the listeners are detached, and only then is the manager shut down and dropped.
     */
    private fun close() {
        if (this is BleAdvertiser) {
            closeAdvertiser()
        }

        if (this is BleScanner) {
            closeScanner()
        }
        clearBleListeners()
        bleManager?.let {
            it.shutdown()
        }
        bleManager = null
    }

    private fun closeScanner() {
        if (this is BleScanner) {
            this.stopScanSbDevices()
        }
        scanCallback = null
    }

    private fun closeAdvertiser() {
        if (bleAdvertiseState != BleAdvertiseStateEnum.UNKNOWN) {
            bleAdvertiseState = BleAdvertiseStateEnum.UNKNOWN
            // stopAdvertising needs API 21; on older versions only the state and the advertiser
            // reference are cleared.
            if (VersionUtils.isLollipopOrUp()) {
                bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
            }
        }
        bluetoothLeAdvertiser = null
    }

    private fun clearBleListeners() {
        discoveryListener = null
        deviceConnectListener = null
        bondListener = null
        deviceStateListener = null
        notificationListener = null
        readWriteListener = null
        // Pushing the nulled fields unregisters these six listeners from the manager before close
        // shuts it down.
        setBleListeners()
    }

    private fun setBleListeners() {
        bleManager?.setListener_Discovery(discoveryListener)
        bleManager?.setListener_DeviceConnect(deviceConnectListener)
        bleManager?.setListener_Bond(bondListener)
        bleManager?.setListener_DeviceReconnect(deviceReconnectFilter)
        bleManager?.setListener_DeviceState(deviceStateListener)
        bleManager?.setListener_Notification(notificationListener)
        bleManager?.setListener_Read_Write(readWriteListener)
    }

    private fun isBluetoothSupported(): Boolean {
        if (bleManager?.isBleSupported == true) {
            return true
        }
        SbLog.loge(TAG, "Bluetooth Low Energy is not supported!")
        return false
    }

    private fun isBluetoothEnabled(): Boolean {
        if (bleManager?.`is`(BleManagerState.ON) == true) {
            return true
        }
        SbLog.loge(TAG, "Bluetooth is not on!")
        return false
    }

    fun isBluetoothSupportedAndEnabled(): Boolean {
        return isBluetoothSupported() && isBluetoothEnabled()
    }

    fun getBleDevice(macAddress: String?): BleDevice? {
        // A null address is passed on as an empty string, so getDevice always receives a non-null
        // argument.
        return bleManager?.getDevice(macAddress ?: "")
    }

    /**
     * Does nothing for an unknown address. Any exception from enabling or disabling is caught and
     * printed, so callers get no failure signal.
     */
    fun enableOrDisableSingleNotification(macAddress: String, bleNotify: BleNotify, enable: Boolean) {
        val notifys =  arrayOf(bleNotify)
        getBleDevice(macAddress)?.let {
            try {
                if (enable) {
                    it.enableNotifies(notifys)
                } else {
                    it.disableNotifies(notifys)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setupNotifications(bleDevice: BleDevice?, type: SbDeviceType, sbDevice: SbDevice?) {
        if (this is BleScanner) {
            if (bleDevice == null) {
                SbLog.loge(TAG, "Null device, cannot enable notifications")
                return
            }
            // isNull is the device object's own null flag, separate from the Kotlin null test
            // above; in either case no notification is enabled.
            if (!bleDevice.isNull) {
                // Core, Core2 and Spark share coreNotifications. An unknown type yields null,
                // which only logs an error, and the battery notify is still enabled first.
                val notifications: Array<BleNotify>? = when (type) {
                    SbDeviceType.PULSE_DEVICE -> pulseNotifications
                    SbDeviceType.CORE_DEVICE,
                    SbDeviceType.CORE2_DEVICE,
                    SbDeviceType.SPARK_DEVICE -> coreNotifications
                    SbDeviceType.UNKNOWN_DEVICE -> null
                }
                SbLog.log(TAG, "Enabling notifications for " + bleDevice.name_native)
                bleDevice.enableNotifies(sbDeviceCommonNotifications)
                if (notifications != null) {
                    bleDevice.enableNotifies(notifications)
                } else {
                    SbLog.loge(TAG, "Null BleNotify $type array, cannot enable notifications")
                }
                if (sbDevice != null) {
                    // Device-specific notifications are only enabled once no GATT database refresh is pending
                    val refreshPending = sbDevice.shouldRefreshGattDatabaseAfterConnection() &&
                            !sbDevice.alreadyRefreshedGattDatabaseAfterConnection
                    // Example: shouldRefresh true and not yet refreshed gives refreshPending true,
                    // so nothing below is enabled; once
                    // alreadyRefreshedGattDatabaseAfterConnection is true, the same call enables
                    // them.
                    if (!refreshPending) {
                        // The step counter notify comes from Core2Profile whatever the device
                        // type.
                        bleDevice.enableNotify(Core2Profile.OperationService.StepCounter.notify)
                    }
                    // Enables the notification, practice-tracking and media-control notifies of
                    // all three profiles, Core, Core2 and Spark, regardless of the device's own
                    // type.
                    if (sbDevice.supportsAndroidPushNotifications && !refreshPending) {
                        SbLog.logi(sbDevice.TAG, "Enable notify AndroidNotification for " + bleDevice.name_native)
                        bleDevice.enableNotify(CoreProfile.OperationService.AndroidNotification.notify)
                        bleDevice.enableNotify(CoreProfile.OperationService.PracticeTracking.notify)
                        bleDevice.enableNotify(CoreProfile.OperationService.AndroidMediaControl.notify)
                        bleDevice.enableNotify(Core2Profile.OperationService.AndroidNotification.notify)
                        bleDevice.enableNotify(Core2Profile.OperationService.PracticeTracking.notify)
                        bleDevice.enableNotify(Core2Profile.OperationService.AndroidMediaControl.notify)
                        bleDevice.enableNotify(SparkProfile.OperationService.AndroidNotification.notify)
                        bleDevice.enableNotify(SparkProfile.OperationService.PracticeTracking.notify)
                        bleDevice.enableNotify(SparkProfile.OperationService.AndroidMediaControl.notify)
                    }
                }
            }
        }
    }

    /**
     * Connects with whatever config the device already has, skipping the per-type config and
     * priority that connect applies.
     */
    open fun connectWearableInRecoveryMode(bleDevice: BleDevice?) {
        if (this is BleScanner) {
            if (bleDevice == null) return
            bleDevice.connect()
        }
    }

    open fun connect(bleDevice: BleDevice?) {
        if (this is BleScanner) {
            if (bleDevice == null) return
            // Example: a PULSE_DEVICE gets HIGH connection priority plus the scanner's
            // getBestBleDeviceConfig, which resolves through the smart cast above. CORE, CORE2 and
            // SPARK get the bonding-with-autoconnect config; UNKNOWN gets a default
            // BleDeviceConfig.
            val config = when (bleDevice.sbDeviceType()) {
                SbDeviceType.PULSE_DEVICE -> {
                    bleDevice.setConnectionPriority(BleConnectionPriority.HIGH)
                    getBestBleDeviceConfig()
                }
                SbDeviceType.CORE_DEVICE,
                SbDeviceType.CORE2_DEVICE,
                SbDeviceType.SPARK_DEVICE -> {
                    SbBleDeviceConfigWithBondingAndAutoconnect()
                }
                SbDeviceType.UNKNOWN_DEVICE -> BleDeviceConfig()
            }
            // The config is set before connect so that the connection attempt uses it.
            bleDevice.setConfig(config)
            bleDevice.connect()
        }
    }

    /**
     * Unlike connect, this does not require the BleScanner role; a null or unknown address does
     * nothing.
     */
    open fun disconnect(macAddress: String?) {
        if (macAddress == null) return
        val device = getBleDevice(macAddress)
        device?.let {
            SbLog.logi(TAG, "Explicit disconnect from the App side!")
            device.disconnectWhenReady()
        }
    }

    fun isScanning(): Boolean {
        return bleScanState == BleScanStateEnum.SCANNING
    }

    /**
     * True only when the address is non-null, the device's name has been discovered and the device
     * is in DISCOVERED state; the device is looked up twice.
     */
    fun isDeviceDiscovered(macAddress: String?): Boolean {
        return macAddress != null &&
                getBleDevice(macAddress)?.isNameDiscovered() == true &&
                getBleDevice(macAddress).isNotNullAndInState(BleDeviceState.DISCOVERED)
    }

    companion object {
        private fun logUhOhEvent(manager: BaseBluetoothManager, event: UhOhListener.UhOhEvent?) {
            SbLog.loge(
                    manager.TAG,
                    "Uh oh... " + event?.uhOh() + " Remedy: " + event?.remedy()
            )
        }

        fun broadcastDebugToast(message: String) {
        }
    }

    /**
     * Enabled for Core, Core2 and Spark devices in setupNotifications.
     */
    abstract var coreNotifications: Array<BleNotify>

    /**
     * Enabled for Pulse devices in setupNotifications.
     */
    abstract var pulseNotifications: Array<BleNotify>

    /**
     * Service UUIDs passed to DefaultScanFilter whenever a scan starts.
     */
    abstract var listOfScanUuids: List<UUID>

    /**
     * Implementing this turns on scanning, connecting and notification setup in the base class.
     * The base methods already satisfy its startScanSbDevices, stopScanSbDevices, disconnect and
     * isScanning signatures.
     */
    interface BleScanner {
        fun getBestBleDeviceConfig(): BleDeviceConfig
        fun startScanSbDevices()
        fun stopScanSbDevices()
        fun connect(macAddress: String?, reconnecting: Boolean): Boolean
        fun disconnect(macAddress: String?)
        fun isScanning(): Boolean
        fun setWakeLock(isPlaying: Boolean)

        // Defaults to false, so implementers that don't override it never ask for a retry.
        fun shouldRetryConnection(macAddress: String?) = false
    }

    interface BleAdvertiser {
        fun initAdvertiseCallback()
    }

    enum class BleScanStateEnum {
        UNKNOWN,
        STARTING,
        SCANNING
    }

    enum class BleAdvertiseStateEnum {
        UNKNOWN,
        STARTING,
        ADVERTISING
    }
}
