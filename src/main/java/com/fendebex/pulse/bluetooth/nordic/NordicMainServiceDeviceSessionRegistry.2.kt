package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class NordicMainServiceDeviceSessionRegistry(
    private val scope: CoroutineScope,
) {
    @Volatile
    private var closed = false
    private val mutex = Mutex()
    private val sessions = LinkedHashMap<WearableIdentity, OwnedSession>()

    // Pending forget operations, keyed by device; concurrent callers await the same completion.
    private val forgets = LinkedHashMap<WearableIdentity, CompletableDeferred<BleResult<Unit>>>()

    suspend fun disconnect(identity: WearableIdentity): BleResult<Unit> {
        // A pending forget is awaited first, and its result ignored, so the session lookup happens
        // after it.
        val pendingForget = mutex.withLock { forgets[identity] }
        pendingForget?.await()
        // No session counts as success.
        val session = mutex.withLock { sessions[identity] } ?: return BleResult.Success(Unit)
        return cleanupSession(
            session,
            null,
            true,
            false,
        )
    }

    suspend fun suppressAutomaticReconnect(identity: WearableIdentity): BleResult<Unit> =
        mutex.withLock {
            sessions[identity]?.let { session ->
                session.intentionalDisconnectRequested = true
                publishSessionsLocked()
            }
            // Succeeds whether or not a session exists.
            BleResult.Success(Unit)
        }

    /**
     * Runs under NonCancellable so every session gets cleaned up even if the caller is cancelled.
     * A failure does not stop later sessions; only the first failure is returned.
     */
    suspend fun disconnectAll(): BleResult<Unit> = withContext(NonCancellable) {
        // Snapshot under the lock, then clean up outside it so the mutex is not held across
        // suspending cleanup.
        val current = mutex.withLock { sessions.values.toList() }
        var firstFailure: BleFailure? = null
        for (session in current) {
            val result = cleanupSession(
                session,
                null,
                true,
                false,
            )
            if (firstFailure == null && result is BleResult.Failure) {
                firstFailure = result.failure
            }
        }
        firstFailure?.let { BleResult.Failure(it) } ?: BleResult.Success(Unit)
    }

    suspend fun forget(
        identity: WearableIdentity,
        legacyForget: suspend () -> Unit,
    ): BleResult<Unit> {
        val decision = mutex.withLock {
            when {
                closed -> ForgetDecision.Completed(
                    closedFailure("nordic.main_service.device.forget", identity),
                )
                // A repeat forget for the same device joins the one in progress instead of
                // starting another.
                forgets[identity] != null -> ForgetDecision.Await(forgets.getValue(identity))
                else -> {
                    val completion = CompletableDeferred<BleResult<Unit>>()
                    forgets[identity] = completion
                    sessions[identity]?.let { session ->
                        session.forgetRequested = true
                        session.prepareForUnpairRequested = true
                        session.removeBondRequested = true
                        session.phase = NordicMainServiceDeviceSessionPhase.FORGETTING
                        publishSessionsLocked()
                    }
                    // Runs even with no live session, which is then passed as null.
                    ForgetDecision.Execute(completion, sessions[identity])
                }
            }
        }
        return when (decision) {
            is ForgetDecision.Completed -> decision.result
            is ForgetDecision.Await -> decision.completion.await()
            is ForgetDecision.Execute -> withContext(NonCancellable) {
                runForget(decision, identity, legacyForget)
            }
        }
    }
}
