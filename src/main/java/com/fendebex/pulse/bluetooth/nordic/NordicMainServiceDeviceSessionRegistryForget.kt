/*
 * Carries out a forget decided as Execute: it suppresses connects on any retained session, runs
 * the settings forget, cleans up the session, and removes the bond unless the session already
 * attempted it. Later steps still run after earlier failures, and the first failure in that order
 * becomes the result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity

import java.util.concurrent.CancellationException

import kotlin.Unit

import kotlinx.coroutines.sync.withLock

internal suspend fun NordicMainServiceDeviceSessionRegistry.forgetWithDecision(
    mapped: NordicMainServiceDeviceSessionRegistry.ForgetDecision.Execute,
    identity: WearableIdentity,
    legacyForget: suspend () -> Unit
): BleResult<Unit> {
    val session = mapped.session
    // A cancellation is held rather than thrown, so that cleanup, bond removal and completion
    // still run; it is rethrown at the end.
    var cancellation: CancellationException? = null
    val errorPreparation = session?.let { suppressConnectForForget(it) } ?: BleResult.Success(Unit)
    val settingsForgetResult =
        try {
            settingsLifecycle.forget(identity, legacyForget)
        } catch (cause: CancellationException) {
            cancellation = cause
            cancelledFailure("nordic.main_service.device.forget", identity)
        } catch (cause: Exception) {
            unexpectedFailure("nordic.main_service.device.forget", identity)
        }
    val cleanupResult =
        session?.let {
            // The session is disconnected with the suppression failure if there is one, else the
            // settings failure, else no failure.
            val disconnectFailure =
                if (errorPreparation is BleResult.Failure) {
                    errorPreparation.failure
                } else if (settingsForgetResult is BleResult.Failure) {
                    settingsForgetResult.failure
                } else {
                    null
                }
            cleanupSession(
                it,
                disconnectFailure,
                false,
                true,
                true
            )
        } ?: BleResult.Success(Unit)
    val backendBondRemovalResult =
        if (session?.bondRemovalAttempted == true) {
            BleResult.Success(Unit)
        } else {
            removeBondWithoutRetainedSession(identity)
        }
    val completionResult =
        when {
            errorPreparation is BleResult.Failure -> errorPreparation
            settingsForgetResult is BleResult.Failure -> settingsForgetResult
            cleanupResult is BleResult.Failure -> cleanupResult
            backendBondRemovalResult is BleResult.Failure -> backendBondRemovalResult
            else -> BleResult.Success(Unit)
        }
    // The entry is removed only if it still holds this completion, so a newer forget for the same
    // identity is not dropped.
    mutex.withLock {
        if (forgets[identity] === mapped.completion) {
            forgets.remove(identity)
        }
    }
    // Waiters are completed before any rethrow, so callers waiting on this forget are released
    // even when this call is cancelled.
    mapped.completion.complete(completionResult)
    if (cancellation != null) {
        throw cancellation
    }
    return completionResult
}
