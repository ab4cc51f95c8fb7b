/*
 * Wraps one fleet scan lease at a time and publishes its scan status and the discovered wearables
 * together in a single StateFlow. Start, restart and stop run under one mutex, and startLocked
 * gets a lease from fleet.startScan and wraps it in OwnedScan. Two coroutines in the given scope
 * forward the lease's status and merge its results into a map keyed by identity. Any emission
 * checks that its OwnedScan is still activeScan, so emissions from a replaced lease are dropped.
 * Stopping clears ownership and cancels both coroutines only when lease.stop succeeds; on failure
 * the lease stays active so that a later call can retry.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.BleScanLease
import com.fendebex.bluetooth.wearable.BleScanOptions
import com.fendebex.bluetooth.wearable.BleScanSnapshot
import com.fendebex.bluetooth.wearable.BleScanStatus
import com.fendebex.bluetooth.wearable.DiscoveredWearable
import com.fendebex.bluetooth.wearable.WearableFleet
import com.fendebex.bluetooth.wearable.WearableIdentity

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 설명
 * Nordic MainService scan lease를 소유하고 discovery와 scan state를 분리해 publish합니다.
 *
 * 주의
 * - late collection은 active lease ownership을 재확인합니다
 * - stop 실패 시 scan을 종료된 것으로 처리하지 않고 failure를 반환합니다
 */
