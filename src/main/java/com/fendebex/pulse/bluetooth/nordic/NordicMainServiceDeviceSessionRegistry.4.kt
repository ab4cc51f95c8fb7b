package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class NordicMainServiceDeviceSessionRegistry(
    private val settingsLifecycle: NordicMainServiceSettingsLifecycle,
    private val mutex: Mutex,
    private val sessions: LinkedHashMap<WearableIdentity, OwnedSession>
) {
    // Runs one connect attempt: optional preparation, optional settings claim registration,
    // the connect itself, and then either admits the session as ready or retains/cleans up the failure.
    private suspend fun executeConnectAttempt(
        session: OwnedSession,
        reconnecting: Boolean,
        registerClaim: Boolean,
        retainOnFailure: Boolean,
        beforeConnect: (suspend () -> BleResult<Unit>)?
    ): BleResult<Unit> =
        try {
            attemptConnect(session, reconnecting, registerClaim, retainOnFailure, beforeConnect)
        } catch (cancellation: CancellationException) {
            // Waiters on the registration must not hang when the attempt is cancelled before
            // registering completes.
            if (!session.registrationCompletion.isCompleted) {
                session.registrationCompletion.complete(
                    cancelledFailure(
                        "nordic.main_service.settings.register",
                        session.identity
                    )
                )
            }
            // Teardown already started or a forget is pending, so that path owns cleanup and the
            // cancellation is rethrown untouched.
            if (session.cleanupCompletion != null || session.forgetRequested) {
                throw cancellation
            }
            cleanupSession(
                session,
                cancelledFailure("nordic.main_service.device.connect", session.identity).failure,
                cancelAttempt = false,
                removeBond = false,
                prepareForUnpair = false
            )
            // Cancellation is always rethrown after cleanup so the caller's coroutine still sees
            // it.
            throw cancellation
        } catch (exception: Exception) {
            val failure = unexpectedFailure("nordic.main_service.device.connect", session.identity)
            if (!session.registrationCompletion.isCompleted) {
                session.registrationCompletion.complete(failure)
            }
            // With a forget pending, teardown is left to the forget path.
            if (!session.forgetRequested) {
                cleanupSession(session, failure.failure, cancelAttempt = false, removeBond = false, prepareForUnpair = false)
            }
            failure
        }

    private suspend fun attemptConnect(
        session: OwnedSession,
        reconnecting: Boolean,
        registerClaim: Boolean,
        retainOnFailure: Boolean,
        beforeConnect: (suspend () -> BleResult<Unit>)?
    ): BleResult<Unit> {
        val identity = session.identity
        beforeConnect?.let { prepare ->
            when (
                val preparation = safeResult(
                    "nordic.main_service.device.connect.prepare",
                    identity
                ) {
                    prepare()
                }
            ) {
                is BleResult.Success -> Unit
                is BleResult.Failure -> {
                    // A preparation failure always keeps the session, whatever retainOnFailure
                    // says.
                    publishRetainedConnectFailure(session, preparation.failure)
                    return preparation
                }
            }
        }
        if (registerClaim) {
            val registration = safeResult("nordic.main_service.settings.register", identity) {
                settingsLifecycle.register(identity, session.lease)
            }
            // Completed with failures as well as successes, so anyone awaiting registration always
            // gets a result.
            session.registrationCompletion.complete(registration)
            when (registration) {
                is BleResult.Success -> mutex.withLock {
                    // Store the claim only if this exact session is still the registered one for
                    // the identity, since a replaced or removed session must not take over the
                    // claim.
                    if (sessions[identity] === session) {
                        session.claim = registration.value
                    }
                }
                is BleResult.Failure -> {
                    // With a forget pending, teardown is left to the forget path.
                    if (!session.forgetRequested) {
                        cleanupSession(
                            session,
                            registration.failure,
                            cancelAttempt = false,
                            removeBond = false
                        )
                    }
                    return registration
                }
            }
        }

        // Cancellation after registration but before the connect goes through the catch path,
        // which cleans up the session.
        currentCoroutineContext().ensureActive()
        mutex.withLock {
            if (
                sessions[identity] === session &&
                session.cleanupCompletion == null &&
                !session.forgetRequested
            ) {
                session.phase = if (reconnecting) {
                    NordicMainServiceDeviceSessionPhase.RECONNECTING
                } else {
                    NordicMainServiceDeviceSessionPhase.CONNECTING
                }
                publishSessionsLocked()
            }
        }
        val connectResult = safeResult("nordic.main_service.device.connect", identity) {
            connectResult(session, reconnecting)
        }
        if (connectResult is BleResult.Failure) {
            if (retainOnFailure) {
                publishRetainedConnectFailure(session, connectResult.failure)
            } else {
                cleanupSession(
                    session,
                    connectResult.failure,
                    cancelAttempt = false,
                    removeBond = false,
                    prepareForUnpair = false
                )
            }
            return connectResult
        }
        // Re-check ownership under the lock, because the session may have been replaced, cleaned
        // up or forgotten while the connect was suspended.
        val success = mutex.withLock {
            if (
                sessions[identity] !== session ||
                session.cleanupCompletion != null ||
                session.forgetRequested
            ) {
                ConnectSuccessAdmission(
                    admitted = false,
                    failure = null
                )
            } else {
                val readiness = session.lease.device.state.value
                // Connect returned success, but the device may already have dropped out of READY,
                // so the live state decides admission.
                if (readiness.connectionState != WearableConnectionState.READY) {
                    ConnectSuccessAdmission(
                        admitted = false,
                        failure = readiness.lastFailure ?: connectDidNotRemainReadyFailure(session, readiness)
                    )
                } else {
                    session.phase = NordicMainServiceDeviceSessionPhase.READY
                    session.hasReachedReady = true
                    session.lastFailure = null
                    publishSessionsLocked()
                    ConnectSuccessAdmission(
                        admitted = true,
                        failure = null
                    )
                }
            }
        }
        if (success.admitted) {
            return connectResult
        }
        success.failure?.let { failure ->
            if (retainOnFailure) {
                publishRetainedConnectFailure(session, failure)
            } else {
                cleanupSession(session, failure, cancelAttempt = false, removeBond = false, prepareForUnpair = false)
            }
            return BleResult.Failure(failure)
        }
        // Admission was refused with no failure: the session was superseded, cleaned up or
        // forgotten, so the result is reported as a cancellation.
        return cancelledFailure("nordic.main_service.device.connect", identity)
    }
}
