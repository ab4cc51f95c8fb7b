/*
 * Runs at most one platform BLE scan at a time, publishing its progress in state and one sighting
 * per wearable in results. startScan ends any running scan, checks the adapter, begins a new
 * session generation and hands the platform a callback bound to it. The callback, the timeout on
 * the main looper, stopScan and close all take the same lock. Each callback and the timeout acts
 * only while sessions.isCurrent holds for its own generation, and stopLocked invalidates the gate
 * first. Failures go through fail, which both returns them and publishes them in state.
 */
package com.fendebex.bluetooth.wearable

import android.annotation.SuppressLint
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
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Scans for wearables with the platform's BluetoothLeScanner, filtered by advertised service UUID.
 * A scan stops by itself after its timeout; callbacks of a finished scan are dropped.
 */
@SuppressLint("MissingPermission")
class NativeBleScanner(
    private val context: Context,
    private val logger: BleEventLogger,
) : BleScanner {
    /**
     * Guards every field below; the platform callbacks and the main-looper timeout also take it,
     * so they never interleave with startScan, stopScan or close.
     */
    private val lock = Any()
    private val sessions = BleScanSessionGate()
    /**
     * The timeout runnable is not removed on stop, so it checks its generation before stopping
     * anything.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val mutableState = MutableStateFlow(BleScanSnapshot())
    private val mutableResults = MutableStateFlow<List<DiscoveredWearable>>(emptyList())
    /**
     * Set only after the platform accepted startScan, and cleared by stopLocked or onScanFailed;
     * stopLocked needs both fields to call the platform stopScan.
     */
    private var activeScanner: BluetoothLeScanner? = null
    private var activeCallback: ScanCallback? = null
    /**
     * Once true, startScan fails with CLOSED, and fail publishes CLOSED instead of FAILED.
     */
    private var closed = false

    override val state: StateFlow<BleScanSnapshot> = mutableState.asStateFlow()
    override val results: StateFlow<List<DiscoveredWearable>> = mutableResults.asStateFlow()

    override suspend fun startScan(options: BleScanOptions): BleResult<Unit> = synchronized(lock) {
        if (closed) return@synchronized fail(BleFailureCode.CLOSED, "The scanner is closed.")
        // Ends any running scan first, so a second startScan replaces the earlier session instead
        // of running beside it.
        stopLocked()
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
            ?: return@synchronized fail(BleFailureCode.BLUETOOTH_UNSUPPORTED, "Bluetooth is not available.")
        if (!adapter.isEnabled) return@synchronized fail(BleFailureCode.BLUETOOTH_DISABLED, "Bluetooth is off.")
        // bluetoothLeScanner is null while Bluetooth is not on, so this case gets the same code as
        // a disabled adapter.
        val scanner = adapter.bluetoothLeScanner
            ?: return@synchronized fail(BleFailureCode.BLUETOOTH_DISABLED, "Bluetooth is off.")
        // With clearPreviousResults false, the old list stays and record updates the entries of
        // wearables that are seen again.
        if (options.clearPreviousResults) mutableResults.value = emptyList()
        mutableState.value = BleScanSnapshot(BleScanStatus.STARTING)
        val generation = sessions.begin()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // A result that arrives after stopLocked or a newer startScan fails the isCurrent
                // check and is dropped.
                synchronized(lock) { if (sessions.isCurrent(generation)) record(result) }
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                synchronized(lock) { if (sessions.isCurrent(generation)) results.forEach(::record) }
            }

            override fun onScanFailed(errorCode: Int) {
                synchronized(lock) {
                    if (!sessions.isCurrent(generation)) return
                    // A failed platform scan has nothing to stop, so the session is completed and
                    // the fields are cleared without calling stopScan.
                    sessions.complete(generation)
                    activeScanner = null
                    activeCallback = null
                    fail(BleFailureCode.SCAN_FAILED, "The platform scan failed.", errorCode)
                }
            }
        }
        // One filter per UUID, and the platform reports a device that matches any of them; an
        // empty list sets no filter at all.
        val filters = options.serviceUuids.map { ScanFilter.Builder().setServiceUuid(ParcelUuid(it)).build() }
        val settings = ScanSettings.Builder().setScanMode(options.scanMode.toPlatformMode()).build()
        try {
            scanner.startScan(filters, settings, callback)
        } catch (denied: SecurityException) {
            // Returns before activeScanner and activeCallback are set, so they stay null as
            // stopLocked left them.
            sessions.complete(generation)
            return@synchronized fail(BleFailureCode.PERMISSION_DENIED, "Bluetooth scan permission is missing.")
        }
        activeScanner = scanner
        activeCallback = callback
        mutableState.value = BleScanSnapshot(BleScanStatus.SCANNING)
        // After timeoutMillis the runnable stops the scan, unless a stop or a newer start has
        // already replaced this generation.
        handler.postDelayed({
            synchronized(lock) { if (sessions.isCurrent(generation)) stopLocked() }
        }, options.timeoutMillis)
        log(BleLogLevel.INFO, "scan_started", mapOf("timeout_millis" to options.timeoutMillis.toString()))
        BleResult.Success(Unit)
    }

    override fun stopScan(): BleResult<Unit> = synchronized(lock) {
        stopLocked()
        BleResult.Success(Unit)
    }

    override fun close(): BleResult<Unit> = synchronized(lock) {
        stopLocked()
        closed = true
        mutableState.value = BleScanSnapshot(BleScanStatus.CLOSED)
        BleResult.Success(Unit)
    }

    private fun stopLocked() {
        // The gate is invalidated before the null checks, so this also happens when no platform
        // scan is running, e.g. after onScanFailed.
        sessions.invalidate()
        val scanner = activeScanner ?: return
        val callback = activeCallback ?: return
        activeScanner = null
        activeCallback = null
        // STOPPING and IDLE are set within one lock hold, so a StateFlow collector may see only
        // IDLE.
        mutableState.value = BleScanSnapshot(BleScanStatus.STOPPING)
        try {
            scanner.stopScan(callback)
        } catch (ignored: IllegalStateException) {
            // Bluetooth went off; the platform already ended the scan.
        } catch (ignored: SecurityException) {
            // Permission revoked; the platform already ended the scan.
        }
        mutableState.value = BleScanSnapshot(BleScanStatus.IDLE)
        log(BleLogLevel.INFO, "scan_stopped")
    }

    /**
     * Keeps one entry per wearable, the latest sighting, in first-seen order.
     */
    private fun record(result: ScanResult) {
        // Devices whose address WearableIdentity.create does not accept are skipped.
        val identity = (WearableIdentity.create(result.device.address) as? BleResult.Success)?.value ?: return
        val record = result.scanRecord
        val serviceUuids = record?.serviceUuids.orEmpty().map { it.uuid }.toSet()
        val manufacturer = record?.manufacturerSpecificData
        // SparseArray keys are in ascending order, so keyAt(0) is the lowest manufacturer id: with
        // data for ids 5 and 9, id 5 and its bytes are kept. No data gives a null id and an empty
        // array.
        val manufacturerId = manufacturer?.takeIf { it.size() > 0 }?.keyAt(0)
        val wearable = DiscoveredWearable(
            identity = identity,
            advertisedName = record?.deviceName,
            signalStrength = result.rssi,
            serviceUuids = serviceUuids,
            manufacturerData = manufacturerId?.let { manufacturer?.get(it) } ?: ByteArray(0),
            manufacturerId = manufacturerId,
            timestampMillis = System.currentTimeMillis(),
            isConnectable = result.isConnectable,
            isInRecoveryMode = FendebexGattProfile.isRecoveryAdvertisement(serviceUuids),
        )
        val current = mutableResults.value
        // A repeat sighting replaces its entry at the same index in a copied list, so results
        // emits a new list, e.g. [A, B] plus a new B gives [A, B'].
        val index = current.indexOfFirst { it.identity == identity }
        mutableResults.value =
            if (index < 0) current + wearable else current.toMutableList().also { it[index] = wearable }
    }

    private fun fail(code: BleFailureCode, message: String, platformStatus: Int? = null): BleResult.Failure {
        val failure = BleFailure(
            code = code,
            diagnosticMessage = message,
            operation = "scan",
            platformStatus = platformStatus,
        )
        // startScan also calls this after close, and then the snapshot shows CLOSED with the
        // failure attached.
        mutableState.value = BleScanSnapshot(if (closed) BleScanStatus.CLOSED else BleScanStatus.FAILED, failure)
        log(BleLogLevel.WARNING, "scan_failed", mapOf("code" to code.name))
        return BleResult.Failure(failure)
    }

    private fun log(level: BleLogLevel, event: String, attributes: Map<String, String> = emptyMap()) {
        logger.log(BleLogEvent(level = level, source = "NativeBleScanner", event = event, attributes = attributes))
    }

    /**
     * The when has no else branch, so a new BleScanMode entry will not compile until it is mapped
     * here.
     */
    private fun BleScanMode.toPlatformMode(): Int = when (this) {
        BleScanMode.LOW_POWER -> ScanSettings.SCAN_MODE_LOW_POWER
        BleScanMode.BALANCED -> ScanSettings.SCAN_MODE_BALANCED
        BleScanMode.LOW_LATENCY -> ScanSettings.SCAN_MODE_LOW_LATENCY
    }
}
