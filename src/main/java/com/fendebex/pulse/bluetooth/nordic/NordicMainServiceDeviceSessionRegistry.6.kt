package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class NordicMainServiceDeviceSessionRegistry(
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()
    private val sessions = LinkedHashMap<WearableIdentity, OwnedSession>()

    // Cleanup runs at most once per session; later callers await the result of the running cleanup.
    suspend fun cleanupSession(
        session: OwnedSession,
        primaryFailure: BleFailure?,
        cancelAttempt: Boolean,
        removeBond: Boolean,
        prepareForUnpair: Boolean,
    ): BleResult<Unit> {
        // NonCancellable lets cleanup run to the end even if the caller is cancelled. Otherwise
        // the completion could stay incomplete and every awaiting caller would hang.
        return withContext(NonCancellable) {
            val decision =
                mutex.withLock {
                    // The flags are recorded even when a cleanup is already running. That cleanup
                    // reads them later, after the registration await, so a late request can still
                    // take effect.
                    if (removeBond) {
                        session.removeBondRequested = true
                    }
                    if (prepareForUnpair) {
                        session.prepareForUnpairRequested = true
                    }
                    // A non-null completion marks cleanup as started. The check and the set happen
                    // under one lock, so exactly one caller gets Execute.
                    val completion = session.cleanupCompletion
                    if (completion != null) {
                        CleanupDecision.Await(completion)
                    } else {
                        val completion = CompletableDeferred<BleResult<Unit>>()
                        session.cleanupCompletion = completion
                        session.phase =
                            if (session.forgetRequested) {
                                NordicMainServiceDeviceSessionPhase.FORGETTING
                            } else {
                                NordicMainServiceDeviceSessionPhase.DISCONNECTING
                            }
                        publishSessionsLocked()
                        CleanupDecision.Execute(completion)
                    }
                }
            when (decision) {
                is CleanupDecision.Await -> decision.completion.await()
                is CleanupDecision.Execute -> {
                    // The first failure wins. Later steps still run, and their failures are
                    // dropped once one is recorded.
                    var cleanupFailure = primaryFailure
                    if (cancelAttempt) {
                        session.connectAttempt?.cancel(CancellationException("Session cleanup requested."))
                    }
                    // A stored claim is used directly. Otherwise this waits for registration. A
                    // failed registration yields no claim, so unregister is skipped.
                    val claim =
                        when (val claimResult = session.claim?.let(BleResult::Success) ?: session.registrationCompletion.await()) {
                            is BleResult.Success -> claimResult.value
                            else -> null
                        }
                    if (claim != null) {
                        val unregisterResult =
                            safeCleanupResult("nordic.main_service.settings.unregister", session.identity) {
                                unregisterSettings(claim)
                            }
                        if (cleanupFailure == null && unregisterResult is BleResult.Failure) {
                            cleanupFailure = unregisterResult.failure
                        }
                    }
                    // This is read once so that cancel and unpair stay mutually exclusive, even if
                    // another caller sets the flag later.
                    val unpairRequested = session.prepareForUnpairRequested
                    val cancelResult =
                        if (unpairRequested) {
                            null
                        } else {
                            safeCleanupResult("nordic.main_service.device.cancel", session.identity) {
                                cancelDevice(session)
                            }
                        }
                    if (cleanupFailure == null && cancelResult is BleResult.Failure) {
                        cleanupFailure = cancelResult.failure
                    }
                    val unpairResult =
                        if (unpairRequested) {
                            safeCleanupResult("nordic.main_service.device.unpair", session.identity) {
                                unpairDevice(session)
                            }
                        } else {
                            null
                        }
                    if (cleanupFailure == null && unpairResult is BleResult.Failure) {
                        cleanupFailure = unpairResult.failure
                    }
                    val disconnectResult =
                        safeCleanupResult("nordic.main_service.device.disconnect", session.identity) {
                            disconnectDevice(session)
                        }
                    if (cleanupFailure == null && disconnectResult is BleResult.Failure) {
                        cleanupFailure = disconnectResult.failure
                    }
                    // The bond is removed only on the unpair path and only after a successful
                    // disconnect. Both requests must be present.
                    if (session.removeBondRequested && unpairRequested && disconnectResult is BleResult.Success) {
                        session.bondRemovalAttempted = true
                        val removeBondResult =
                            safeCleanupResult("nordic.main_service.device.remove_bond", session.identity) {
                                removeBondDevice(session)
                            }
                        if (cleanupFailure == null && removeBondResult is BleResult.Failure) {
                            cleanupFailure = removeBondResult.failure
                        }
                    }
                    val releaseResult =
                        safeCleanupResult("nordic.main_service.device.release", session.identity) {
                            releaseSession(session)
                        }
                    if (cleanupFailure == null && releaseResult is BleResult.Failure) {
                        cleanupFailure = releaseResult.failure
                    }
                    // State collection stops only after release, so the release steps can still be
                    // observed.
                    session.stateCollection?.cancel()
                    mutex.withLock {
                        // The entry is removed only if the map still holds this exact instance. A
                        // newer session under the same identity is kept.
                        if (sessions[session.identity] === session) {
                            sessions.remove(session.identity)
                        }
                        publishSessionsLocked()
                    }
                    val operationResult =
                        cleanupFailure
                            ?.let(BleResult::Failure)
                            ?: BleResult.Success(Unit)
                    // Every caller that took the Await branch receives this same result.
                    decision.completion.complete(operationResult)
                    operationResult
                }
            }
        }
    }
}
