package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleRetryPolicy
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class NordicBleConnection(
    internal val manager: NordicPeripheralClient,
    internal val operationCoordinator: NordicOperationCoordinator,
    private val identity: WearableIdentity,
    internal val stateStore: NordicBleStateStore
) : BleConnection, NordicPeripheralClient.Listener {
    internal val subscriptionCoordinator = NordicSubscriptionCoordinator(
        client = manager,
        coordinator = operationCoordinator,
        stateStore = stateStore
    )
    /**
     * Read and cleared only inside operationCoordinator.linearize.
     */
    private var currentReadySessionToken: Long? = null

    @Volatile
    internal var lastAutoConnect: Boolean = false
    private val closeStarted = AtomicBoolean(false)
    private val connectionGeneration = AtomicLong(0L)
    internal val hasReachedReady = AtomicBoolean(false)

    override fun onBondingFailed() {
        // Once close has started, bond failures are no longer written to the state store.
        if (closeStarted.get()) return
        val failure = NordicBleFailureMapper.failure(
            code = BleFailureCode.BOND_FAILED,
            operation = NordicBleOperation.BOND,
            actualAddress = identity.address,
            message = "Android failed to create the wearable bond."
        )
        stateStore.update {
            it.copy(bondState = BleBondState.NOT_BONDED, lastFailure = failure)
        }
    }

    override fun onServicesInvalidated() {
        operationCoordinator.linearize {
            // Subscriptions are cancelled and the ready session is invalidated even after close
            // has started. Only the state update below is skipped.
            val cancelledCount = subscriptionCoordinator.onServicesInvalidated()
            invalidateReadySessionLocked(clearConnectionOptions = false)
            if (closeStarted.get()) return@linearize
            val hasSession = manager.hasActiveConnectionSession()
            stateStore.update { snapshot ->
                // Keeps bond state and last failure, clears the third field and drops all subscriptions.
                snapshot.copy(
                    NordicBleLifecyclePolicy.stateAfterServicesInvalidated(
                        snapshot.connectionState,
                        hasSession,
                        lastAutoConnect,
                        hasReachedReady.get()
                    ),
                    snapshot.bondState,
                    null,
                    snapshot.lastFailure,
                    connectionGeneration.get(),
                    cancelledCount,
                    emptySet()
                )
            }
        }
    }

    internal suspend fun performConnectAttempt(
        options: BleConnectionOptions,
        useNativeRetries: Boolean
    ): BleResult<Unit> {
        val connectRequest = manager.newConnectRequest(options, useNativeRetries)
        return operationCoordinator.awaitConnectRequest(
            request = connectRequest,
            operation = NordicBleOperation.CONNECT,
            timeoutMillis = options.timeoutMillis
        )
    }

    private suspend fun applyConnectionConfiguration(options: BleConnectionOptions): BleResult<Unit> {
        // MTU is only requested when set, and an invalid value fails before any request is sent. A
        // failed MTU request skips the priority request.
        options.requestedMtu?.let { mtu ->
            invalidMtuFailure(mtu)?.let { return it }
            val mtuResult = performMtuRequest(mtu, options.timeoutMillis)
            if (mtuResult is BleResult.Failure) return mtuResult
        }
        return performConnectionPriorityRequest(options.priority, options.timeoutMillis)
    }

    private suspend fun configureLatestReadySession(admissionEpoch: Long): BleResult<Unit> {
        // The token is read under linearize, the same lock that onServicesInvalidated holds, so it
        // cannot change during the read. With no token, the result is a retryable NOT_CONNECTED
        // failure.
        val readySession = operationCoordinator.linearize {
            currentReadySessionToken?.let { token ->
                ReadySessionAdmission(token = token, admissionEpoch = admissionEpoch)
            }
        } ?: return BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = BleFailureCode.NOT_CONNECTED,
                operation = NordicBleOperation.CONFIGURE_READY_SESSION,
                actualAddress = identity.address,
                message = "Nordic completed connect without an active READY generation.",
                retryable = true
            )
        )
        return configureReadySession(
            readySession = readySession,
            observerDriven = false
        )
    }

    private suspend fun configureReadySession(
        readySession: ReadySessionAdmission,
        observerDriven: Boolean
    ): BleResult<Unit> {
        val connectionOptions =
            claimReadySessionOptions(readySession) ?: return staleReadySessionResult(
                readySession,
                observerDriven
            )
        val setupResult = operationCoordinator.executeWithRetries(
            retryPolicy = connectionOptions.retryPolicy,
            operation = NordicBleOperation.CONFIGURE_READY_SESSION
        ) {
            performReadySessionSetup(
                readySession = readySession,
                options = connectionOptions
            )
        }
        when (setupResult) {
            is BleResult.Success -> {
                // Publishing fails if the session went stale during setup. That case is reported
                // as stale, not as success.
                return if (publishReadySession(readySession)) {
                    BleResult.Success(Unit)
                } else {
                    staleReadySessionResult(readySession, observerDriven)
                }
            }

            is BleResult.Failure -> {
                // A cancelled setup is returned as is, without tearing down the session.
                if (setupResult.failure.code == BleFailureCode.CANCELLED) {
                    return setupResult
                }
                // If tearing down the failed session succeeds, the caller gets the stale-session
                // result rather than the setup failure. If teardown itself fails, that failure is
                // returned.
                return when (
                    val terminalResult =
                        terminateFailedReadySession(
                            readySession = readySession,
                            options = connectionOptions,
                            setupFailure = setupResult
                        )
                ) {
                    is BleResult.Failure -> terminalResult
                    is BleResult.Success -> staleReadySessionResult(
                        readySession,
                        observerDriven
                    )
                }
            }
        }
    }

    private suspend fun performReadySessionSetup(
        readySession: ReadySessionAdmission,
        options: BleConnectionOptions
    ): BleResult<Unit> {
        // Returning success when the session is no longer current stops the retry loop without
        // more work; publishReadySession then rejects the stale session.
        if (!isReadySessionCurrent(readySession)) return staleReadySessionSuccess()
        when (val result = applyConnectionConfiguration(options)) {
            is BleResult.Failure -> return result
            is BleResult.Success -> Unit
        }
        // Checked again because the MTU and priority requests suspend, and the session can be
        // invalidated while they run.
        if (!isReadySessionCurrent(readySession)) return staleReadySessionSuccess()
        // A default BleRetryPolicy is used here because the whole setup already runs inside
        // executeWithRetries with the connection's policy.
        return subscriptionCoordinator.restoreDesired(
            BleOperationOptions(
                timeoutMillis = options.timeoutMillis,
                retryPolicy = BleRetryPolicy()
            )
        )
    }

}
