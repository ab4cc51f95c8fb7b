package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.DiscoveredWearable
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableFleet
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class NordicMainServiceDeviceSessionRegistry(
    private val fleet: WearableFleet,
    private val settingsLifecycle: NordicMainServiceSettingsLifecycle,
    private val latestDiscovery: (WearableIdentity) -> DiscoveredWearable?,
    private val beforeAutomaticReconnect: suspend () -> BleResult<Unit>,
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()
    /**
     * Keyed by identity, so there is at most one owned session per device.
     */
    private val sessions = linkedMapOf<WearableIdentity, OwnedSession>()
    /**
     * Forgets still in progress. A connect for the same identity waits on these before doing
     * anything else.
     */
    private val forgets = linkedMapOf<WearableIdentity, CompletableDeferred<BleResult<Unit>>>()
    private val _state = MutableStateFlow<Map<String, NordicMainServiceDeviceSessionState>>(emptyMap())
    val state: StateFlow<Map<String, NordicMainServiceDeviceSessionState>> = _state.asStateFlow()

    @Volatile
    private var closed = false

    suspend fun connect(identity: WearableIdentity, reconnecting: Boolean): BleResult<Unit> {
        // Starts over once a pending forget or cleanup of this device has finished.
        while (true) {
            // The decision is made under the lock, but awaiting and starting happen after it is
            // released so other devices' calls are not held up.
            val decision: ConnectDecision = mutex.withLock {
                if (closed) {
                    ConnectDecision.Completed(closedFailure(OPERATION_CONNECT, identity))
                } else {
                    val pendingForget = forgets[identity]
                    if (pendingForget != null) {
                        ConnectDecision.WaitForForget(pendingForget)
                    } else {
                        val session = sessions[identity]
                        if (session != null) {
                            val cleanupCompletion = session.cleanupCompletion
                            if (cleanupCompletion != null) {
                                ConnectDecision.WaitForCleanup(cleanupCompletion)
                            } else {
                                val existingAttempt = session.connectAttempt
                                // A second caller joins the running attempt without cancelling it
                                // with its own cancellation, so one caller leaving does not abort
                                // another's connect.
                                if (existingAttempt?.isCompleted == false) {
                                    ConnectDecision.AwaitAttempt(session, existingAttempt)
                                } else if (session.lease.device.state.value.connectionState == WearableConnectionState.READY) {
                                    ConnectDecision.Completed(BleResult.Success(Unit))
                                } else {
                                    // The session already exists and is not ready, so a cancelled
                                    // retry leaves it registered instead of rolling it back.
                                    ConnectDecision.StartAttempt(
                                        session = session,
                                        attempt = createConnectAttempt(
                                            session = session,
                                            reconnecting = reconnecting,
                                            rollbackOnCancellation = false,
                                            publishSession = true,
                                        ),
                                    )
                                }
                            }
                        } else when (val reserved = acquireExclusive(identity)) {
                            is BleResult.Failure -> ConnectDecision.Completed(reserved)
                            is BleResult.Success -> {
                                // A fresh session starts at CLAIMING_SETTINGS. Only this caller
                                // created it, so only this attempt rolls it back on cancellation.
                                val owned = OwnedSession(
                                    identity = identity,
                                    lease = reserved.value.lease,
                                    phase = NordicMainServiceDeviceSessionPhase.CLAIMING_SETTINGS,
                                    reconnectRequested = reconnecting,
                                )
                                // Registered before the attempt runs so a concurrent connect for
                                // the same identity finds it and joins instead of acquiring the
                                // device a second time.
                                sessions[identity] = owned
                                startDeviceStateCollection(owned)
                                publishSessionsLocked()
                                ConnectDecision.StartAttempt(
                                    session = owned,
                                    attempt = createConnectAttempt(
                                        session = owned,
                                        reconnecting = reconnecting,
                                        rollbackOnCancellation = true,
                                        publishSession = false,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            when (decision) {
                is ConnectDecision.Completed -> return decision.result
                is ConnectDecision.AwaitAttempt -> return awaitConnectAttempt(
                    identity = identity,
                    session = decision.session,
                    deferred = decision.attempt,
                    cancelWithCaller = false,
                )

                is ConnectDecision.StartAttempt -> {
                    // The attempt is started only here, outside the lock, and this caller's
                    // cancellation is passed on to it.
                    decision.attempt.start()
                    return awaitConnectAttempt(
                        identity = identity,
                        session = decision.session,
                        deferred = decision.attempt,
                        cancelWithCaller = true,
                    )
                }

                is ConnectDecision.WaitForForget -> {
                    // A failed forget ends the connect with that failure. A successful one loops,
                    // and the device is then re-acquired from scratch.
                    val forgetResult = decision.forget.await()
                    if (forgetResult is BleResult.Failure) return forgetResult
                    // Stops a caller cancelled during the wait from going round again and starting
                    // a new attempt.
                    currentCoroutineContext().ensureActive()
                }

                is ConnectDecision.WaitForCleanup -> {
                    // The cleanup outcome is ignored. The loop re-reads the maps to decide what to
                    // do next.
                    decision.cleanup.await()
                    currentCoroutineContext().ensureActive()
                }
            }
        }
    }

    private companion object {
        const val OPERATION_ACQUIRE = "nordic.main_service.device.acquire"
        const val OPERATION_CANCEL = "nordic.main_service.device.cancel"
        const val OPERATION_CONNECT = "nordic.main_service.device.connect"
        const val OPERATION_CONNECT_PREPARE = "nordic.main_service.device.connect.prepare"
        const val OPERATION_DEVICE_UNPAIR = "nordic.main_service.device.unpair"
        const val OPERATION_DISCONNECT = "nordic.main_service.device.disconnect"
        const val OPERATION_FORGET = "nordic.main_service.device.forget"
        const val OPERATION_REGISTER = "nordic.main_service.settings.register"
        const val OPERATION_RELEASE = "nordic.main_service.device.release"
        const val OPERATION_REMOVE_BOND = "nordic.main_service.device.remove_bond"
        const val OPERATION_UNREGISTER = "nordic.main_service.settings.unregister"
    }
}
