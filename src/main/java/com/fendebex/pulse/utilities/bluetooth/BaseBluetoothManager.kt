package com.fendebex.pulse.utilities.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.os.Build
import android.support.annotation.CallSuper
import android.util.Log

import com.fendebex.commons.util.DeviceUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.utilities.midi.SBMidiBleManager

import java.util.ArrayList

/**
 * Base BLE manager class for dealing with connections, scans and everything related to BLE.
 */
open class BaseBluetoothManager(var mContext: Context?) {
    private val TAG = BaseBluetoothManager::class.java.simpleName

    interface BleScanner {
        /**
         * Search for nearby BLE devices.
         */
        fun scanLeDevices()

        /**
         * Stop search for nearby BLE devices.
         */
        fun stopScanLeDevices()

        /**
         * Create the callback function for scanning.
         */
        fun initScanCallback()

        /**
         * Connect to a BLE device by address.
         *
         * @param address    The address of the BLE device.
         * @param reconnecting Whether this is a reconnection attempt.
         * @return If the device can be connected by the address.
         */
        fun connect(address: String?, reconnecting: Boolean): Boolean

        /**
         * Disconnect a BLE device by address.
         *
         * @param address The address of a connected BLE device.
         */
        fun disconnect(address: String?)
    }

    interface BleAdvertiser {
        /**
         * Create the callback function for advertising.
         */
        fun initAdvertiseCallback()
    }

    enum class BleScanStateEnum {
        UNKNOWN,
        STARTING,
        SCANNING,
    }

    enum class BleAdvertiseStateEnum {
        UNKNOWN,
        STARTING,
        ADVERTISING,
    }

    // all the devices that need to be disconnected
    var devicesToDisconnect: ArrayList<String> = ArrayList()

    // The current state of the BLE scanner
    var bleScanState: BleScanStateEnum = BleScanStateEnum.UNKNOWN

    // The current state of the BLE advertiser
    var bleAdvertiseState: BleAdvertiseStateEnum = BleAdvertiseStateEnum.UNKNOWN

    var mBluetoothManager: BluetoothManager? = null
    var mBluetoothAdapter: BluetoothAdapter? = null
    var mBluetoothLeScanner: BluetoothLeScanner? = null
    var mBluetoothLeAdvertiser: BluetoothLeAdvertiser? = null

    var scanCallback: ScanCallback? = null
    var advertiseCallback: AdvertiseCallback? = null

    /**
     * Should be called when initializing a BLE related class.
     */
    @CallSuper
    fun init() {
        // initBluetooth must run first, because the scanner and advertiser steps read
        // mBluetoothManager. If it stays null, they leave their scanner and advertiser null.
        initBluetooth()

        initScannerIfNeeded()

        initAdvertiserIfNeeded()
    }

    /**
     * Sets up the bluetooth adapter and manager.
     */
    fun initBluetooth(): Boolean {
        // Check if the device even supports BLE
        if (!DeviceUtils.deviceSupportsBle(mContext)) {
            SbLog.loge(TAG, "Unable to continue. Device does not support BLE.")
            return false
        }

        // Initialize the bluetooth adapter
        if (null == mBluetoothManager && null != mContext) {
            mBluetoothManager = mContext!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            if (null == mBluetoothManager) {
                SbLog.log(TAG, "Unable to initialize BluetoothManager.")
                return false
            }

            mBluetoothAdapter = mBluetoothManager?.adapter
            if (null == mBluetoothAdapter) {
                SbLog.log(TAG, "Unable to obtain a BluetoothAdapter.")
                return false
            }
            mBluetoothAdapter!!.isEnabled
        }

        return true
    }

    /**
     * Initializes the scanner if it is needed at all.
     */
    private fun initScannerIfNeeded() {
        // Any BleScanner gets its callback, but only SBMidiBleManager gets an LE scanner object.
        if (this is BleScanner) {
            initScanCallback()
        }
        if (this is SBMidiBleManager) {
            // bluetoothLeScanner needs API 21, so on older versions mBluetoothLeScanner stays
            // null.
            if(Build.VERSION.SDK_INT >= 21) {
                mBluetoothLeScanner = mBluetoothManager?.adapter?.bluetoothLeScanner
            }
        }
    }

    /**
     * Initializes the advertiser if it is needed at all.
     */
    private fun initAdvertiserIfNeeded() {
        if (this is BleAdvertiser) {
            initAdvertiseCallback()
        }
        if (this is SBMidiBleManager) {
            if(Build.VERSION.SDK_INT >= 21) {
                // Safeguard against too long device name.
                mBluetoothAdapter?.name?.let { name ->
                    if (name.length > 8) {
                        // Shortens the name to 7 characters plus the ellipsis, so it is at most 8
                        // long. For example, "Device1234" (10 characters) becomes "Device1…".
                        mBluetoothAdapter?.name = name.substring(0..6) + "…"
                        Log.v(TAG, "new advertiser friendly name: "+mBluetoothAdapter?.name)
                    }
                }
                // Read after the rename, so the advertiser starts with the shortened name.
                mBluetoothLeAdvertiser = mBluetoothManager?.adapter?.bluetoothLeAdvertiser
            }
        }
    }

    /**
     * Indicates if the scanning mode is on.
     *
     * @return      If the search for nearby devices is running.
     */
    val isScanning: Boolean
        get() = bleScanState == BleScanStateEnum.SCANNING

    /**
     * Clean up bluetooth.
     */
    @CallSuper
    open fun close() {
        // The advertiser is closed first. closeAdvertiser also clears mBluetoothManager, so a
        // later init() fetches a fresh one.
        if (this is BleAdvertiser) {
            closeAdvertiser()
        }
        if (this is BleScanner) {
            closeScanner()
        }
    }

    /**
     * Shuts down the advertiser. Stops advertising and resets the advertiser and the manager.
     */
    private fun closeAdvertiser() {
        // Stop advertising if it was running
        if (bleAdvertiseState != BleAdvertiseStateEnum.UNKNOWN) {
            // The state is reset even on versions below 21, where no stop call is made.
            bleAdvertiseState = BleAdvertiseStateEnum.UNKNOWN
            if(Build.VERSION.SDK_INT >= 21) {
                mBluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
            }
        }

        // Always reset the advertiser and the manager
        mBluetoothLeAdvertiser = null
        // Clearing the manager lets initBluetooth obtain it again on the next init().
        mBluetoothManager = null
    }

    /**
     * Shuts down the scanner. Stops scanning for nearby devices and resets the callback and the scanner.
     */
    private fun closeScanner() {
        // Stop scanning for nearby devices
        if (this is BleScanner) {
            // stopScanLeDevices runs while scanCallback is still set. The callback is cleared only
            // after this call.
            stopScanLeDevices()
        }

        // Always reset the scanner and the callback
        mBluetoothLeScanner = null
        scanCallback = null
    }
}
