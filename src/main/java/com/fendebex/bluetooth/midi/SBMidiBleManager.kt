/*
 * Scans over Bluetooth LE for MIDI devices through one shared manager, filtering on a fixed set of
 * service UUIDs and passing each result to the listener. startScanDevices starts the scan and
 * posts a 30-second timeout on the main looper that calls stopScanDevices. A manual stop, the
 * timeout and a scan failure each clear the scanning flag and cancel the pending timeout. The flag
 * keeps repeated start or stop calls from reaching the scanner twice.
 */
package com.fendebex.bluetooth.midi

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.fendebex.bluetooth.constants.BluetoothUuid
import com.fendebex.commons.util.SbLog

class SBMidiBleManager private constructor(context: Context, val mListener: ScanListener?) {

	companion object {
		private const val TAG = "SBMidiBleManager"
		private const val MIDI_SCAN_TIMEOUT_MILLIS = 30_000L

		@Volatile
		private var instance: SBMidiBleManager? = null

		@JvmStatic
		fun getInstance(context: Context?, listener: ScanListener?): SBMidiBleManager? {
			context ?: return null
			listener ?: return null
			val currentInstance = instance
			// Reads the volatile field outside the lock and again inside it, so only one instance
			// is built even when threads race.
			return currentInstance ?: synchronized(this) {
				instance ?: SBMidiBleManager(context, listener).also { instance = it }
			}
		}
	}

	private val appContext = context.applicationContext
	private val scanner: BluetoothLeScanner? = appContext.getSystemService(Context.BLUETOOTH_SERVICE).let {
		(it as? BluetoothManager)?.adapter?.bluetoothLeScanner
	}
	private var scanning = false
	private val timeoutHandler = Handler(Looper.getMainLooper())
	private val timeoutRunnable = Runnable { stopScanDevices() }

	fun setEnabled(enabled: Boolean) {
		if (enabled) startScanDevices() else stopScanDevices()
	}

	fun startScanDevices() {
		if (scanning) return
		val localScanner = scanner ?: return
		// Set before startScan so a second call during setup returns early; the catch block resets
		// it if the start throws.
		scanning = true
		try {
			localScanner.startScan(midiFilters(), ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
				.build(), scanCallback)
			timeoutHandler.postDelayed(timeoutRunnable, MIDI_SCAN_TIMEOUT_MILLIS)
		} catch (e: RuntimeException) {
			scanning = false
			SbLog.log(TAG, "Unable to start MIDI scan: ${e.message}")
			mListener?.onScanFailed()
		}
	}

	fun stopScanDevices() {
		// Runs before the flag check so any manual stop cancels the pending timeout.
		timeoutHandler.removeCallbacks(timeoutRunnable)
		if (!scanning) return
		scanning = false
		try {
			scanner?.stopScan(scanCallback)
		} catch (e: RuntimeException) {
			SbLog.log(TAG, "Unable to stop MIDI scan: ${e.message}")
		}
	}

	fun connect(macAddress: String, reconnecting: Boolean): Boolean = false

	private fun midiFilters(): List<ScanFilter> {
		val serviceUuids = listOf(
			BluetoothUuid.MIDI.uuid.toString(),
			"713d0000-503e-4c75-ba94-3148f18d941e",
			"6e400001-b5a3-f393-e0a9-e50e24dcca9e",
			"15c3d473-ab76-483f-a874-d08849b8f5c7",
			"03b80e5a-ede8-4b33-a751-6ce34ec4c700"
		)
		// Builds one filter per UUID; the scanner reports a device that matches any of them.
		return serviceUuids.map { uuid ->
			ScanFilter.Builder()
				.setServiceUuid(ParcelUuid.fromString(uuid))
				.build()
		}
	}

	private val scanCallback = object : ScanCallback() {
		override fun onScanResult(callbackType: Int, result: ScanResult) {
			mListener?.onScanResult(result)
		}

		override fun onBatchScanResults(results: MutableList<ScanResult>?) {
			results?.forEach { mListener?.onScanResult(it) }
		}

		override fun onScanFailed(errorCode: Int) {
			// Clears the same state as stopScanDevices without calling stopScan, so a later start
			// can try again.
			scanning = false
			timeoutHandler.removeCallbacks(timeoutRunnable)
			SbLog.log(TAG, "MIDI scan failed: $errorCode")
			mListener?.onScanFailed()
		}
	}

	interface ScanListener {
		fun onScanResult(result: ScanResult)
		fun onScanFailed()
		fun onAdvertiseFailed()
	}
}