class NordicMainServiceScanController(
    private val fleet: WearableFleet,
    private val scope: CoroutineScope,
) {
    /**
     * Written only while lifecycleMutex is held, but read without it by the collector coroutines
     * and mergeDiscoveries, so it is volatile.
     */
    @Volatile
    private var activeScan: OwnedScan? = null

    /**
     * Serializes start, restart and stop so that lease ownership never changes while another
     * lifecycle call is partway through.
     */
    private val lifecycleMutex = Mutex()
    private val discoveryLock = Any()
    private val stateUpdateLock = Any()
    /**
     * Insertion order is kept, and a wearable found again replaces its value in place. Entries
     * outlive a scan unless a later start passes clearPreviousResults.
     */
    private val discoveries =
        linkedMapOf<WearableIdentity, DiscoveredWearable>()

    private val _state = MutableStateFlow(NordicMainServiceScanControllerState())
    val state: StateFlow<NordicMainServiceScanControllerState> = _state.asStateFlow()

    suspend fun start(options: BleScanOptions): BleResult<Unit> =
        lifecycleMutex.withLock {
            startLocked(options)
        }

    /**
     * If the stop fails, that failure is returned and no new scan starts, so the old lease stays
     * active.
     */
    suspend fun restart(options: BleScanOptions): BleResult<Unit> =
        lifecycleMutex.withLock {
            when (val stopped = stopLocked()) {
                is BleResult.Failure -> stopped
                is BleResult.Success -> startLocked(options)
            }
        }

    suspend fun stop(): BleResult<Unit> =
        lifecycleMutex.withLock {
            stopLocked()
        }

    /**
     * Can return a wearable seen in an earlier scan, because stopping does not clear the map.
     */
    fun latestDiscovery(identity: WearableIdentity): DiscoveredWearable? =
        synchronized(discoveryLock) {
            discoveries[identity]
        }

    private suspend fun startLocked(options: BleScanOptions): BleResult<Unit> {
        val current = activeScan
        if (current != null) {
            // A scan that is starting, scanning or stopping counts as running, so start returns
            // success without using the new options. Any other status is stopped first.
            when (current.lease.state.value.status) {
                BleScanStatus.STARTING,
                BleScanStatus.SCANNING,
                BleScanStatus.STOPPING -> return BleResult.Success(Unit)

                // 끝난 scan은 먼저 정리한 뒤 새로 시작합니다
                else -> when (val stopped = stopLocked()) {
                    is BleResult.Failure -> return stopped
                    is BleResult.Success -> Unit
                }
            }
        }

        // The emptied list is published before STARTING, so observers never see old results beside
        // the new scan.
        if (options.clearPreviousResults) {
            synchronized(discoveryLock) {
                discoveries.clear()
            }
            publishDiscoveries()
        }
        // Published before the lease exists, so a failed fleet.startScan shows STARTING followed
        // by FAILED.
        publishScan(BleScanSnapshot(status = BleScanStatus.STARTING))

        // Exceptions become an UNKNOWN failure, but cancellation is rethrown so a cancelled caller
        // aborts the start.
        val leaseResult = safeResult(OPERATION_START) {
            fleet.startScan(options)
        }
        val lease = when (leaseResult) {
            is BleResult.Failure -> {
                publishScan(
                    BleScanSnapshot(
                        status = BleScanStatus.FAILED,
                        lastFailure = leaseResult.failure,
                    ),
                )
                return leaseResult
            }

            is BleResult.Success -> leaseResult.value
        }

        val owned = OwnedScan(lease)
        // Must be set before seeding and launching the collectors, because mergeDiscoveries drops
        // values from any OwnedScan that is not active.
        activeScan = owned
        // Seeds the state from the lease's current values so observers do not wait for the first
        // collected emission.
        publishScan(lease.state.value)
        mergeDiscoveries(owned, lease.results.value)
        // Emissions are ignored once this lease is no longer active, so a stopped or replaced
        // lease cannot overwrite the published snapshot.
        owned.stateCollection = scope.launch {
            lease.state.collect { scan ->
                if (activeScan === owned) {
                    publishScan(scan)
                }
            }
        }
        owned.resultsCollection = scope.launch {
            lease.results.collect { values ->
                mergeDiscoveries(owned, values)
            }
        }
        return BleResult.Success(Unit)
    }

    /**
     * NonCancellable lets a cancelled caller still finish lease.stop and the ownership bookkeeping
     * instead of leaving them half done.
     */
    private suspend fun stopLocked(): BleResult<Unit> = withContext(NonCancellable) {
        val owned = activeScan
        if (owned == null) return@withContext BleResult.Success(Unit)
        publishScan(BleScanSnapshot(status = BleScanStatus.STOPPING))

        val result = safeCleanupResult(OPERATION_STOP) {
            owned.lease.stop()
        }
        when (result) {
            is BleResult.Failure -> {
                // activeScan and both collectors are kept, so a later status emission from the
                // still-owned lease can replace this FAILED snapshot.
                publishScan(
                    BleScanSnapshot(
                        status = BleScanStatus.FAILED,
                        lastFailure = result.failure,
                    ),
                )
                result
            }

            is BleResult.Success -> {
                if (activeScan === owned) {
                    activeScan = null
                }
                // Ownership is already cleared, so anything emitted before the cancel takes effect
                // is dropped by the identity checks.
                owned.stateCollection?.cancel()
                owned.resultsCollection?.cancel()
                // Only the status is reset; the discoveries remain published.
                publishScan(BleScanSnapshot(status = BleScanStatus.IDLE))
                result
            }
        }
    }

    private fun mergeDiscoveries(
        owned: OwnedScan,
        values: List<DiscoveredWearable>,
    ) {
        // The unlocked check skips the lock for stale leases. It is repeated inside the lock
        // because activeScan changes without discoveryLock.
        if (activeScan !== owned) return
        synchronized(discoveryLock) {
            if (activeScan !== owned) return
            values.forEach { wearable ->
                discoveries[wearable.identity] = wearable
            }
        }
        publishDiscoveries()
    }

    private fun publishScan(scan: BleScanSnapshot) {
        updateState { it.copy(scan = scan) }
    }

    private fun publishDiscoveries() {
        // The copy is taken before updateState, so discoveryLock and stateUpdateLock are never
        // held at the same time.
        val values = synchronized(discoveryLock) {
            discoveries.values.toList()
        }
        updateState { it.copy(discoveries = values) }
    }

    private fun updateState(
        transform: (NordicMainServiceScanControllerState) -> NordicMainServiceScanControllerState,
    ) {
        // The read, transform and write happen under one lock, so a concurrent publishScan and
        // publishDiscoveries cannot drop each other's field.
        synchronized(stateUpdateLock) {
            _state.value = transform(_state.value)
        }
    }

    private suspend fun <T> safeResult(
        operation: String,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> {
        return try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            unexpectedFailure(operation)
        }
    }

    /**
     * Unlike safeResult, cancellation from the cleanup call becomes a retryable CANCELLED failure,
     * so stopLocked always returns a result and keeps the scan active for retry.
     */
    private suspend fun <T> safeCleanupResult(
        operation: String,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> {
        return try {
            block()
        } catch (_: CancellationException) {
            BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.CANCELLED,
                    diagnosticMessage = "Nordic scan cleanup dependency was cancelled.",
                    operation = operation,
                    isRetryable = true,
                ),
            )
        } catch (_: Exception) {
            unexpectedFailure(operation)
        }
    }

    /**
     * Every unexpected exception maps to the same retryable UNKNOWN failure, with only the
     * operation tag kept.
     */
    private fun unexpectedFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.UNKNOWN,
                diagnosticMessage = "Unexpected failure in the Nordic MainService scanner.",
                operation = operation,
                isRetryable = true,
            ),
        )

    /**
     * Identity, not equality, marks ownership. The jobs are assigned right after launch while the
     * mutex is held, so stopLocked always finds them set.
     */
    private class OwnedScan(
        val lease: BleScanLease,
    ) {
        var stateCollection: Job? = null
        var resultsCollection: Job? = null
    }

    private companion object {
        /**
         * Operation tags attached to failures from the start and stop paths.
         */
        const val OPERATION_START = "nordic.main_service.scan.start"
        const val OPERATION_STOP = "nordic.main_service.scan.stop"
    }
}
