package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NordicMainServiceDeviceSessionRegistry(
    internal val mutex: Mutex,
    internal val sessions: LinkedHashMap<WearableIdentity, OwnedSession>,
) {
    private suspend fun publishRetainedConnectFailure(
        session: OwnedSession,
        failure: BleFailure,
    ) {
        mutex.withLock {
            // Publish only if this exact session is still registered and neither cleanup nor
            // forget has started, so a stale attempt cannot overwrite newer state.
            if (
                sessions[session.identity] !== session ||
                session.cleanupCompletion != null ||
                session.forgetRequested
            ) {
                return
            }
            session.phase = NordicMainServiceDeviceSessionPhase.RECONNECT_FAILED
            session.lastFailure = failure
            publishSessionsLocked()
        }
    }

    private suspend fun awaitConnectAttempt(
        identity: WearableIdentity,
        session: OwnedSession,
        deferred: Deferred<BleResult<Unit>>,
        cancelWithCaller: Boolean,
    ): BleResult<Unit> = try {
        deferred.await()
    } catch (cause: CancellationException) {
        val failure = cancelledFailure("nordic.main_service.device.connect", identity)
        when {
            // The attempt was cancelled by a forget request while the caller is still active, so
            // return the failure without cleaning up here.
            session.forgetRequested && coroutineContext.isActive -> failure
            // The caller itself was cancelled: optionally cancel the attempt and clean up, then rethrow.
            !coroutineContext.isActive -> {
                if (cancelWithCaller) {
                    deferred.cancel(cause)
                    // NonCancellable lets the join and cleanup finish even though the caller is
                    // already cancelled.
                    withContext(NonCancellable) {
                        // Wait for the cancelled attempt to finish before cleanup runs.
                        deferred.join()
                        cleanupSession(
                            session = session,
                            primaryFailure = failure.failure,
                            cancelAttempt = false,
                            removeBond = false,
                        )
                    }
                }
                throw cause
            }
            else -> {
                cleanupSession(
                    session = session,
                    primaryFailure = failure.failure,
                    cancelAttempt = false,
                    removeBond = false,
                )
                failure
            }
        }
    }

}
