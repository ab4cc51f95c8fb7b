/*
 * Runs App Dock configuration reads and writes for one wearable handle session over a single BLE
 * connection, one operation at a time under a mutex. Each public call first asks the admission
 * policy to resolve a context holding the characteristic and device profile; a failure from that
 * step is returned as is. Reads and the write's readback share the private readConfiguration,
 * which checks for closing or a stale context before and after the BLE read. A write succeeds only
 * when the decoded readback equals the requested configuration. Every result, success or failure,
 * is logged through telemetry with its elapsed time.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Serializes every public App Dock operation behind the stale-fenced bounded admission policy.
 */
class CoreAppDockSettingsExecutor(
    val identity: WearableIdentity,
    val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationTimeoutMillis: Long = DEFAULT_OPERATION_TIMEOUT_MILLIS,
    logger: BleEventLogger = BleEventLogger.NONE,
    monotonicClockMillis: () -> Long = { System.nanoTime() / NANOS_PER_MILLISECOND },
) {
    // Held for the whole of each operation, so BLE traffic from this executor never interleaves;
    // close also acquires it to wait for the running operation.
    private val operationMutex = Mutex()
    // Shared with admission through closed::get, so admission and currentFailure both read the
    // same flag.
    private val closed = AtomicBoolean(false)
    private val telemetry = CoreAppDockSettingsTelemetry(
        logger = logger,
        monotonicClockMillis = monotonicClockMillis,
    )
    private val admission = CoreAppDockSettingsAdmission(
        handleSessionId = handleSessionId,
        connection = connection,
        deviceState = deviceState,
        operationTimeoutMillis = operationTimeoutMillis,
        isClosed = closed::get,
    )

    init {
        // A session id of zero or below is rejected at construction.
        require(handleSessionId > 0L) { "An App Dock executor requires a live handle session." }
        require(operationTimeoutMillis > 0L) {
            "The App Dock operation timeout must be positive."
        }
    }

    /** Reads the complete App Dock configuration. */
    suspend fun readConfiguration(): BleResult<AppDockConfiguration> {
        // Taken before the lock, so the logged duration includes time spent waiting for the mutex.
        val startedAt = telemetry.nowMillis()
        // The also block runs after the lock is released, and the product comes from the current
        // device state, which may be null by then.
        return operationMutex.withLock {
            when (val admitted = admission.resolve(OPERATION_READ)) {
                is BleResult.Failure -> admitted
                is BleResult.Success -> readConfiguration(admitted.value, OPERATION_READ)
            }
        }.also { result ->
            telemetry.logCompletion(
                operation = OPERATION_READ,
                product = deviceState.value.profile?.product,
                payloadSize = 8,
                startedAtMillis = startedAt,
                result = result,
            )
        }
    }

    /**
     * Writes the complete App Dock configuration.
     *
     * The receipt is returned only after a complete configuration is read back and exactly equals
     * the requested value. Bluetooth write completion is not treated as confirmation evidence.
     */
    suspend fun setConfiguration(
        configuration: AppDockConfiguration,
    ): BleResult<CoreAppDockWriteReceipt> {
        val startedAt = telemetry.nowMillis()
        // Encoded before locking, so an exception from the codec escapes before any lock, BLE
        // traffic or telemetry.
        val encoded = AppDockConfigurationCodec.encode(configuration)
        return operationMutex.withLock {
            when (val admitted = admission.resolve(OPERATION_WRITE)) {
                is BleResult.Failure -> admitted
                is BleResult.Success -> {
                    val context = admitted.value
                    // Checked before the write so a closed executor or a stale context sends
                    // nothing to the device.
                    currentFailure(context, OPERATION_WRITE)?.let { failure ->
                        return@withLock BleResult.Failure(failure)
                    }
                    when (
                        val write = connection.write(
                            characteristic = context.characteristic,
                            value = encoded,
                            writeType = CoreAppDockGattRoute.writeType,
                            options = admission.options(context),
                        )
                    ) {
                        is BleResult.Failure -> write
                        is BleResult.Success -> {
                            // Re-checked because the suspended write gives the connection or close
                            // a chance to change state.
                            currentFailure(context, OPERATION_WRITE)?.let { failure ->
                                return@withLock BleResult.Failure(failure)
                            }
                            // Uses a separate operation name so failures during readback are
                            // reported as readback failures rather than as the write.
                            when (
                                val readback = readConfiguration(context, OPERATION_WRITE_READBACK)
                            ) {
                                is BleResult.Failure -> readback
                                is BleResult.Success -> {
                                    // Compared by equality, so any field the device changed or
                                    // ignored fails confirmation even though the write itself
                                    // reported success.
                                    if (readback.value != configuration) {
                                        return@withLock BleResult.Failure(
                                            admission.confirmationFailure(
                                                operation = OPERATION_WRITE,
                                                product = context.profile.product,
                                            ),
                                        )
                                    }
                                    // A last check so no receipt is issued if the executor closed
                                    // or the context went stale during the readback.
                                    currentFailure(context, OPERATION_WRITE)?.let { failure ->
                                        return@withLock BleResult.Failure(failure)
                                    }
                                    // The receipt takes its product and generations from the
                                    // admitted context, not from the device state read later for
                                    // telemetry.
                                    BleResult.Success(
                                        CoreAppDockWriteReceipt(
                                            product = context.profile.product,
                                            evidence = CoreAppDockWriteEvidence
                                                .READBACK_CONFIRMED,
                                            connectionGeneration = context.profile
                                                .connectionGeneration,
                                            serviceGeneration = context.profile.serviceGeneration,
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }.also { result ->
            telemetry.logCompletion(
                operation = OPERATION_WRITE,
                product = deviceState.value.profile?.product,
                payloadSize = encoded.size,
                startedAtMillis = startedAt,
                result = result,
            )
        }
    }

    /** Prevents new operations and waits for one already admitted operation to settle. */
    suspend fun close() {
        // Only the first call sets the flag and waits; later calls return at once.
        if (!closed.compareAndSet(false, true)) return
        // The empty body only waits for the mutex. Any operation that gets the lock afterwards
        // reaches currentFailure before its first BLE call and fails as closed.
        operationMutex.withLock {
        }
    }

    // Performs the guarded read and decode for both public reads and write readback, tagging
    // failures with the caller's operation name.
    private suspend fun readConfiguration(
        context: CoreAppDockSettingsContext,
        operation: String,
    ): BleResult<AppDockConfiguration> {
        currentFailure(context, operation)?.let { failure ->
            return BleResult.Failure(failure)
        }
        // A transport failure is returned unchanged, without a decode attempt.
        val encoded = when (
            val result = connection.read(
                characteristic = context.characteristic,
                options = admission.options(context),
            )
        ) {
            is BleResult.Failure -> return result
            is BleResult.Success -> result.value
        }
        // Repeated after the suspended read so data from a stale context or a closed executor is
        // not decoded.
        currentFailure(context, operation)?.let { failure ->
            return BleResult.Failure(failure)
        }
        return try {
            // Only IllegalArgumentException is mapped to an invalid-payload failure; any other
            // exception from decode propagates to the caller.
            BleResult.Success(AppDockConfigurationCodec.decode(encoded))
        } catch (_: IllegalArgumentException) {
            BleResult.Failure(
                admission.invalidPayloadFailure(
                    operation = operation,
                    payloadSize = encoded.size,
                ),
            )
        }
    }

    private fun currentFailure(
        context: CoreAppDockSettingsContext,
        operation: String,
    ): BleFailure? {
        // Closing takes precedence: a closed executor reports closed even when the context is also
        // stale.
        if (closed.get()) return admission.closedFailure(operation)
        if (!admission.isCurrent(context)) {
            return admission.staleGenerationFailure(operation)
        }
        return null
    }

    // The operation names label both telemetry records and the failures built by admission.
    private companion object {
        const val OPERATION_READ: String = "core.settings.app_dock.read"
        const val OPERATION_WRITE: String = "core.settings.app_dock.write"
        const val OPERATION_WRITE_READBACK: String = "core.settings.app_dock.write_readback"
        const val DEFAULT_OPERATION_TIMEOUT_MILLIS: Long = 5_000L
        /**
         * System.nanoTime divided by this gives monotonic milliseconds; for example 3_000_000_000
         * ns becomes 3_000 ms.
         */
        const val NANOS_PER_MILLISECOND = 1_000_000L
    }
}
