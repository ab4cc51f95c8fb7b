package com.fendebex.bluetooth.gatt

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.cyritro.sweetblue.BleDevice
import com.fendebex.analytics.contracts.GattManagerAnalytics
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerParse
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.eventbus.ScanStateEvent
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener

import org.greenrobot.eventbus.EventBus

class GattManager private constructor(context: Context?,
                                      parseUtilities: GattManagerParse,
                                      sbAnalyticsUtils: GattManagerAnalytics) : BaseBluetoothManager(),
        GattManagerContract,
        OpenGattManagerApi,
        BaseBluetoothManager.BleScanner,
        LoadDeviceListener,
        UpdateStableSyncStateListener {

    private val parseUtilities: GattManagerParse
    private val devices: SbDevicesManager
    private val sbAnalyticsUtils: GattManagerAnalytics

    private var listener: GattManagerListener? = null

    private val fendebexSyncManager: FendebexSyncManager

    companion object {
        private var instance: GattManager? = null

        @JvmStatic
        fun destroyInstance() {
            // Reset runs before the reference is cleared, so the next getInstance builds a fresh
            // manager instead of reusing released state.
            instance?.reset()
            instance = null
        }

        @JvmStatic
        fun getInstance(context: Context?,
                        parseUtilities: GattManagerParse,
                        sbAnalyticsUtils: GattManagerAnalytics): GattManager {
            if (instance == null) {
                instance = GattManager(context, parseUtilities, sbAnalyticsUtils)
                instance?.setBleListener(null)
            }
            return instance ?: GattManager(context, parseUtilities, sbAnalyticsUtils)
        }
    }

    override fun startConnectionAndSetupTimeout(macAddress: String, reconnecting: Boolean) {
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
                // posted is null only when there is no handler, so any reached handler returns
                // here whether postDelayed succeeded or not.
                if (posted != null) {
                    return
                }
            }
        }
        // In practice this is reached only for an unknown MAC address, because the handler is
        // assigned just above.
        SbLog.loge(tag, "Can't start connection timeout for a null device: $macAddress")
    }

    override fun startDiscoveryTimeout(macAddress: String) {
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
        SbLog.loge(tag, "Can't start scanning timeout for a null device: $macAddress")
    }

    override fun startReadingFromDis(bleDevice: BleDevice) {
        // The device is initialized before any missing DIS property is requested.
        onDeviceConnectedAndBondedInitializeIt(bleDevice)
        readNextMissingDisProperty(bleDevice)
    }

    override fun startScanSbDevices() {
        // Earlier results are cleared before the new scan starts, so the list holds only devices
        // found in this scan.
        devices.scanned.clear()
        super.startScanSbDevices()
        val scanStateEvent = ScanStateEvent(true)
        // Sticky, so subscribers registered later still receive the current scan state.
        EventBus.getDefault().postSticky(scanStateEvent)
    }

    override fun stopScanSbDevices() {
        // A stop event is posted only when a scan was actually running.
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
        return this.joinToString(separator, prefix, postfix) {
            // Masking with 0xFF maps signed bytes to 0..255, and single digits are zero-padded:
            // bytes 10 and -1 give "[0a ff]".
            val hex = Integer.toHexString(0xFF and it.toInt())
            if (hex.length == 1) {
                "0$hex"
            } else {
                hex
            }
        }
    }

    override fun updateClassicSyncStableStateAndParameters() {
        ClassicSyncManager.updateStableStateAndSyncParameters(
                getInitializedDevices(),
                devices,
                listener)
    }

    override fun updateStableSyncStateForClassicSyncDevice(isSyncStateStable: Boolean, macAddress: String) {
        val sbDevice = devices.getDevice(macAddress)

        if (sbDevice is ClassicSyncDevice) {
            ClassicSyncManager.updateStableSyncStateForSbDevice(isSyncStateStable,
                    sbDevice,
                    getInitializedDevices(),
                    devices,
                    listener)
        }
    }


    fun updateSyncParametersForAll() {

        // Classic sync state is updated before the beat-time sync is triggered for the same device
        // list.
        updateClassicSyncStableStateAndParameters()

        fendebexSyncManager.triggerBeatTimeSyncForAll(getInitializedDevices(), this)
    }
}
