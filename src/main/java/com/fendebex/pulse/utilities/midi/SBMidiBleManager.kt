/*
 * Runs Bluetooth LE scans for MIDI devices, can advertise the MIDI service, and forwards results
 * and failures to a single ScanListener. getInstance creates one process-wide instance. setEnabled
 * drives scanning by moving the base class's scan state from UNKNOWN to STARTING and then
 * SCANNING. Each scan is stopped by a Handler timeout after 30 seconds, or earlier by disabling,
 * and either way the state returns to UNKNOWN. The advertise callbacks likewise move the advertise
 * state between STARTING, ADVERTISING and UNKNOWN.
 */
package com.fendebex.pulse.utilities.midi

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.ParcelUuid
import android.support.annotation.RequiresApi
import android.support.annotation.WorkerThread
import android.util.Log

import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.utilities.bluetooth.BaseBluetoothManager
import com.fendebex.pulse.utilities.bluetooth.BluetoothUuid

@TargetApi(Build.VERSION_CODES.M)
class SBMidiBleManager private constructor(mContext: Context?, val mListener: ScanListener?):
        BaseBluetoothManager(mContext), BaseBluetoothManager.BleAdvertiser, BaseBluetoothManager.BleScanner {

    private val TAG = javaClass.simpleName

    /**
     * The limit is in milliseconds and serves both as the advertising timeout and as the delay
     * before a running scan is stopped.
     */
    private val BLE_MIDI_TIMEOUT_IN_MS = 30000 // 30 seconds
    /**
     * Handler() binds to the looper of the thread that constructs the instance, so the scan
     * timeout runs on that thread.
     */
    private var midiScanTimeoutHandler = Handler()

    /**
     * This runs after the listener, TAG, timeout and handler are set, because Kotlin runs
     * initialisers in declaration order.
     */
    init {
        super.init()
    }

    override fun initAdvertiseCallback() {
        setAdvertiseCallback(object : AdvertiseCallback() {
            override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                Log.v(TAG, "Midi advertising started. AdvertiseSettings: $settingsInEffect")
                // Only a start that is still pending moves to ADVERTISING; if advertising was
                // disabled in the meantime, the state stays UNKNOWN.
                if (getBleAdvertiseState() == BleAdvertiseStateEnum.STARTING)
                    setBleAdvertiseState(BleAdvertiseStateEnum.ADVERTISING)
            }
            override fun onStartFailure(errorCode: Int) {
                // Code 0 and ALREADY_STARTED leave the state untouched, and the listener is not
                // told.
                if (errorCode == 0)
                    return

                if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED)
                    return

                SbLog.logToCloudException(TAG, "Failed to start advertising. AdvertiseCallback errorCode: $errorCode")
                setBleAdvertiseState(BleAdvertiseStateEnum.UNKNOWN)
                mListener?.onAdvertiseFailed()
            }
        })
    }

    override fun initScanCallback() {
        setScanCallback(object : ScanCallback() {
            // Resetting the state to UNKNOWN lets a later setEnabled(true) start a new scan.
            override fun onScanFailed(errorCode: Int) {
                SbLog.log(TAG, "scan failed")
                mListener?.onScanFailed()
                setBleScanState(BleScanStateEnum.UNKNOWN)
            }
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                mListener?.onScanResult(result)
            }
            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                // A null batch is ignored, and each result is forwarded on its own, the same way
                // as a single result.
                results?.forEach {
                    Log.v(TAG, "scan batch results: $it")
                    mListener?.onScanResult(it)
                }
            }
        })
    }

    interface ScanListener {
        fun onScanResult(result: ScanResult?)
        fun onScanFailed()
        fun onAdvertiseFailed()
    }

    fun setEnabled(enabled: Boolean) {
        setMidiScanEnabled(enabled)
    }

    private fun setMidiAdvertiseEnabled(enabled: Boolean) {
        Log.v(TAG, "setMidiAdvertiseEnabled: $enabled")
        // A missing adapter, Bluetooth turned off or no multi-advertisement support reports
        // failure to the listener, whatever the value of enabled.
        if (mBluetoothAdapter == null ||
                !mBluetoothAdapter!!.isEnabled ||
                !mBluetoothAdapter!!.isMultipleAdvertisementSupported) {
            SbLog.log(TAG, "Cannot advertise midi because bluetooth or advertisement unavailable")
            mListener?.onAdvertiseFailed()
            return
        }

        // Advertising starts only from UNKNOWN and stops only from any other state, so repeated
        // calls with the same value do nothing.
        if (enabled && getBleAdvertiseState() == BleAdvertiseStateEnum.UNKNOWN) {
            setBleAdvertiseState(BleAdvertiseStateEnum.STARTING)
            var settingsBuilder = AdvertiseSettings.Builder()
            settingsBuilder.setTimeout(BLE_MIDI_TIMEOUT_IN_MS)
            var advertiseDataBuilder = AdvertiseData.Builder()
            advertiseDataBuilder.addServiceUuid(BluetoothUuid.MIDI)
            advertiseDataBuilder.setIncludeDeviceName(true)
            mBluetoothLeAdvertiser?.startAdvertising(settingsBuilder.build(),
                    advertiseDataBuilder.build(), getAdvertiseCallback())
        }
        else if (!enabled && getBleAdvertiseState() != BleAdvertiseStateEnum.UNKNOWN) {
            setBleAdvertiseState(BleAdvertiseStateEnum.UNKNOWN)
            mBluetoothLeAdvertiser?.stopAdvertising(getAdvertiseCallback())
        }
    }

    private fun setMidiScanEnabled(enabled: Boolean) {
        SbLog.log(TAG, "setMidiScanEnabled: $enabled")
        // A true request while STARTING or SCANNING is ignored; false always stops and forces
        // UNKNOWN, even when no scan was running.
        if (enabled && getBleScanState() == BleScanStateEnum.UNKNOWN) {
            setBleScanState(BleScanStateEnum.STARTING)
            scanLeDevices()
        }
        else if (!enabled) {
            stopScanLeDevices()
            setBleScanState(BleScanStateEnum.UNKNOWN)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun scanLeDevices() {
        // When the base class's isScanning reports a running scan, nothing is restarted or
        // rescheduled.
        if (!isScanning()) {

            setBleScanState(BleScanStateEnum.SCANNING)

            val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build()

            mBluetoothLeScanner?.startScan(getBleMidiScanFilters(), settings, getScanCallback())

            // Stop scanning after timeout
            midiScanTimeoutHandler.removeCallbacksAndMessages(null)
            // Earlier pending timeouts were just cleared, so a restarted scan gets the full 30
            // seconds.
            midiScanTimeoutHandler.postDelayed({
                stopScanLeDevices()
            }, BLE_MIDI_TIMEOUT_IN_MS.toLong())
        }
    }

    override fun stopScanLeDevices() {
        // Only a SCANNING state is stopped, and pending batched results are flushed to the
        // callback before the scan ends.
        if (getBleScanState() == BleScanStateEnum.SCANNING) {

            setBleScanState(BleScanStateEnum.UNKNOWN)

            mBluetoothLeScanner?.flushPendingScanResults(getScanCallback())
            mBluetoothLeScanner?.stopScan(getScanCallback())
        }
    }

    override fun connect(address: String?, reconnecting: Boolean): Boolean {
        return false
    }

    override fun disconnect(address: String?) {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getBleMidiScanFilters(): List<ScanFilter> {
        val scanFilters = ArrayList<ScanFilter>()
        // Service UUIDs advertised by BLE MIDI devices
        val midiUuids = arrayOf("713d0000-503e-4c75-ba94-3148f18d941e",
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "15c3d473-ab76-483f-a874-d08849b8f5c7",
                "03b80e5a-ede8-4b33-a751-6ce34ec4c700")

        for (uuidString in midiUuids) {
            val sfb = ScanFilter.Builder()
            sfb.setServiceUuid(ParcelUuid.fromString(uuidString))
            val scanFilter = sfb.build()
            scanFilters.add(scanFilter)
        }
        return scanFilters
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: SBMidiBleManager? = null

        @WorkerThread
        fun getInstance(mContext: Context?, mListener: ScanListener?): SBMidiBleManager? {
            // The first call with a non-null listener creates the instance, and later calls return
            // it and ignore their arguments; calls with a null listener made before that return
            // null.
            if (instance == null && mListener != null) {
                instance = SBMidiBleManager(mContext, mListener)
            }
            return instance
        }
    }
}
