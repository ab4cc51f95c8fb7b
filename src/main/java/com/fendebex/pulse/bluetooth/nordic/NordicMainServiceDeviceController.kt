/*
 * Coordinates BLE scanning and device sessions behind one lifecycle, merging the scan controller's
 * and session registry's states into one published state flow. Every public call ends by
 * republishing both component states. A lifecycleMutex guards the closed flag, the count of
 * admitted connects and a deferred scan request. While a connect is admitted or a session is still
 * being established, scan requests are stored instead of run, and the stored request is started
 * once a connect finishes or a session update shows nothing is being set up. Close stops the scan
 * with retries, closes sessions, and lets concurrent close callers share one result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.BleScanOptions
import com.fendebex.bluetooth.wearable.WearableFleet
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NordicMainServiceDeviceController(
    fleet: WearableFleet,
    settingsLifecycle: NordicMainServiceSettingsLifecycle,
    parentScope: CoroutineScope,
) {
    private val lifecycleMutex = Mutex()
    private val stateUpdateLock = Any()
    /**
     * A supervisor child of the parent's job, so a failing child coroutine does not cancel its
     * siblings; it is cancelled only after a successful close.
     */
    private val controllerJob = SupervisorJob(parentScope.coroutineContext[Job])
    private val controllerScope = CoroutineScope(parentScope.coroutineContext + controllerJob)
    /**
     * The registry receives the scanner's latest-discovery lookup and stop function, so it can use
     * discoveries and halt scanning without going through this class.
     */
    private val scanController = NordicMainServiceScanController(fleet, controllerScope)
    private val sessionRegistry = NordicMainServiceDeviceSessionRegistry(
        fleet,
        settingsLifecycle,
        scanController::latestDiscovery,
        scanController::stop,
        controllerScope,
    )

    private val _state = MutableStateFlow(NordicMainServiceDeviceControllerState())
    val state: StateFlow<NordicMainServiceDeviceControllerState> = _state.asStateFlow()
    /**
     * Shared by concurrent close callers: the first creates it and later callers await it, until a
     * failed close clears it for a retry.
     */
    private var closeCompletion: CompletableDeferred<BleResult<Unit>>? = null
    @Volatile
    private var closed = false
    /**
     * Read and changed only under lifecycleMutex; while above zero, scan requests are deferred.
     */
    private var activeConnectAdmissions = 0
    /**
     * Holds one deferred request, so a newer start or restart made during a connect replaces an
     * older one.
     */
    private var pendingScanRequest: PendingScanRequest? = null

    init {
        controllerScope.launch {
            scanController.state.collect { scanState ->
                updateState { current ->
                    current.copy(
                        scan = scanState.scan,
                        discoveries = scanState.discoveries,
                    )
                }
            }
        }
        controllerScope.launch {
            sessionRegistry.state.collect { sessions ->
                updateState { it.copy(sessions = sessions) }
                // A session leaving a connecting phase may release scan admission, so a stored
                // scan is retried on every session update.
                drainPendingScanIfAdmitted()
            }
        }
    }

    suspend fun startScan(options: BleScanOptions = BleScanOptions()): BleResult<Unit> =
        requestScan(PendingScanRequest(options = options, restart = false))

    suspend fun restartScan(options: BleScanOptions = BleScanOptions()): BleResult<Unit> =
        requestScan(PendingScanRequest(options = options, restart = true))

    suspend fun stopScan(): BleResult<Unit> {
        val result = lifecycleMutex.withLock {
            // Clearing the stored request keeps a deferred scan from starting after the caller
            // asked to stop.
            pendingScanRequest = null
            scanController.stop()
        }
        publishComponentState()
        return result
    }

    suspend fun connect(
        address: String,
        reconnecting: Boolean = false,
    ): BleResult<Unit> {
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure -> return result
            is BleResult.Success -> result.value
        }
        // A closed controller rejects the connect; otherwise the admission is counted under the
        // same lock that scan requests check.
        val rejected = lifecycleMutex.withLock {
            if (closed) return@withLock closedFailure(OPERATION_CONNECT, identity)
            activeConnectAdmissions += 1
            null
        }
        if (rejected != null) return rejected
        try {
            // Runs outside the mutex so that scan requests and close can still take the lock while
            // the stop is in progress.
            val scanStopped = scanController.stop()
            if (scanStopped is BleResult.Failure) {
                publishComponentState()
                return scanStopped
            }
            // Close may have run while the scan was stopping, so the flag is read again before a
            // session is opened.
            val closedAfterStop = lifecycleMutex.withLock { closed }
            if (closedAfterStop) return closedFailure(OPERATION_CONNECT, identity)
            return sessionRegistry.connect(
                identity,
                reconnecting,
            ).also {
                publishComponentState()
            }
        } finally {
            // Release the admission even when the caller is cancelled, then run any scan deferred meanwhile.
            withContext(NonCancellable) {
                lifecycleMutex.withLock {
                    activeConnectAdmissions -= 1
                }
                drainPendingScanIfAdmitted()
            }
        }
    }

    suspend fun disconnect(address: String): BleResult<Unit> {
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure -> return result
            is BleResult.Success -> result.value
        }
        return sessionRegistry.disconnect(identity).also {
            publishComponentState()
        }
    }

    suspend fun suppressAutomaticReconnect(address: String): BleResult<Unit> {
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure -> return result
            is BleResult.Success -> result.value
        }
        return sessionRegistry.suppressAutomaticReconnect(identity).also {
            publishComponentState()
        }
    }

    suspend fun disconnectAll(): BleResult<Unit> {
        return sessionRegistry.disconnectAll().also {
            publishComponentState()
        }
    }

    suspend fun forget(
        address: String,
        legacyForget: suspend () -> Unit,
    ): BleResult<Unit> {
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure -> {
                // For an invalid address the legacy cleanup still runs, uncancellable, before the
                // identity failure is returned.
                withContext(NonCancellable) {
                    try {
                        legacyForget()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Legacy cleanup failures are ignored; the identity failure is reported instead.
                    }
                }
                return result
            }
            is BleResult.Success -> result.value
        }
        // A valid identity passes legacyForget on to the registry together with the session
        // forget.
        return sessionRegistry.forget(identity, legacyForget).also {
            publishComponentState()
        }
    }

    /**
     * Runs under NonCancellable so a cancelled caller cannot leave the controller half-closed.
     */
    suspend fun close(): BleResult<Unit> = withContext(NonCancellable) {
        val decision = lifecycleMutex.withLock {
            val existing = closeCompletion
            if (existing != null) {
                CloseDecision.Await(existing)
            } else {
                val completion = CompletableDeferred<BleResult<Unit>>()
                closeCompletion = completion
                closed = true
                pendingScanRequest = null
                // Marked closed inside the lock, so any connect or scan request taking the lock
                // after this point is rejected.
                updateState { it.copy(isClosed = true) }
                CloseDecision.Execute(completion)
            }
        }
        if (decision is CloseDecision.Await) {
            return@withContext decision.completion.await()
        }
        // Only the caller that created the completion runs the shutdown steps below.
        val completion = (decision as CloseDecision.Execute).completion
        val scanResult = stopScanForClose()
        val scanFailure = (scanResult as? BleResult.Failure)?.failure
        // Sessions are closed even when the scan stop failed.
        val sessionClose = sessionRegistry.close()
        // A scan-stop failure takes precedence over a session-close failure in the reported
        // result.
        val sessionFailure = scanFailure ?: (sessionClose as? BleResult.Failure)?.failure
        publishComponentState()
        val result: BleResult<Unit> =
            if (sessionFailure != null) BleResult.Failure(sessionFailure) else BleResult.Success(Unit)
        if (result is BleResult.Success) {
            // Cancelling the job stops both state collectors, so nothing published later by the
            // components reaches this state.
            controllerJob.cancel()
            completion.complete(result)
        } else {
            // A failed close may be retried, so the stale completion is dropped.
            lifecycleMutex.withLock {
                if (closeCompletion === completion) closeCompletion = null
            }
            completion.complete(result)
        }
        result
    }

    /**
     * For example, a startScan during an admitted connect only stores the request and returns
     * Success without scanning; the scan starts later through drainPendingScanIfAdmitted.
     */
    private suspend fun requestScan(request: PendingScanRequest): BleResult<Unit> {
        val result = lifecycleMutex.withLock {
            when {
                closed -> closedFailure(OPERATION_SCAN_START, identity = null)
                connectOwnsScanAdmission() -> {
                    pendingScanRequest = request
                    BleResult.Success(Unit)
                }

                else -> executeScanRequest(request)
            }
        }
        publishComponentState()
        return result
    }

    /**
     * Called after each connect finishes and on every session update; it runs the stored request
     * only when the controller is open and no connect or session setup holds scan admission.
     */
    internal suspend fun drainPendingScanIfAdmitted() {
        val changed = lifecycleMutex.withLock {
            if (closed) {
                pendingScanRequest = null
                return@withLock false
            }
            val request = pendingScanRequest ?: return@withLock false
            if (connectOwnsScanAdmission()) return@withLock false
            pendingScanRequest = null
            // The scan result is discarded here; the outcome is seen only through the published
            // scan state.
            executeScanRequest(request)
            true
        }
        if (changed) publishComponentState()
    }

    // Scans wait while a connect is admitted or any session is still being established.
    private fun connectOwnsScanAdmission(): Boolean {
        // Callers hold lifecycleMutex, so the count read here is consistent with the admission
        // updates in connect.
        if (activeConnectAdmissions > 0) return true
        return sessionRegistry.state.value.values.any { session ->
            session.phase == NordicMainServiceDeviceSessionPhase.CLAIMING_SETTINGS ||
                session.phase == NordicMainServiceDeviceSessionPhase.CONNECTING ||
                session.phase == NordicMainServiceDeviceSessionPhase.RECONNECTING
        }
    }

    private suspend fun executeScanRequest(request: PendingScanRequest): BleResult<Unit> =
        if (request.restart) {
            scanController.restart(request.options)
        } else {
            scanController.start(request.options)
        }

    /**
     * With 3 attempts and a 25 ms wait between them, close waits at most 50 ms in total before
     * giving up, and then returns the last failure.
     */
    private suspend fun stopScanForClose(): BleResult<Unit> {
        var lastFailure: BleResult<Unit> = BleResult.Success(Unit)
        repeat(CLOSE_SCAN_STOP_MAX_ATTEMPTS) { attempt ->
            val result = scanController.stop()
            if (result is BleResult.Success) return result
            lastFailure = result
            if (attempt < CLOSE_SCAN_STOP_MAX_ATTEMPTS - 1) {
                delay(CLOSE_SCAN_STOP_RETRY_DELAY_MILLIS)
            }
        }
        return lastFailure
    }

    /**
     * Reads the current values directly, so the published state is up to date when a call returns,
     * without waiting for the collectors to run.
     */
    private fun publishComponentState() {
        val scan = scanController.state.value
        val sessions = sessionRegistry.state.value
        updateState { current ->
            current.copy(
                scan = scan.scan,
                discoveries = scan.discoveries,
                sessions = sessions,
            )
        }
    }

    internal fun updateState(
        transform: (NordicMainServiceDeviceControllerState) -> NordicMainServiceDeviceControllerState,
    ) {
        // Called from both collectors and from caller coroutines, so the lock keeps each
        // read-transform-write step atomic and no concurrent update is lost.
        synchronized(stateUpdateLock) {
            _state.value = transform(_state.value)
        }
    }

    private sealed interface CloseDecision {
        data class Execute(
            val completion: CompletableDeferred<BleResult<Unit>>,
        ) : CloseDecision

        data class Await(
            val completion: Deferred<BleResult<Unit>>,
        ) : CloseDecision
    }

    private data class PendingScanRequest(
        val options: BleScanOptions,
        val restart: Boolean,
    )

    /**
     * The address is included only when an identity is known; scan failures pass null.
     */
    private fun closedFailure(operation: String, identity: WearableIdentity?): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                BleFailureCode.CLOSED,
                "Nordic MainService device controller is closed.",
                operation,
                identity?.address,
            )
        )

    private companion object {
        const val CLOSE_SCAN_STOP_MAX_ATTEMPTS = 3
        const val CLOSE_SCAN_STOP_RETRY_DELAY_MILLIS = 25L
        const val OPERATION_SCAN_START = "nordic.main_service.scan.start"
        const val OPERATION_CONNECT = "nordic.main_service.device.connect"
    }
}
