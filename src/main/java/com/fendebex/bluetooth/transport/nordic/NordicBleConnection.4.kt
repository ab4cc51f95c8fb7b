package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleReadSnapshot
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.transport.BleWriteRequest
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One GATT connection to a single wearable. Reads, writes and subscription changes all run through
 * the operation coordinator, and both coordinators share one close flag.
 */
internal class NordicBleConnection(
    private val identity: WearableIdentity,
    internal val manager: NordicPeripheralClient,
    private val logger: BleLogger = NoOpBleLogger,
) : BleConnection, NordicPeripheralClient.Listener {
    /**
     * Shared by both coordinators so that, once close begins, new work on either path is refused.
     */
    private val closeStarted = AtomicBoolean(false)

    internal val operationCoordinator = NordicOperationCoordinator(
        identity = identity,
        manager = manager,
        logger = logger,
        closeStarted = closeStarted,
        recordResult = ::recordResult,
        recordClosedFailure = ::recordClosedFailure
    )

    /**
     * Declared after the operation coordinator because it takes that coordinator, and property
     * initializers run in order.
     */
    internal val subscriptionCoordinator = NordicSubscriptionCoordinator(
        identity = identity,
        manager = manager,
        operationCoordinator = operationCoordinator,
        closeStarted = closeStarted,
        recordResult = ::recordResult,
        recordFailure = ::recordFailure
    )

    /**
     * Performs the barrier read but keeps only the bytes, dropping the snapshot's notification
     * barrier lease.
     */
    override suspend fun read(
        characteristic: BleCharacteristic,
        options: BleOperationOptions,
    ): BleResult<ByteArray> = when (val result = readWithNotificationBarrier(characteristic, options)) {
        is BleResult.Failure -> result
        is BleResult.Success -> BleResult.Success(result.value.value)
    }

    override suspend fun readWithNotificationBarrier(
        characteristic: BleCharacteristic,
        options: BleOperationOptions,
    ): BleResult<BleReadSnapshot> = operationCoordinator.execute(NordicBleOperation.READ) {
        // Admission and characteristic lookup sit inside the retry block, so each attempt checks
        // the generation again.
        operationCoordinator.executeWithRetries(options.retryPolicy, NordicBleOperation.READ) {
            when (val admission = generationAdmissionFailure(options, NordicBleOperation.READ)) {
                null -> when (val gattCharacteristic = resolveCharacteristic(characteristic, NordicBleOperation.READ)) {
                    is BleResult.Failure -> gattCharacteristic
                    is BleResult.Success -> when (val subscription = registryMutationAdmissionFailure(options, NordicBleOperation.READ, gattCharacteristic.value)) {
                        null -> {
                            // Each attempt gets its own barrier, so a retry never reuses one that
                            // an earlier attempt discarded.
                            val barrier = NordicNotificationDispatchBarrier()
                            when (
                                val arm =
                                    subscriptionCoordinator.armNotificationBarrier(
                                        generation = options.transportGeneration,
                                        characteristic = characteristic,
                                        barrier = barrier
                                    )
                            ) {
                                is BleResult.Failure -> arm
                                is BleResult.Success -> {
                                    // Starts false so that a throw before or during the await
                                    // reports the failure as not completed and still cancels the
                                    // arm.
                                    var resultAlreadyCompleted = false
                                    try {
                                        val request = manager.newReadRequest(gattCharacteristic.value, options.timeoutMillis)
                                        when (
                                            val value = operationCoordinator.awaitRequestCapturingResult(
                                                request = request,
                                                operation = NordicBleOperation.READ,
                                                timeoutMillis = options.timeoutMillis,
                                                mapSuccess = { it }
                                            )
                                        ) {
                                            is BleResult.Failure -> {
                                                // Kept so the finally block skips cancelling when
                                                // the failed result already counts as completed.
                                                resultAlreadyCompleted = value.wasCompleted
                                                value.result
                                            }
                                            is BleResult.Success -> when (
                                                val lease =
                                                    subscriptionCoordinator.handoffNotificationBarrier(
                                                        arm = arm.value,
                                                        generation = options.transportGeneration,
                                                        characteristic = characteristic,
                                                        barrier = barrier,
                                                        timeoutMillis = options.timeoutMillis
                                                    )
                                            ) {
                                                is BleResult.Failure -> lease
                                                is BleResult.Success ->
                                                    BleResult.Success(
                                                        BleReadSnapshot(
                                                            value = value.value.valueCopy(),
                                                            notificationBarrier =
                                                                subscriptionCoordinator.createNotificationBarrierLease(
                                                                    lease.value,
                                                                    Unit
                                                                )
                                                        )
                                                    )
                                            }
                                        }
                                    } catch (throwable: Throwable) {
                                        // On any throw, notifications held by the barrier are
                                        // dropped and the arm is released before the failure is
                                        // mapped.
                                        barrier.discardAndClear()
                                        subscriptionCoordinator.cancelNotificationBarrierArm(arm.value)
                                        val failure = NordicBleFailureMapper.fromThrowable(throwable, NordicBleOperation.READ, identity.address)
                                        BleResult.Failure(failure, wasCompleted = resultAlreadyCompleted)
                                    } finally {
                                        // Runs on success as well as failure, and the arm is
                                        // cancelled unless a failure was already completed. If
                                        // this cancel fails, the failure is recorded but does not
                                        // replace the returned result.
                                        if (!resultAlreadyCompleted) {
                                            val settled =
                                                subscriptionCoordinator.cancelNotificationBarrierArm(
                                                    arm.value
                                                )
                                            if (settled is BleResult.Failure) {
                                                recordResult(NordicBleOperation.READ, settled)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else -> subscription
                    }
                }
                else -> admission
            }
        }
    }

    override suspend fun write(
        characteristic: BleCharacteristic,
        value: ByteArray,
        writeType: BleWriteType,
        options: BleOperationOptions,
    ): BleResult<Unit> {
        // Snapshot so later changes to the caller's array don't reach the queued write.
        val valueSnapshot = value.copyOf()
        // Unlike read and subscribe, a single write is not retried.
        return operationCoordinator.execute(NordicBleOperation.WRITE) {
            when (val admission = generationAdmissionFailure(options, NordicBleOperation.WRITE)) {
                null -> when (val gattCharacteristic = resolveCharacteristic(characteristic, NordicBleOperation.WRITE)) {
                    is BleResult.Failure -> gattCharacteristic
                    is BleResult.Success -> operationCoordinator.awaitRequest(
                        request = manager.newWriteRequest(
                            characteristic = gattCharacteristic.value,
                            value = valueSnapshot,
                            writeType = writeType,
                            valueCallbackTimeoutMillis = options.timeoutMillis
                        ),
                        operation = NordicBleOperation.WRITE,
                        timeoutMillis = options.timeoutMillis
                    )
                }
                else -> admission
            }
        }
    }

    override suspend fun writeSequence(
        requests: List<BleWriteRequest>,
        options: BleOperationOptions,
    ): BleResult<Unit> {
        // An empty list succeeds at once, without any admission check, even after close has begun.
        if (requests.isEmpty()) {
            return BleResult.Success(Unit)
        }
        // Copies every payload up front, so changes to the caller's arrays cannot reach writes
        // that are queued later.
        val snapshots = requests.map { it.copy(value = it.valueCopy()) }
        return operationCoordinator.execute(NordicBleOperation.WRITE_SEQUENCE) {
            when (val admission = generationAdmissionFailure(options, NordicBleOperation.WRITE_SEQUENCE)) {
                null -> {
                    var failure: BleResult<Unit>? = null
                    // Writes go out in list order and stop at the first failure. Writes sent
                    // before that failure are not undone.
                    for (request in snapshots) {
                        // A characteristic is resolved just before its own write, so a lookup
                        // failure midway still leaves the earlier writes applied.
                        when (val gattCharacteristic = resolveCharacteristic(request.characteristic, NordicBleOperation.WRITE_SEQUENCE)) {
                            is BleResult.Failure -> {
                                failure = gattCharacteristic
                                break
                            }
                            is BleResult.Success -> {
                                val result = operationCoordinator.awaitRequest(manager.newWriteRequest(gattCharacteristic.value, request.value, request.writeType, options.timeoutMillis), NordicBleOperation.WRITE_SEQUENCE, options.timeoutMillis)
                                if (result is BleResult.Failure) {
                                    failure = result
                                    break
                                }
                            }
                        }
                    }
                    failure ?: BleResult.Success(Unit)
                }
                else -> admission
            }
        }
    }

    override suspend fun subscribe(
        characteristic: BleCharacteristic,
        subscriptionType: BleSubscriptionType,
        options: BleOperationOptions,
    ): BleResult<Unit> = operationCoordinator.execute(NordicBleOperation.SUBSCRIBE) {
        operationCoordinator.executeWithRetries(options.retryPolicy, NordicBleOperation.SUBSCRIBE) {
            subscriptionCoordinator.subscribe(characteristic, subscriptionType, options)
        }
    }

    override suspend fun unsubscribe(
        characteristic: BleCharacteristic,
        options: BleOperationOptions,
    ): BleResult<Unit> = operationCoordinator.execute(NordicBleOperation.UNSUBSCRIBE) {
        when (val admission = generationAdmissionFailure(options, NordicBleOperation.UNSUBSCRIBE)) {
            null -> subscriptionCoordinator.unsubscribe(characteristic, options)
            else -> admission
        }
    }

    /**
     * Not suspending, so it can be called while other operations are suspended.
     */
    override fun cancelPendingOperations(): BleResult<Unit> {
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.CANCEL_PENDING_OPERATIONS)
        }
        // A null barrier is treated as the connection closing, the same as the check above.
        val cancellation = beginCancellationBarrier()
            ?: return operationCoordinator.closedFailure(NordicBleOperation.CANCEL_PENDING_OPERATIONS)
        return try {
            operationCoordinator.cancelCaptured(cancellation)
            BleResult.Success(Unit).also {
                logOperationCompleted(NordicBleOperation.CANCEL_PENDING_OPERATIONS)
            }
        } catch (throwable: Throwable) {
            BleResult.Failure(
                NordicBleFailureMapper.fromThrowable(
                    throwable = throwable,
                    operation = NordicBleOperation.CANCEL_PENDING_OPERATIONS,
                    address = identity.address
                )
            ).also { recordResult(NordicBleOperation.CANCEL_PENDING_OPERATIONS, it) }
        } finally {
            // The cancellation barrier is always ended here. When the Nordic queue is being
            // cancelled, ready setup waits until that queue settles; otherwise it is scheduled
            // right away.
            if (cancellation.shouldCancelNordicQueue) {
                operationCoordinator.finishCancellationAfterSettle(cancellation) { scheduleReadySetupIfRequired() }
            } else {
                operationCoordinator.finishCancellation(cancellation)
                scheduleReadySetupIfRequired()
            }
        }
    }

}
