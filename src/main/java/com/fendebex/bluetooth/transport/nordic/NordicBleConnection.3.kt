package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withTimeoutOrNull

internal class NordicBleConnection(
    private val identity: WearableIdentity,
    private val manager: NordicPeripheralClient,
    private val stateStore: NordicBleStateStore,
    private val operationCoordinator: NordicOperationCoordinator,
) : BleConnection, NordicPeripheralClient.Listener {

    private val closeStarted = AtomicBoolean(false)

    override val state: StateFlow<BleConnectionSnapshot> = stateStore.state

    override suspend fun bond(options: BleOperationOptions): BleResult<Unit> =
        operationCoordinator.execute(NordicBleOperation.BOND) {
            val bondState = manager.currentBondState()
            // A failed pairing before service discovery is reported as-is, without touching the stored bond state.
            if (manager.preDiscoveryBondFailed ||
                (manager.preDiscoveryBondAttempted &&
                    bondState == BleBondState.NOT_BONDED)
            ) {
                return@execute BleResult.Failure(
                    NordicBleFailureMapper.failure(
                        code = BleFailureCode.BOND_FAILED,
                        operation = NordicBleOperation.BOND,
                        address = identity.address,
                        message =
                            "Pairing before service discovery failed; reconnect to retry.",
                    ),
                )
            }
            val operationResult =
                when (bondState) {
                    // An existing bond sends no request, but it still reaches the success branch,
                    // which clears lastFailure.
                    BleBondState.BONDED -> BleResult.Success(Unit)
                    // A bond already in progress is joined by polling instead of sending a second
                    // bond request.
                    BleBondState.BONDING -> awaitBondResolution(options.timeoutMillis)
                    else -> {
                        // Clearing lastFailure here keeps an old failure from ending the polling
                        // loop on its first check.
                        stateStore.update { snapshot ->
                            snapshot.copy(bondState = BleBondState.BONDING, lastFailure = null)
                        }
                        val requestResult =
                            operationCoordinator.awaitRequest(
                                request = manager.newBondRequest(),
                                operation = NordicBleOperation.BOND,
                                timeoutMillis = options.timeoutMillis,
                            )
                        if (requestResult is BleResult.Failure) {
                            requestResult
                        } else {
                            // The request finishing does not mean the bond is done, so the bond
                            // state is polled next. Each step has its own timeout, so with
                            // timeoutMillis = 10000 a new bond can take about 20 s before it
                            // fails.
                            awaitBondResolution(options.timeoutMillis)
                        }
                    }
                }
            if (operationResult is BleResult.Success) {
                stateStore.update { snapshot ->
                    snapshot.copy(bondState = BleBondState.BONDED, lastFailure = null)
                }
                operationResult
            } else {
                // Every failure stores NOT_BONDED, including a timeout while joining a bond
                // already in progress. lastFailure is left as it is.
                stateStore.update { snapshot ->
                    snapshot.copy(bondState = BleBondState.NOT_BONDED)
                }
                operationResult
            }
        }

    private suspend fun awaitBondResolution(timeoutMillis: Long): BleResult<Unit> {
        // Poll the bond state until it settles or the timeout elapses.
        val resolved: BleResult<Unit>? = withTimeoutOrNull(timeoutMillis) {
            while (true) {
                val currentBondState = manager.currentBondState()
                val currentSnapshot = state.value
                when {
                    currentBondState == BleBondState.BONDED -> return@withTimeoutOrNull BleResult.Success(Unit)
                    // The stored state was set to BONDING before the request, so this branch fires
                    // only after the stored state is moved back to NOT_BONDED with a failure
                    // recorded. The platform must also report NOT_BONDED.
                    currentSnapshot.lastFailure != null &&
                        currentBondState == BleBondState.NOT_BONDED &&
                        currentSnapshot.bondState == BleBondState.NOT_BONDED ->
                        return@withTimeoutOrNull BleResult.Failure(currentSnapshot.lastFailure)
                }
                // Checks run every 50 ms, so a 5000 ms timeout allows about 100 checks.
                delay(50)
            }
        }
        // A null result means the timeout ran out before either branch returned.
        return resolved
            ?: BleResult.Failure(
                NordicBleFailureMapper.timeout(
                    operation = NordicBleOperation.BOND,
                    address = identity.address,
                ),
            )
    }

    override suspend fun removeBond(options: BleOperationOptions): BleResult<Unit> =
        operationCoordinator.execute(NordicBleOperation.REMOVE_BOND) {
            // All retries run inside one coordinated operation, so the attempts are not
            // interleaved with other operations.
            val result = operationCoordinator.executeWithRetries(
                policy = options.retryPolicy,
                operation = NordicBleOperation.REMOVE_BOND,
            ) {
                operationCoordinator.awaitRequest(
                    request = manager.newRemoveBondRequest(),
                    operation = NordicBleOperation.REMOVE_BOND,
                    timeoutMillis = options.timeoutMillis,
                )
            }
            // On failure the stored bond state is left untouched.
            if (result is BleResult.Success) {
                stateStore.update { snapshot ->
                    snapshot.copy(bondState = BleBondState.NOT_BONDED)
                }
            }
            result
        }

    override suspend fun refreshGattCache(options: BleOperationOptions): BleResult<Unit> =
        executeSimpleOperation(NordicBleOperation.REFRESH_GATT_CACHE, options) {
            manager.newRefreshGattCacheRequest()
        }

    override suspend fun requestMtu(mtu: Int, options: BleOperationOptions): BleResult<Int> {
        // The closed check runs before MTU validation, so a closed connection reports closed even
        // for an invalid MTU.
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.REQUEST_MTU)
        }
        // An invalid MTU is rejected before anything is queued or retried.
        invalidMtuFailure(mtu)?.let { failure -> return failure }
        return operationCoordinator.execute(NordicBleOperation.REQUEST_MTU) {
            val result = operationCoordinator.executeWithRetries(
                policy = options.retryPolicy,
                operation = NordicBleOperation.REQUEST_MTU,
            ) {
                val requestResult =
                    operationCoordinator.awaitRequest(
                        request = manager.newMtuRequest(mtu),
                        operation = NordicBleOperation.REQUEST_MTU,
                        timeoutMillis = options.timeoutMillis,
                    )
                if (requestResult is BleResult.Failure) {
                    requestResult
                } else {
                    // The success value is the requested mtu. Any value returned by the request is
                    // discarded.
                    BleResult.Success(mtu)
                }
            }
            if (result is BleResult.Success) {
                // The MTU is kept only after a successful attempt, so failed retries leave the
                // retained value unchanged.
                retainRequestedMtu(mtu)
            }
            result
        }
    }

    override suspend fun requestConnectionPriority(
        priority: BleConnectionPriority,
        options: BleOperationOptions,
    ): BleResult<Unit> =
        operationCoordinator.execute(NordicBleOperation.REQUEST_CONNECTION_PRIORITY) {
            val result = operationCoordinator.executeWithRetries(
                policy = options.retryPolicy,
                operation = NordicBleOperation.REQUEST_CONNECTION_PRIORITY,
            ) {
                operationCoordinator.awaitRequest(
                    request = manager.newConnectionPriorityRequest(priority),
                    operation = NordicBleOperation.REQUEST_CONNECTION_PRIORITY,
                    timeoutMillis = options.timeoutMillis,
                )
            }
            if (result is BleResult.Success) {
                retainConnectionPriority(priority)
            }
            result
        }

}
