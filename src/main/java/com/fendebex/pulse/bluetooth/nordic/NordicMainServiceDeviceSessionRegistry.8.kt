package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class NordicMainServiceDeviceSessionRegistry(
    private val scope: CoroutineScope,
    private val sessionFactory: (
        identity: WearableIdentity,
        policy: NordicMainServiceDeviceSessionPolicy,
        failureSink: (NordicMainServiceDeviceFailure) -> Unit,
    ) -> NordicMainServiceDeviceSession,
    private val bondingAdapter: WearableBondingAdapter? = null,
    private val maximumForgetAttempts: Int = 1,
    private val debugLogCallback: (eventName: String, message: String, metadata: Map<String, String?>) -> Unit = { _, _, _ -> },
) {

    private data class AcquiredLease(
        val lease: WearableDeviceLease,
    )

    // Tells a caller whether a cleanup is already in progress and should just be awaited, or
    // whether this caller runs it and must complete the CompletableDeferred so waiting callers are
    // released.
    private sealed interface CleanupDecision {
        data class Await(
            val completion: Deferred<BleResult<Unit>>,
        ) : CleanupDecision

        data class Execute(
            val completion: CompletableDeferred<BleResult<Unit>>,
        ) : CleanupDecision
    }

    private fun closedFailure(
        operation: String,
        identity: WearableIdentity,
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CLOSED,
                message = "Nordic MainService device sessions are closed.",
                operation = operation,
                deviceId = identity.address,
            ),
        )

    // Marked recoverable, unlike closedFailure, which leaves isRecoverable at its default.
    private fun unexpectedFailure(
        operation: String,
        identity: WearableIdentity,
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.UNKNOWN,
                message = "Unexpected failure in the Nordic MainService device session registry.",
                operation = operation,
                deviceId = identity.address,
                isRecoverable = true,
            ),
        )

    private fun cancelledFailure(
        operation: String,
        identity: WearableIdentity,
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CANCELLED,
                message = "Nordic device session operation was cancelled.",
                operation = operation,
                deviceId = identity.address,
                isRecoverable = true,
            ),
        )

    // Records the state seen when setup completed, with generations as decimal strings, so the
    // failure can be matched to the connection and service generation observed.
    private fun connectDidNotRemainReadyFailure(
        session: OwnedSession,
        state: WearableDeviceState,
    ): BleFailure =
        BleFailure(
            code = BleFailureCode.NOT_CONNECTED,
            message = "Nordic device did not remain ready when connection setup completed.",
            operation = "nordic.main_service.device.connect",
            deviceId = session.identity.address,
            isRecoverable = true,
            context = mapOf(
                "connectionState" to state.connectionState.name,
                "connectionGeneration" to state.connectionGeneration.toString(),
                "serviceGeneration" to state.serviceGeneration.toString(),
            ),
        )

    // Turns exceptions thrown by the cleanup block into failure results.
    private suspend fun <T> safeCleanupResult(
        operation: String,
        identity: WearableIdentity,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> =
        try {
            block()
        } catch (_: CancellationException) {
            cancelledFailure(operation, identity)
        } catch (_: Exception) {
            unexpectedFailure(operation, identity)
        }

    // How a connect call proceeds: join an attempt already in flight, start a new one, wait for a
    // pending cleanup or forget first, or finish with a ready result.
    private sealed interface ConnectDecision {
        data class AwaitAttempt(
            val session: OwnedSession,
            val attempt: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class StartAttempt(
            val session: OwnedSession,
            val attempt: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class WaitForCleanup(
            val cleanup: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class WaitForForget(
            val forget: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class Completed(
            val result: BleResult<Unit>,
        ) : ConnectDecision
    }

    private companion object
}
