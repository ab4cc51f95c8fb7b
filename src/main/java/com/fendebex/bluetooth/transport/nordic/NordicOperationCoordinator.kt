/*
 * Runs one connection's BLE operations one after another and lets cancellation barriers cut in.
 * execute holds operationMutex for the whole run; under lock it checks the epoch, the closed state
 * and link readiness, then records the work as running. beginCancellation bumps the epoch and may
 * capture that running work, and cancelCaptured cancels it along with the Nordic queue.
 * finishCancellation or finishCancellationAfterSettle then lifts the barrier. Connect intents get
 * tokens so that only one intent of the current epoch owns the physical connect session.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleRetryPolicy
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import no.nordicsemi.android.ble.ReadRequest
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.TimeoutableRequest
import no.nordicsemi.android.ble.data.Data

/**
 * Runs one connection's operations one at a time. A cancellation barrier moves the admission
 * epoch on, so work admitted under an older epoch is refused, and cancels the running operation
 * when the barrier's plan names its kind.
 */
internal class NordicOperationCoordinator(
    private val identityAddress: String,
    private val isClosed: () -> Boolean,
    private val isReady: () -> Boolean,
    private val cancelNordicQueue: () -> Unit,
    private val onOperationStarted: (NordicBleOperation) -> Unit,
    private val recordResult: (NordicBleOperation, BleResult<*>) -> Unit,
    private val logRetry: (NordicBleOperation, Int) -> Unit,
) {
    /**
     * Guards every mutable field below and is held only for short checks. operationMutex, by
     * contrast, is held for the whole run of an operation.
     */
    private val lock = Any()
    private val operationMutex = Mutex()
    /**
     * Counts the barriers begun so far. Work admitted under an older value is refused by execute
     * and by claimConnectSessionOwnership.
     */
    private var admissionEpoch = 0L
    /**
     * Barriers begun but not yet finished. While this is above zero, execute refuses any work that
     * carries no epoch.
     */
    private var activeCancellations = 0
    /**
     * Set by cancelCaptured while the captured run is still running, and reset when execute admits
     * the next run; it is read only through Snapshot.
     */
    private var activeOperationCancellationRequested = false
    private var released = false
    private var nextConnectToken = 0L
    private val pendingConnectTokens = linkedSetOf<Long>()
    private var connectSessionOwner: Long? = null
    /**
     * The admitted run whose result is still pending; it is cleared in execute's finally.
     */
    private var running: RunningOperation? = null

    /**
     * What a linearized block sees of the coordinator.
     */
    data class Snapshot(
        val admissionEpoch: Long,
        val activeOperationCancellationRequested: Boolean,
        val admissionBlocked: Boolean,
        val pendingConnectCalls: Int,
        val pendingConnectOwnsSession: Boolean,
    )

    data class ConnectAdmission(
        val token: Long,
        val admissionEpoch: Long,
    )

    /**
     * An empty dispatchingKinds cancels whatever operation is running.
     */
    data class CancellationPlan<C>(
        val context: C,
        val dispatchingKinds: Set<NordicBleOperation> = emptySet(),
    )

    /**
     * Holds the plan's context, the epoch the barrier set and the run it captured, if any. Pass
     * the same lease to cancelCaptured, awaitCancellationSettle and finishCancellation or
     * finishCancellationAfterSettle.
     */
    class CancellationLease<C> internal constructor(
        val payload: C,
        val admissionEpoch: Long,
        internal val captured: RunningOperation?,
    ) {
        /**
         * A captured operation may be waiting on a Nordic request, so the Nordic queue is cancelled
         * with it.
         */
        val shouldCancelNordicQueue: Boolean
            get() = captured != null
    }

    /**
     * settled completes once execute is done with the run, whether the run succeeded, failed or
     * was cancelled.
     */
    class RunningOperation internal constructor(
        val operation: NordicBleOperation,
        internal val work: Deferred<*>,
        internal val settled: CompletableDeferred<Unit>,
    )

    val pendingConnectCount: Int
        get() = synchronized(lock) { pendingConnectTokens.size }

    /**
     * The block runs while lock is held, so a concurrent admission or barrier cannot overtake what
     * it decides from the Snapshot.
     */
    fun <T> linearize(block: (Snapshot) -> T): T = synchronized(lock) { block(snapshotLocked()) }

    fun <T> linearizeAfterReleasingConnectSessionOwnership(block: (Snapshot) -> T): T =
        synchronized(lock) {
            // Cleared before the snapshot is taken, so the block sees pendingConnectOwnsSession as
            // false.
            connectSessionOwner = null
            block(snapshotLocked())
        }

    fun registerConnectIntent(): ConnectAdmission? = synchronized(lock) {
        if (released || isClosed()) return@synchronized null
        // Tokens start at 1 and are never reused, so an old token cannot match a later intent.
        val token = ++nextConnectToken
        pendingConnectTokens += token
        ConnectAdmission(token, admissionEpoch)
    }

    fun unregisterConnectIntent(token: Long) {
        synchronized(lock) {
            pendingConnectTokens -= token
            // Unregistering the owning intent also frees the connect session.
            if (connectSessionOwner == token) connectSessionOwner = null
        }
    }

    /**
     * Only a pending intent of the current epoch may own the physical connect session, and only
     * one at a time.
     */
    fun claimConnectSessionOwnership(admission: ConnectAdmission): Boolean = synchronized(lock) {
        val owner = connectSessionOwner
        if (admission.admissionEpoch != admissionEpoch ||
            admission.token !in pendingConnectTokens ||
            (owner != null && owner != admission.token)
        ) {
            return@synchronized false
        }
        // The current owner can claim again and succeeds. An intent registered before a barrier
        // fails, because its epoch is older.
        connectSessionOwner = admission.token
        true
    }

    /**
     * Runs [block] alone. An operation given an epoch runs only under that epoch; one without is
     * refused while a cancellation barrier is active. The result is recorded.
     */
    suspend fun <T> execute(
        operation: NordicBleOperation,
        admissionEpoch: Long? = null,
        allowDisconnected: Boolean = false,
        observerEpoch: Long? = null,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> {
        // Checked before waiting for the mutex, and checked again after it, since the connection
        // may close while the call is queued.
        if (isClosed()) return closedFailure(operation)
        return operationMutex.withLock {
            coroutineScope {
                val settled = CompletableDeferred<Unit>()
                // LAZY keeps block from starting until await, so a refused operation is cancelled
                // without ever having run.
                val work = async(start = kotlinx.coroutines.CoroutineStart.LAZY) { block() }
                val refusal = synchronized(lock) {
                    // An admission epoch takes precedence over an observer epoch, and either one
                    // ties the run to a single epoch. For example, epoch 3 is refused once a
                    // barrier has moved the current epoch to 4.
                    val expectedEpoch = admissionEpoch ?: observerEpoch
                    when {
                        released || isClosed() -> closedFailure(operation)
                        expectedEpoch != null && expectedEpoch != this@NordicOperationCoordinator.admissionEpoch ->
                            cancelledFailure(operation)
                        // Work without an epoch does not wait out a barrier; it is refused at once
                        // while any barrier is active.
                        expectedEpoch == null && activeCancellations > 0 -> cancelledFailure(operation)
                        !allowDisconnected && operation.requiresReadyLink() && !isReady() ->
                            BleResult.Failure(
                                NordicBleFailureMapper.failure(
                                    code = BleFailureCode.NOT_CONNECTED,
                                    operation = operation,
                                    identityAddress = identityAddress,
                                    diagnosticMessage = "The wearable is not connected.",
                                ),
                            )
                        else -> {
                            // The run is registered under the same lock as the checks, so
                            // beginCancellation either sees it as running or sees it refused,
                            // never something in between.
                            running = RunningOperation(operation, work, settled)
                            activeOperationCancellationRequested = false
                            null
                        }
                    }
                }
                if (refusal != null) {
                    work.cancel()
                    // Refusals are recorded as well, so recordResult sees every call that got past
                    // the first isClosed check.
                    recordResult(operation, refusal)
                    return@coroutineScope refusal
                }
                onOperationStarted(operation)
                try {
                    val result = try {
                        work.await()
                    } catch (cancelled: CancellationException) {
                        // Cancelled by the caller: propagate. Cancelled by a barrier: report it.
                        currentCoroutineContext().ensureActive()
                        // The caller's coroutine is still active here, so the cancellation came
                        // from cancelCaptured. This retryable failure is recorded like any other
                        // result.
                        cancelledFailure(operation)
                    }
                    recordResult(operation, result)
                    result
                } finally {
                    synchronized(lock) {
                        // Cleared only if it still points at this run, and before settled
                        // completes, so anything waiting on settled finds running free.
                        if (running?.settled === settled) running = null
                    }
                    // Completing settled wakes awaitCancellationSettle and runs
                    // finishCancellationAfterSettle's handler, even when block threw.
                    settled.complete(Unit)
                }
            }
        }
    }

    /**
     * Retries a retryable failure up to the policy's retry count, waiting the policy's delay first.
     */
    suspend fun <T> executeWithRetries(
        policy: BleRetryPolicy,
        operation: NordicBleOperation,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> {
        // The first call does not count as a retry. With retryCount 2, block runs at most three
        // times, waiting delayBeforeRetry(1) and then delayBeforeRetry(2).
        var result = block()
        var retryIndex = 1
        while (result is BleResult.Failure && result.failure.isRetryable &&
            retryIndex <= policy.retryCount && !isClosed()
        ) {
            logRetry(operation, retryIndex)
            delay(policy.delayBeforeRetry(retryIndex))
            result = block()
            retryIndex++
        }
        return result
    }

    /**
     * Enqueues [request] and waits for its callback. A timeout or a cancelled coroutine wins only
     * if the callback has not already committed a result.
     */
    suspend fun awaitRequest(
        request: Request,
        operation: NordicBleOperation,
        timeoutMillis: Long,
    ): BleResult<Unit> {
        // The continuation is resumed only by a callback whose value tryCommit accepts.
        val arbiter = NordicRequestCompletionArbiter()
        val result = try {
            // withTimeoutOrNull returns null on its own timeout instead of throwing, so the catch
            // below handles only cancellation from outside.
            withTimeoutOrNull(timeoutMillis) {
                suspendCancellableCoroutine { continuation ->
                    fun complete(value: BleResult<Unit>) {
                        if (arbiter.tryCommit(value)) continuation.resume(value)
                    }
                    request
                        .done { complete(BleResult.Success(Unit)) }
                        .fail { _, status ->
                            complete(BleResult.Failure(NordicBleFailureMapper.fromStatus(status, operation, identityAddress)))
                        }
                        .invalid {
                            complete(BleResult.Failure(NordicBleFailureMapper.invalidRequest(operation, identityAddress)))
                        }
                        .enqueue()
                }
            }
        } catch (cancelled: CancellationException) {
            // If a callback committed a result before the cancellation arrived, that result is
            // returned instead of the exception.
            arbiter.committedResult() ?: run {
                arbiter.tryCancel()
                (request as? TimeoutableRequest)?.cancel()
                throw cancelled
            }
        }
        // A null result means the timeout fired. A result committed at that very moment still
        // takes precedence over the timeout failure.
        return result ?: arbiter.committedResult() ?: run {
            arbiter.tryCancel()
            (request as? TimeoutableRequest)?.cancel()
            BleResult.Failure(NordicBleFailureMapper.timeout(operation, identityAddress))
        }
    }

    /**
     * Like [awaitRequest], but keeps the data the read delivered and maps it on success.
     */
    suspend fun <T> awaitRequestCapturingResult(
        request: ReadRequest,
        operation: NordicBleOperation,
        timeoutMillis: Long,
        mapSuccess: (Data) -> T,
    ): BleResult<T> {
        // Starts as an empty Data, so a success whose callback never delivered bytes maps an empty
        // value.
        val captured = AtomicReference<Data>(Data())
        // Attached before awaitRequest enqueues the request.
        request.with { _, data -> captured.set(data) }
        return when (val result = awaitRequest(request, operation, timeoutMillis)) {
            is BleResult.Failure -> result
            is BleResult.Success -> BleResult.Success(mapSuccess(captured.get()))
        }
    }

    suspend fun awaitConnectRequest(
        request: Request,
        operation: NordicBleOperation,
        timeoutMillis: Long,
    ): BleResult<Unit> = awaitRequest(request, operation, timeoutMillis)

    /**
     * Moves the admission epoch on and blocks unversioned work until [finishCancellation]. A null
     * plan starts no barrier.
     */
    fun <C> beginCancellation(plan: (Snapshot) -> CancellationPlan<C>?): CancellationLease<C>? =
        synchronized(lock) {
            // After release no barrier starts, and the plan is not consulted.
            if (released) return@synchronized null
            // The plan runs under lock and can decline based on the snapshot, which leaves the
            // epoch and the counters untouched.
            val chosen = plan(snapshotLocked()) ?: return@synchronized null
            activeCancellations++
            admissionEpoch++
            val current = running
            // If dispatchingKinds names only kinds other than the running one, nothing is
            // captured: that run keeps going, and only new admissions are stopped.
            val captured = current?.takeIf {
                chosen.dispatchingKinds.isEmpty() || it.operation in chosen.dispatchingKinds
            }
            CancellationLease(chosen.context, admissionEpoch, captured)
        }

    fun cancelCaptured(lease: CancellationLease<*>) {
        val captured = lease.captured ?: return
        synchronized(lock) {
            // The flag is set only if the captured run is still the running one; a run that has
            // already ended gets no flag.
            if (running === captured) activeOperationCancellationRequested = true
        }
        cancelNordicQueue()
        captured.work.cancel()
    }

    suspend fun awaitCancellationSettle(lease: CancellationLease<*>) {
        // Returns at once when nothing was captured.
        lease.captured?.settled?.await()
    }

    fun finishCancellation(lease: CancellationLease<*>) {
        synchronized(lock) {
            // The counter never goes below zero, so an extra finish has no effect.
            if (activeCancellations > 0) activeCancellations--
        }
    }

    /**
     * Ends the barrier once the captured operation has settled, then runs [afterFinish].
     */
    fun finishCancellationAfterSettle(lease: CancellationLease<*>, afterFinish: () -> Unit) {
        val captured = lease.captured
        if (captured == null) {
            finishCancellation(lease)
            afterFinish()
            return
        }
        // If settled has already completed, the handler runs at once on this thread. Otherwise it
        // runs on the thread that completes settled in execute's finally.
        captured.settled.invokeOnCompletion {
            finishCancellation(lease)
            afterFinish()
        }
    }

    /**
     * Runs [operation] while no other operation runs, without admission checks.
     */
    suspend fun <T> withExclusiveLock(operation: suspend () -> T): T =
        operationMutex.withLock { operation() }

    /**
     * Afterwards execute, registerConnectIntent and beginCancellation refuse new work. A running
     * operation and any active barriers are left as they are.
     */
    fun release() {
        synchronized(lock) {
            released = true
            pendingConnectTokens.clear()
            connectSessionOwner = null
        }
    }

    fun closedFailure(operation: NordicBleOperation): BleResult.Failure = BleResult.Failure(
        NordicBleFailureMapper.failure(
            code = BleFailureCode.CLOSED,
            operation = operation,
            identityAddress = identityAddress,
            diagnosticMessage = "The wearable connection is closed.",
        ),
    )

    /**
     * Marked retryable, so executeWithRetries runs block again after a barrier cancellation unless
     * the coordinator has closed.
     */
    fun cancelledFailure(operation: NordicBleOperation): BleResult.Failure = BleResult.Failure(
        NordicBleFailureMapper.failure(
            code = BleFailureCode.CANCELLED,
            operation = operation,
            identityAddress = identityAddress,
            diagnosticMessage = "The operation was cancelled before it completed.",
            isRetryable = true,
        ),
    )

    /**
     * Called only while lock is held. admissionBlocked is true when the coordinator is released or
     * any barrier is active.
     */
    private fun snapshotLocked(): Snapshot = Snapshot(
        admissionEpoch = admissionEpoch,
        activeOperationCancellationRequested = activeOperationCancellationRequested,
        admissionBlocked = released || activeCancellations > 0,
        pendingConnectCalls = pendingConnectTokens.size,
        pendingConnectOwnsSession = connectSessionOwner != null,
    )

    /**
     * Connecting, bonding and closing run on a link that is not (yet) ready.
     */
    private fun NordicBleOperation.requiresReadyLink(): Boolean =
        this != NordicBleOperation.CONNECT &&
            this != NordicBleOperation.CREATE_CONNECTION &&
            this != NordicBleOperation.CLOSE &&
            !isBondOperation
}

/**
 * A copy of the bytes a read delivered; empty when it delivered none.
 */
internal fun Data.valueCopy(): ByteArray = value?.copyOf() ?: ByteArray(0)
