/*
 * Routes step-counter commands and event collection for one wearable address through a claim
 * registry, so that only a device held by a current claim for that same identity is used.
 * collectEvents loops until its coroutine is cancelled: it acquires a claim, streams events from
 * the claimed device, releases the admission and tries again after a pause. The three command
 * methods share route, which parses the address, takes the registry's per-identity operation lock,
 * acquires a route admission and maps the outcome to an execution result, releasing each admission
 * it obtains.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.util.Log
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.stepcounter.WearableStepCounterEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock

class NordicStepCounterCommandGateway(private val claims: NordicSettingsClaimRegistry) {
    suspend fun collectEvents(address: String, consumer: suspend (WearableStepCounterEvent) -> Unit, onAdmitted: suspend CoroutineScope.() -> Unit = {}) {
        // An address that fails to parse ends collection at once, without logging or retrying.
        val owner = (WearableIdentity.create(address) as? BleResult.Success)?.value ?: return
        // Log the missing claim only once until a claim is admitted again.
        var warnedUnclaimed = false
        // Only cancellation ends the loop. Each pass takes a fresh acquisition, so a missing,
        // revoked or finished claim is retried every RETRY_DELAY_MILLIS.
        while (currentCoroutineContext().isActive) when (val acquisition = claims.acquire(owner)) {
            NordicSettingsClaimAcquisition.NotClaimed, NordicSettingsClaimAcquisition.Revoked -> {
                if (!warnedUnclaimed) {
                    Log.w(TAG, "claim_unavailable address=${debugAddress(owner.address)}")
                    warnedUnclaimed = true
                }
                delay(RETRY_DELAY_MILLIS)
            }
            is NordicSettingsClaimAcquisition.Admitted -> {
                // Re-arms the warning, so a later loss of the claim is logged once again.
                warnedUnclaimed = false
                try {
                    val claim = acquisition.admission.claim
                    Log.d(TAG, "claim_admitted address=${debugAddress(owner.address)} connectionGeneration=${claim.device.state.value.connectionGeneration} serviceGeneration=${claim.device.state.value.serviceGeneration}")
                    // Both the claim and its device must match the parsed owner. On a mismatch
                    // nothing is streamed, and the admission is released before the next attempt.
                    if (claim.identity == owner && claim.device.identity == owner) {
                        Log.d(TAG, "collector_stream_start address=${debugAddress(owner.address)}")
                        // onAdmitted runs inside this scope, so any children it launches are
                        // cancelled when the stream returns or throws, before the admission is
                        // released.
                        coroutineScope { try { claim.device.stepCounter.collectEvents({ onAdmitted() }, consumer) } finally { coroutineContext.cancelChildren() } }
                    }
                } finally {
                    // Runs even when streaming throws or is cancelled, so a claim is never left
                    // admitted by this collector.
                    acquisition.admission.release()
                }
                delay(RETRY_DELAY_MILLIS)
            }
        }
    }

    suspend fun setEnabled(address: String, enabled: Boolean): NordicStepCounterCommandExecutionResult = route(address, "set_enabled") { it.stepCounter.setEnabled(enabled) }

    suspend fun requestRecords(address: String): NordicStepCounterCommandExecutionResult = route(address, "request_records") { it.stepCounter.requestRecords() }

    suspend fun acknowledgeRecords(address: String): NordicStepCounterCommandExecutionResult = route(address, "acknowledge_records") { it.stepCounter.acknowledgeRecords() }

    /**
     * None of the three public commands passes a fallback, so a legacy admission always yields a
     * NOT_CONNECTED failure and never LegacyExecuted.
     */
    private suspend fun route(address: String, operation: String, fallback: (suspend () -> Unit)? = null, command: suspend (WearableDevice) -> BleResult<Unit>): NordicStepCounterCommandExecutionResult {
        // An unparseable address returns InvalidIdentity before any lock is taken or claim is
        // touched.
        val owner = WearableIdentity.create(address).let { (it as? BleResult.Failure)?.let { failure -> return NordicStepCounterCommandExecutionResult.InvalidIdentity(failure.failure) }; (it as BleResult.Success).value }
        val lock = operationLock(owner)
        // Commands routed here for the same identity run one at a time while the claim is checked
        // and used.
        lock.withLock {
            when (val acquisition = claims.acquireForRoute(owner)) {
                // A revoked claim maps to a retryable CANCELLED failure, without running the
                // command.
                NordicSettingsRouteAcquisition.Revoked -> return NordicStepCounterCommandExecutionResult.Claimed(BleResult.Failure(revokedFailure(owner, operation)))
                is NordicSettingsRouteAcquisition.LegacyAdmitted -> try { if (fallback == null) return NordicStepCounterCommandExecutionResult.Claimed(BleResult.Failure(unclaimedFailure(owner, operation))); fallback(); return NordicStepCounterCommandExecutionResult.LegacyExecuted } finally { acquisition.admission.release() }
                is NordicSettingsRouteAcquisition.NordicAdmitted -> try { val claim = acquisition.admission.claim; return if (claim.identity != owner || claim.device.identity != owner) NordicStepCounterCommandExecutionResult.Claimed(BleResult.Failure(unclaimedFailure(owner, operation))) else NordicStepCounterCommandExecutionResult.Claimed(command(claim.device)) } finally { acquisition.admission.release() }
            }
        }
    }

    private fun operationLock(identity: WearableIdentity) = claims.operationLock(identity)

    private fun revokedFailure(identity: WearableIdentity, operation: String) = BleFailure(BleFailureCode.CANCELLED, "Nordic step-counter ownership is changing.", operation, identityAddress = identity.address, isRetryable = true)

    private fun unclaimedFailure(identity: WearableIdentity, operation: String) = BleFailure(BleFailureCode.NOT_CONNECTED, "No ready Nordic Core 2 claim exists.", operation, identityAddress = identity.address, isRetryable = true)

    private companion object {
        const val TAG = "NordicStepCounter"
        // Pause between claim attempts and after each stream ends, which keeps the loop from
        // spinning.
        const val RETRY_DELAY_MILLIS = 250L

        // Only the tail of the address is logged.
        fun debugAddress(address: String): String = address.takeLast(5)
    }
}
