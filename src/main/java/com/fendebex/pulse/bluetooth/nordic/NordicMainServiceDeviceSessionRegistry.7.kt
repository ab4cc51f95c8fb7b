package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleRetryPolicy
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class NordicMainServiceDeviceSessionRegistry {
    private val _state = MutableStateFlow<Map<String, NordicMainServiceDeviceSessionState>>(emptyMap())
    private val sessions = linkedMapOf<WearableIdentity, OwnedSession>()
    /**
     * SupervisorJob keeps one failed state collector from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Cancels, unpairs and disconnects the device, removes its bond only when the disconnect
     * succeeded, then releases the lease. Reports the first failure seen, if any.
     */
    private suspend fun removeBondWithoutRetainedSession(identity: WearableIdentity): BleResult<Unit> = withContext(NonCancellable) {
        // NonCancellable lets the whole cleanup sequence finish even if the caller is cancelled.
        // If acquisition fails, nothing was acquired, so nothing is released.
        val acquired = when (val acquisition = acquireExclusive(identity)) {
            is BleResult.Failure -> return@withContext acquisition
            is BleResult.Success -> acquisition.value
        }
        // Each later step still runs after a failure; only the first failure is kept for the
        // result.
        var firstFailure: BleFailure? =
            when (val result = safeCleanupResult("nordic.main_service.device.cancel", identity) { acquired.lease.cancel() }) {
                is BleResult.Failure -> result.failure
                is BleResult.Success -> null
            }
        (safeCleanupResult("nordic.main_service.device.unpair", identity) {
            acquired.lease.devices.mainService().unpair()
        } as? BleResult.Failure)?.let { unpair -> if (firstFailure == null) firstFailure = unpair.failure }
        // The disconnect result is kept because it decides whether bond removal runs.
        val disconnectResult = safeCleanupResult("nordic.main_service.device.disconnect", identity) { acquired.lease.disconnect() }
        (disconnectResult as? BleResult.Failure)?.let { disconnect -> if (firstFailure == null) firstFailure = disconnect.failure }
        if (disconnectResult is BleResult.Success) {
            (safeCleanupResult("nordic.main_service.device.remove_bond", identity) {
                acquired.lease.removeBond()
            } as? BleResult.Failure)?.let { removeBond -> if (firstFailure == null) firstFailure = removeBond.failure }
        }
        (safeCleanupResult("nordic.main_service.device.release", identity) { acquired.lease.release() }
            as? BleResult.Failure)?.let { release -> if (firstFailure == null) firstFailure = release.failure }
        firstFailure?.let(BleResult::Failure) ?: BleResult.Success(Unit)
    }

    private fun startDeviceStateCollection(session: OwnedSession) {
        session.stateCollection = scope.launch {
            // Republishes the snapshot whenever this session's device state changes.
            session.lease.device.state.collect {
                // Identity check: a collector left over from a replaced or removed session must
                // not republish, so only the session currently registered for this identity
                // triggers a snapshot.
                if (sessions[session.identity] === session) {
                    publishSessionsLocked()
                }
            }
        }
    }

    private fun publishSessionsLocked() {
        // Keyed by address; if two sessions share an address, the later one in insertion order
        // wins.
        _state.value = sessions.values.associate { session ->
            session.identity.address to NordicMainServiceDeviceSessionState(
                address = session.identity.address,
                phase = session.phase,
                connectionState = session.lease.device.state.value.connectionState,
                bondState = session.lease.device.state.value.bondState,
                reconnecting = session.reconnecting,
                lastError = session.lastFailure,
            )
        }
    }

    /**
     * maxRetries = 2 allows up to three connect attempts in total.
     */
    private fun connectionOptions(reconnecting: Boolean): BleConnectionOptions = BleConnectionOptions(
        reconnecting,
        mtu = 35,
        connectionPriority = BleConnectionPriority.HIGH,
        connectRetryPolicy = BleRetryPolicy(maxRetries = 2, baseDelayMillis = 500),
    )

    private suspend fun <T> safeResult(
        operation: String,
        identity: WearableIdentity,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> = try {
        block()
    } catch (error: CancellationException) {
        // Cancellation is rethrown rather than turned into a failure result, so the coroutine
        // still stops.
        throw error
    } catch (error: Exception) {
        unexpectedFailure(operation, identity)
    }

}
