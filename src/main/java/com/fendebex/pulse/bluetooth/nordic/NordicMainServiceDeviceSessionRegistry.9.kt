package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

internal class NordicMainServiceDeviceSessionRegistry {
    private data class ConnectSuccessAdmission(val admitted: Boolean, val failure: BleFailure?)

    /**
     * Await reuses a completion already in flight; Execute hands the caller a fresh one that it
     * must complete, or awaiters never resume; Completed returns a result with nothing to wait on.
     */
    private sealed interface ForgetDecision {
        data class Await(val completion: Deferred<BleResult<Unit>>) : ForgetDecision

        data class Execute(
            val completion: CompletableDeferred<BleResult<Unit>>,
            val session: OwnedSession?,
        ) : ForgetDecision

        data class Completed(val result: BleResult<Unit>) : ForgetDecision
    }

    private class OwnedSession(
        val identity: WearableIdentity,
        val lease: WearableDeviceLease,
        var phase: NordicMainServiceDeviceSessionPhase,
        var reconnecting: Boolean,
    ) {
        /**
         * One deferred per session: a CompletableDeferred completes only once, so later complete
         * calls on it return false.
         */
        val registrationCompletion = CompletableDeferred<BleResult<NordicSettingsClaim>>()

        /**
         * Volatile makes these flags visible across threads but does not make a read-then-write
         * atomic.
         */
        @Volatile
        var prepareForUnpairRequested: Boolean = false

        @Volatile
        var removeBondRequested: Boolean = false

        @Volatile
        var forgetRequested: Boolean = false

        @Volatile
        var bondRemovalAttempted: Boolean = false

        @Volatile
        var intentionalDisconnectRequested: Boolean = false

        @Volatile
        var cleanupCompletion: CompletableDeferred<BleResult<Unit>>? = null

        var connectAttempt: Deferred<BleResult<Unit>>? = null

        var stateCollection: Job? = null

        var lastFailure: BleFailure? = null

        var hasReachedReady: Boolean = false

        var claim: NordicSettingsClaim? = null
    }

}
