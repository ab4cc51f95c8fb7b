/*
 * Sends Core-family system commands (factory reset, first-use unlock, unpair, user installation id
 * and time) to a wearable over a BLE connection, one command at a time. Each entry point first
 * encodes its payload. An encoding error becomes a logged invalid-request failure. Otherwise the
 * payload goes to executeAdmitted, which, under one mutex, resolves a command context through the
 * admission object, checks for a current failure, writes, checks again and builds a receipt.
 * Staged variants judge the command against a caller's profile snapshot and generation callback
 * instead of the live device state. close sets the closed flag that admission reads as isClosed,
 * then waits on the mutex for any write in flight.
 */
package com.fendebex.bluetooth.wearable.settings.core

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsDiagnostics
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsProduct
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Construction throws IllegalArgumentException unless handleSessionId and operationTimeoutMillis
 * are both positive. The clock defaults to monotonic milliseconds taken from System.nanoTime.
 */
internal class CoreDeviceSettingsCommandExecutor(
    val identity: WearableIdentity,
    val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationTimeoutMillis: Long = DEFAULT_OPERATION_TIMEOUT_MILLIS,
    logger: BleEventLogger = BleEventLogger.NONE,
    monotonicClockMillis: () -> Long = { System.nanoTime() / NANOS_PER_MILLISECOND },
) {
    // Held across the whole resolve, check, write and recheck sequence, so two commands never
    // interleave on this executor; close also takes it.
    private val operationMutex = Mutex()
    // Set exactly once, by close. It is passed to admission as isClosed and is not read directly
    // by the command path here.
    private val closed = AtomicBoolean(false)
    private val diagnostics = DeviceSettingsDiagnostics(
        identity = identity,
        logger = logger,
        monotonicClockMillis = monotonicClockMillis,
    )
    // Supplies the command context, the failure checks, the write options and the invalid-request
    // failure used by every path in this class.
    private val admission = CoreDeviceSettingsCommandAdmission(
        handleSessionId = handleSessionId,
        connection = connection,
        deviceState = deviceState,
        operationTimeoutMillis = operationTimeoutMillis,
        isClosed = closed::get,
    )

    init {
        // For example, a handleSessionId of 0 fails here, before any command can be queued.
        require(handleSessionId > 0L) {
            "A Core-family command executor requires a live handle session."
        }
        require(operationTimeoutMillis > 0L) {
            "The Core-family command timeout must be positive."
        }
    }

    // Factory reset is the only command routed through execute with
    // preserveAcknowledgedGenerationDrift set to true.
    suspend fun factoryReset(): BleResult<CoreDeviceSettingsCommandReceipt> =
        execute(
            command = CoreDeviceSettingsCommand.FACTORY_RESET,
            payload = CoreDeviceSettingsCommandCodec.encodeSystemOperation(
                CoreDeviceSettingsCommand.FACTORY_RESET,
            ),
        )

    suspend fun unlockFirstUse(): BleResult<CoreDeviceSettingsCommandReceipt> =
        execute(
            command = CoreDeviceSettingsCommand.FIRST_USE_UNLOCK,
            payload = CoreDeviceSettingsCommandCodec.encodeSystemOperation(
                CoreDeviceSettingsCommand.FIRST_USE_UNLOCK,
            ),
        )

    suspend fun unpair(): BleResult<CoreDeviceSettingsCommandReceipt> =
        execute(
            command = CoreDeviceSettingsCommand.UNPAIR,
            payload = CoreDeviceSettingsCommandCodec.encodeSystemOperation(
                CoreDeviceSettingsCommand.UNPAIR,
            ),
        )

    /**
     * Executes one mutation against the caller's pre-commit profile snapshot. The supplied
     * generation callback is re-checked before and after the write.
     */
    internal suspend fun unlockFirstUseStaged(
        profile: DeviceProfileSnapshot,
        isCurrentGeneration: () -> Boolean,
    ): BleResult<CoreDeviceSettingsCommandReceipt> = executeStaged(
        command = CoreDeviceSettingsCommand.FIRST_USE_UNLOCK,
        payload = CoreDeviceSettingsCommandCodec.encodeSystemOperation(
            CoreDeviceSettingsCommand.FIRST_USE_UNLOCK,
        ),
        profile = profile,
        isCurrentGeneration = isCurrentGeneration,
    )

    // If encoding throws IllegalArgumentException, the call returns a failure without taking the
    // mutex or touching the connection, and it logs a payload size of 0.
    suspend fun setUserInstallationId(
        userInstallationId: String,
    ): BleResult<CoreDeviceSettingsCommandReceipt> {
        val payload = try {
            CoreDeviceSettingsCommandCodec.encodeUserInstallationId(userInstallationId)
        } catch (e: IllegalArgumentException) {
            return invalidResult(CoreDeviceSettingsCommand.USER_INSTALLATION_ID)
        }
        return execute(
            command = CoreDeviceSettingsCommand.USER_INSTALLATION_ID,
            payload = payload,
        )
    }

    /**
     * Encoding happens before entering the GATT mutation queue.
     */
    internal suspend fun setUserInstallationIdStaged(
        profile: DeviceProfileSnapshot,
        userInstallationId: String,
        isCurrentGeneration: () -> Boolean,
    ): BleResult<CoreDeviceSettingsCommandReceipt> {
        val payload = try {
            CoreDeviceSettingsCommandCodec.encodeUserInstallationId(userInstallationId)
        } catch (e: IllegalArgumentException) {
            return invalidResult(CoreDeviceSettingsCommand.USER_INSTALLATION_ID)
        }
        return executeStaged(
            command = CoreDeviceSettingsCommand.USER_INSTALLATION_ID,
            payload = payload,
            profile = profile,
            isCurrentGeneration = isCurrentGeneration,
        )
    }

    // The instant is converted to device-local time first; if that conversion rejects the input,
    // the result is an invalid-request failure for TIME_SETTING.
    suspend fun setTime(
        instant: Instant,
        zoneId: ZoneId,
    ): BleResult<CoreDeviceSettingsCommandReceipt> {
        val localTime = try {
            CoreDeviceLocalTime.fromInstant(instant, zoneId)
        } catch (e: IllegalArgumentException) {
            return invalidResult(CoreDeviceSettingsCommand.TIME_SETTING)
        }
        return setTime(localTime)
    }

    // Conversion failures are handled as in setTime, but the write is checked against the caller's
    // snapshot and generation callback.
    internal suspend fun setTimeStaged(
        profile: DeviceProfileSnapshot,
        instant: Instant,
        zoneId: ZoneId,
        isCurrentGeneration: () -> Boolean,
    ): BleResult<CoreDeviceSettingsCommandReceipt> {
        val localTime = try {
            CoreDeviceLocalTime.fromInstant(instant, zoneId)
        } catch (e: IllegalArgumentException) {
            return invalidResult(CoreDeviceSettingsCommand.TIME_SETTING)
        }
        return executeStaged(
            command = CoreDeviceSettingsCommand.TIME_SETTING,
            payload = CoreDeviceSettingsCommandCodec.encodeTimeSetting(localTime),
            profile = profile,
            isCurrentGeneration = isCurrentGeneration,
        )
    }

    // encodeTimeSetting is not wrapped here, so anything it throws propagates to the caller
    // instead of becoming an invalid result.
    suspend fun setTime(
        localTime: CoreDeviceLocalTime,
    ): BleResult<CoreDeviceSettingsCommandReceipt> = execute(
        command = CoreDeviceSettingsCommand.TIME_SETTING,
        payload = CoreDeviceSettingsCommandCodec.encodeTimeSetting(localTime),
    )

    suspend fun close() {
        // compareAndSet makes close idempotent: only the first caller waits on the mutex, and
        // later calls return at once, even while that first wait is still pending.
        if (!closed.compareAndSet(false, true)) return
        // The empty block only acquires and releases the lock, so close returns only after the
        // operation that currently holds it has finished.
        operationMutex.withLock {
            // Wait for any already admitted operation to exit.
        }
    }

    // Resolves against the live connection state through admission.resolve and checks failures
    // with admission.currentFailure.
    private suspend fun execute(
        command: CoreDeviceSettingsCommand,
        payload: ByteArray,
    ): BleResult<CoreDeviceSettingsCommandReceipt> = executeAdmitted(
        command = command,
        payload = payload,
        resolve = { admission.resolve(command, command.operation) },
        currentFailure = admission::currentFailure,
        // An acknowledged factory reset keeps its receipt even if the generation changed afterwards.
        preserveAcknowledgedGenerationDrift =
            command == CoreDeviceSettingsCommand.FACTORY_RESET,
    )

    // The snapshot and callback are captured in lambdas, so both admission calls below see the
    // same profile and generation check.
    private suspend fun executeStaged(
        command: CoreDeviceSettingsCommand,
        payload: ByteArray,
        profile: DeviceProfileSnapshot,
        isCurrentGeneration: () -> Boolean,
    ): BleResult<CoreDeviceSettingsCommandReceipt> = executeAdmitted(
        command = command,
        payload = payload,
        resolve = {
            admission.resolveStaged(
                profile = profile,
                command = command,
                operation = command.operation,
                isCurrentGeneration = isCurrentGeneration,
            )
        },
        currentFailure = { context ->
            admission.currentStagedFailure(context, isCurrentGeneration)
        },
        preserveAcknowledgedGenerationDrift = false,
    )

    // Returns the first failure in this order: resolve, the pre-write check, the post-write check,
    // then the write itself; only if all pass does it build a receipt from the resolved profile.
    private suspend fun executeAdmitted(
        command: CoreDeviceSettingsCommand,
        payload: ByteArray,
        resolve: () -> BleResult<CoreDeviceSettingsCommandContext>,
        currentFailure: (CoreDeviceSettingsCommandContext) -> BleFailure?,
        preserveAcknowledgedGenerationDrift: Boolean,
    ): BleResult<CoreDeviceSettingsCommandReceipt> {
        // Taken before waiting for the mutex, so the logged duration includes time spent queued
        // behind another command.
        val startedAtMillis = diagnostics.nowMillis()
        val result: BleResult<CoreDeviceSettingsCommandReceipt> = operationMutex.withLock {
            val context = resolve()
            when (context) {
                is BleResult.Failure -> context
                is BleResult.Success -> {
                    // A failure reported here skips the write entirely, so nothing reaches the
                    // device.
                    val generationFailure = currentFailure(context.value)
                    if (generationFailure != null) {
                        BleResult.Failure(generationFailure)
                    } else {
                        val writeResult = connection.write(
                            characteristic = context.value.characteristic,
                            value = payload,
                            writeType = CoreDeviceSettingsCommandGattRoute.writeType,
                            options = admission.options(context.value),
                        )
                        // The post-write check runs unless the write succeeded and drift is
                        // preserved. For a factory reset with a successful write the check is
                        // skipped; for a failed factory reset write, or any other command, it
                        // still runs.
                        val writeGenerationFailure =
                            if (
                                writeResult is BleResult.Success &&
                                preserveAcknowledgedGenerationDrift
                            ) {
                                null
                            } else {
                                currentFailure(context.value)
                            }
                        // A generation failure found after the write replaces both a successful
                        // and a failed write result.
                        if (writeGenerationFailure != null) {
                            BleResult.Failure(writeGenerationFailure)
                        } else when (writeResult) {
                            is BleResult.Failure -> writeResult
                            is BleResult.Success -> BleResult.Success(
                                CoreDeviceSettingsCommandReceipt(
                                    command = command,
                                    product = context.value.profile.product,
                                    evidence = CoreDeviceSettingsCommandEvidence
                                        .WRITE_WITH_RESPONSE_TRANSPORT_ACKNOWLEDGED,
                                    connectionGeneration = context.value
                                        .profile
                                        .connectionGeneration,
                                    serviceGeneration = context.value.profile.serviceGeneration,
                                ),
                            )
                        }
                    }
                }
            }
        }
        // Logging runs after the lock is released, so it does not delay the next queued command.
        logCompletion(
            command = command,
            payloadSize = payload.size,
            startedAtMillis = startedAtMillis,
            result = result,
        )
        return result
    }

    // Builds and logs a failure without touching the mutex or the connection. The start time and
    // the completion log are taken back to back, so the duration is close to zero.
    private fun invalidResult(
        command: CoreDeviceSettingsCommand,
    ): BleResult<CoreDeviceSettingsCommandReceipt> {
        val startedAtMillis = diagnostics.nowMillis()
        val result: BleResult<CoreDeviceSettingsCommandReceipt> =
            BleResult.Failure(admission.invalidRequestFailure(command))
        logCompletion(
            command = command,
            payloadSize = 0,
            startedAtMillis = startedAtMillis,
            result = result,
        )
        return result
    }

    private fun logCompletion(
        command: CoreDeviceSettingsCommand,
        payloadSize: Int,
        startedAtMillis: Long,
        result: BleResult<*>,
    ) {
        // The product comes from the live deviceState, not from the resolved context. It is null
        // when there is no profile or the product is UNKNOWN.
        diagnostics.logCompletion(
            operation = command.operation,
            settingId = command.settingId,
            product = deviceState.value.profile?.product?.toSettingsProduct(),
            payloadSize = payloadSize,
            0,
            startedAtMillis = startedAtMillis,
            result = result,
        )
    }

    // UNKNOWN maps to null, so completion logs for an unidentified device carry no product.
    private fun WearableProduct.toSettingsProduct(): DeviceSettingsProduct? = when (this) {
        WearableProduct.PULSE -> DeviceSettingsProduct.PULSE
        WearableProduct.CORE -> DeviceSettingsProduct.CORE
        WearableProduct.CORE_TWO -> DeviceSettingsProduct.CORE_TWO
        WearableProduct.SPARK -> DeviceSettingsProduct.SPARK
        WearableProduct.UNKNOWN -> null
    }

    private companion object {
        /**
         * Used when the caller supplies no timeout; it is passed to admission with the other
         * settings.
         */
        const val DEFAULT_OPERATION_TIMEOUT_MILLIS = 5_000L
        /**
         * Converts System.nanoTime to milliseconds, e.g. 2_500_000_000 ns becomes 2500 ms.
         */
        const val NANOS_PER_MILLISECOND = 1_000_000L
    }
}
