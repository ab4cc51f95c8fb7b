/*
 * Sends practice-tracking commands to a wearable, and collects its events, only while the shared
 * claim registry grants a Nordic claim whose identity matches the given address. Each send or
 * request method wraps one device call in route. route checks the address, takes the registry's
 * per-identity operation lock, acquires a route admission and checks the claim. It then runs the
 * command and releases the admission. collectEvents does not take that lock: it keeps acquiring
 * ordinary admissions and streams device events to the consumer until its coroutine is cancelled.
 * Every admission these methods obtain is released before the call that obtained it returns or
 * throws.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.practice.WearablePracticeTrackingEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.coroutineContext

internal class NordicPracticeTrackingCommandGateway(
    private val claims: NordicSettingsClaimRegistry,
) {
    // Keeps waiting for a matching Nordic claim and re-subscribes after each collection ends.
    suspend fun collectEvents(
        address: String,
        consumer: suspend (WearablePracticeTrackingEvent) -> Unit,
    ) {
        // If WearableIdentity.create rejects the address, collection ends quietly and reports
        // nothing, whereas route returns InvalidIdentity for the same case.
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure -> return
            is BleResult.Success -> result.value
        }
        while (coroutineContext.isActive) {
            // NotClaimed and Revoked both lead to a 250 ms wait and a new attempt, so the loop
            // polls the registry instead of giving up.
            val admission = when (val acquisition = claims.acquire(identity)) {
                NordicSettingsClaimAcquisition.NotClaimed,
                NordicSettingsClaimAcquisition.Revoked,
                -> {
                    delay(EVENT_COLLECTOR_RETRY_DELAY_MILLIS)
                    continue
                }
                is NordicSettingsClaimAcquisition.Admitted -> acquisition.admission
            }
            try {
                val claim = admission.claim
                // If the claim or its device carries another identity, nothing is collected: the
                // admission is released and the loop waits before asking again.
                if (claim.identity == identity && claim.device.identity == identity) {
                    // collect suspends until the events flow completes or throws, and the
                    // admission stays held for that whole time.
                    claim.device.practiceTracking.events.collect(consumer)
                }
            } finally {
                admission.release()
            }
            // Without this pause, a flow that completes at once, or a skipped claim, would send
            // the loop straight back to acquire without waiting.
            delay(EVENT_COLLECTOR_RETRY_DELAY_MILLIS)
        }
    }

    suspend fun sendPause(address: String): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_PAUSE) { device ->
            device.practiceTracking.sendPause()
        }

    suspend fun sendContinue(address: String): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_CONTINUE) { device ->
            device.practiceTracking.sendContinue()
        }

    /**
     * The device gets its own copy of payload, so changes the caller makes to the array afterwards
     * cannot alter what is sent. sendStreak and sendActiveSession copy their payload in the same
     * way.
     */
    suspend fun sendInstruments(
        address: String,
        payload: ByteArray,
    ): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_INSTRUMENTS) { device ->
            device.practiceTracking.sendInstruments(payload.copyOf())
        }

    suspend fun sendStreak(
        address: String,
        payload: ByteArray,
    ): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_STREAK) { device ->
            device.practiceTracking.sendStreak(payload.copyOf())
        }

    suspend fun sendActiveSession(
        address: String,
        payload: ByteArray,
    ): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_ACTIVE_SESSION) { device ->
            device.practiceTracking.sendActiveSession(payload.copyOf())
        }

    suspend fun sendSessionEnded(address: String): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_SESSION_ENDED) { device ->
            device.practiceTracking.sendSessionEnded()
        }

    suspend fun requestCachedSession(address: String): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_REQUEST_CACHED_SESSION) { device ->
            device.practiceTracking.requestCachedSession()
        }

    suspend fun requestActiveSession(address: String): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_REQUEST_ACTIVE_SESSION) { device ->
            device.practiceTracking.requestActiveSession()
        }

    suspend fun acknowledgeSessionSync(address: String): NordicPracticeTrackingCommandExecutionResult =
        route(address, OPERATION_SYNC_SUCCESS) { device ->
            device.practiceTracking.acknowledgeSessionSync()
        }

    /**
     * Every outcome except a bad address comes back as Claimed wrapping a BleResult, so callers
     * separate address errors from device or claim failures by the result type alone.
     */
    private suspend fun route(
        address: String,
        operation: String,
        command: suspend (WearableDevice) -> BleResult<Unit>,
    ): NordicPracticeTrackingCommandExecutionResult {
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure ->
                return NordicPracticeTrackingCommandExecutionResult.InvalidIdentity(result.failure)
            is BleResult.Success -> result.value
        }
        val operationLock = operationLock(identity)
        // The lock covers acquisition, command and release together. As a result, work that goes
        // through this registry lock for one identity runs one call at a time.
        operationLock.withLock {
            when (val acquisition = claims.acquireForRoute(identity)) {
                // A revoked claim yields a retryable CANCELLED failure, and the command is not
                // attempted.
                NordicSettingsRouteAcquisition.Revoked ->
                    return NordicPracticeTrackingCommandExecutionResult.Claimed(
                        BleResult.Failure(revokedFailure(identity, operation)),
                    )

                is NordicSettingsRouteAcquisition.LegacyAdmitted -> {
                    // A legacy admission is handed back at once without use, and the caller sees
                    // the same NOT_CONNECTED failure as when no suitable claim exists.
                    acquisition.admission.release()
                    return NordicPracticeTrackingCommandExecutionResult.Claimed(
                        BleResult.Failure(unclaimedFailure(identity, operation)),
                    )
                }
                is NordicSettingsRouteAcquisition.NordicAdmitted -> {
                    val admission = acquisition.admission
                    try {
                        val claim = admission.claim
                        // This check must pass before the command runs, so a command never goes to
                        // a device registered under another identity.
                        if (claim.identity != identity || claim.device.identity != identity) {
                            return NordicPracticeTrackingCommandExecutionResult.Claimed(
                                BleResult.Failure(unclaimedFailure(identity, operation)),
                            )
                        }
                        // The command's own BleResult is passed through unchanged. If it throws,
                        // the finally block still releases the admission before the exception
                        // leaves route.
                        return NordicPracticeTrackingCommandExecutionResult.Claimed(
                            command(claim.device),
                        )
                    } finally {
                        admission.release()
                    }
                }
            }
        }
    }

    private fun operationLock(identity: WearableIdentity): Mutex = claims.operationLock(identity)

    /**
     * Both failure builders mark the failure as retryable and attach the operation name and the
     * device address.
     */
    private fun revokedFailure(
        identity: WearableIdentity,
        operation: String,
    ): BleFailure = BleFailure(
        BleFailureCode.CANCELLED,
        "Nordic practice-tracking ownership is changing for this device.",
        operation,
        identity.address,
        isRetryable = true,
    )

    private fun unclaimedFailure(
        identity: WearableIdentity,
        operation: String,
    ): BleFailure = BleFailure(
        BleFailureCode.NOT_CONNECTED,
        "No ready Nordic Core claim exists for practice-tracking communication.",
        operation,
        identity.address,
        isRetryable = true,
    )

    private companion object {
        // The same 250 ms wait applies after a missing or revoked claim and after each finished
        // collection.
        const val EVENT_COLLECTOR_RETRY_DELAY_MILLIS = 250L
        // These names are recorded as the operation in failures, so each failure shows which
        // command was refused.
        const val OPERATION_ACTIVE_SESSION = "nordic.practice_tracking.active_session"
        const val OPERATION_CONTINUE = "nordic.practice_tracking.continue"
        const val OPERATION_INSTRUMENTS = "nordic.practice_tracking.instruments"
        const val OPERATION_PAUSE = "nordic.practice_tracking.pause"
        const val OPERATION_REQUEST_ACTIVE_SESSION = "nordic.practice_tracking.request_active_session"
        const val OPERATION_REQUEST_CACHED_SESSION = "nordic.practice_tracking.request_cached_session"
        const val OPERATION_SESSION_ENDED = "nordic.practice_tracking.session_ended"
        const val OPERATION_STREAK = "nordic.practice_tracking.streak"
        const val OPERATION_SYNC_SUCCESS = "nordic.practice_tracking.sync_success"
    }
}
