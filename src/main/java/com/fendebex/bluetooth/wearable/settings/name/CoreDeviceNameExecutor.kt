/*
 * Writes a Core-family device name over a live BLE connection and returns the outcome as a
 * BleResult. setDeviceName encodes the name first. Under a mutex, it then resolves a context from
 * both the wearable state flow and the transport state, checks it again, writes, and checks it
 * once more before building a receipt. The checks compare handle session, product, connection
 * generation, service generation and discovered services, so a write is reported as stale if
 * either state moved on during it. close sets a flag that every later check reads, then takes the
 * same mutex.
 */
package com.fendebex.bluetooth.wearable.settings.name

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsDiagnostics
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsProduct
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Executor for the Core-family device-name setting.
 */
class CoreDeviceNameExecutor(
    val identity: WearableIdentity,
    val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationTimeoutMillis: Long = DEFAULT_OPERATION_TIMEOUT_MILLIS,
    logger: BleEventLogger = BleEventLogger.NONE,
    monotonicClockMillis: () -> Long = { System.nanoTime() / NANOS_PER_MILLISECOND },
) {
    // Held for the whole resolve, check, write and check sequence, so only one name write is in
    // flight; close also acquires it.
    private val operationMutex = Mutex()
    // Set once by close and never reset; read by both resolveContext and currentContextFailure.
    private val closed = AtomicBoolean(false)
    // The default clock divides System.nanoTime by NANOS_PER_MILLISECOND, so 2_500_000_000 ns
    // gives 2500 ms; only differences between readings are meaningful.
    private val diagnostics = DeviceSettingsDiagnostics(
        identity = identity,
        logger = logger,
        monotonicClockMillis = monotonicClockMillis,
    )

    init {
        // Zero or negative is rejected because matchesWearableGeneration compares this id against
        // every profile's handleSessionId.
        require(handleSessionId > 0L) {
            "A Core-family name executor requires a live handle session."
        }
        require(operationTimeoutMillis > 0L) { "The name operation timeout must be positive." }
    }

    /**
     * Validates, encodes, and writes a whole Core-family device name through the live transport.
     *
     * Encoding and generation checks run before GATT access. After the write the current
     * generation is checked again so a stale asynchronous transport callback cannot cross a
     * handle-session, connection, or service-discovery boundary. No product write type other than
     * [CoreDeviceNameGattRoute.writeType] is reachable from this executor.
     */
    suspend fun setDeviceName(name: String): BleResult<CoreDeviceNameWriteReceipt> {
        // The start time is taken before encoding, so durations cover the encoding step and early
        // failures too.
        val startedAtMillis = diagnostics.nowMillis()
        // Encoding happens outside the mutex, so a bad name fails without waiting on another write
        // or touching the transport.
        val payload = try {
            CoreDeviceNameCodec.encodeDeviceName(name)
        } catch (_: IllegalArgumentException) {
            return BleResult.Failure(invalidNameFailure()).also {
                // No payload was produced, so zero bytes are logged.
                logCompletion(startedAtMillis, 0, it)
            }
        }
        val result = operationMutex.withLock {
            when (val contextResult = resolveContext()) {
                is BleResult.Failure -> contextResult
                is BleResult.Success -> {
                    val context = contextResult.value
                    // This check runs just before the write and again after it. Any mismatch here
                    // is reported as stale generation (or closed), not as the more specific codes
                    // resolveContext returns.
                    currentContextFailure(context)?.let { BleResult.Failure(it) }
                        ?: connection.write(
                            characteristic = context.characteristic,
                            value = payload,
                            writeType = CoreDeviceNameGattRoute.writeType,
                            options = operationOptions(context),
                        ).let { writeResult ->
                            currentContextFailure(context)?.let { BleResult.Failure(it) }
                                ?: when (writeResult) {
                                    is BleResult.Failure -> writeResult
                                    is BleResult.Success -> {
                                        // Reached only when the write succeeded and the post-write
                                        // check still matched. If state changed during the write,
                                        // the stale failure replaces even a successful write
                                        // result. The receipt carries the generations that were
                                        // checked on both sides of the write.
                                        BleResult.Success(
                                            CoreDeviceNameWriteReceipt(
                                                product = context.profile.product,
                                                evidence = CoreDeviceNameWriteEvidence
                                                    .WRITE_WITH_RESPONSE_TRANSPORT_ACKNOWLEDGED,
                                                connectionGeneration = context.profile.connectionGeneration,
                                                serviceGeneration = context.profile.serviceGeneration,
                                            ),
                                        )
                                    }
                                }
                        }
                }
            }
        }
        // The full payload size is logged even when the failure came before the write.
        logCompletion(startedAtMillis, payload.size, result)
        return result
    }

    private fun logCompletion(startedAtMillis: Long, payloadSize: Int, result: BleResult<*>) {
        // The product comes from the current state, not the context, so it can be null or differ
        // if the profile changed meanwhile.
        val profile = deviceState.value.profile
        diagnostics.logCompletion(
            operation = OPERATION_SET_NAME,
            settingId = SETTING_ID_DEVICE_NAME,
            product = profile?.product?.toSettingsProduct(),
            payloadSize = payloadSize,
            retryCount = 0,
            startedAtMillis = startedAtMillis,
            result = result,
        )
    }

    // UNKNOWN maps to null, so its completions are logged without a product.
    private fun WearableProduct.toSettingsProduct(): DeviceSettingsProduct? = when (this) {
        WearableProduct.PULSE -> {
            DeviceSettingsProduct.PULSE
        }

        WearableProduct.CORE -> {
            DeviceSettingsProduct.CORE
        }

        WearableProduct.CORE_TWO -> {
            DeviceSettingsProduct.CORE_TWO
        }

        WearableProduct.SPARK -> {
            DeviceSettingsProduct.SPARK
        }

        WearableProduct.UNKNOWN -> {
            null
        }
    }

    /** Waits for an active name write, terminally closes this executor, and is idempotent. */
    suspend fun close() {
        // Only the first call sets the flag and waits on the mutex; repeated calls return at once.
        if (!closed.compareAndSet(false, true)) return
        operationMutex.withLock {
            // Acquiring the mutex here waits for an in-flight write before a caller may infer
            // that the executor is closed.
        }
    }

    private fun resolveContext(): BleResult<CoreDeviceNameContext> {
        // Each guard returns its own failure code, in this order: closed, wearable not ready, no
        // profile, no route for the product, wearable generation mismatch, transport not ready,
        // transport generation mismatch, service not discovered.
        if (closed.get()) return BleResult.Failure(closedFailure())
        val wearableState = deviceState.value
        if (wearableState.connectionState != WearableConnectionState.READY) {
            return BleResult.Failure(notConnectedFailure())
        }
        val profile = wearableState.profile ?: return BleResult.Failure(invalidProfileFailure())
        // A null route means the product has no name write, reported as UNSUPPORTED_DEVICE_SETTING
        // with the product name in details.
        val characteristic = CoreDeviceNameGattRoute.characteristicFor(profile.product)
            ?: return BleResult.Failure(unsupportedProductFailure(profile.product))
        if (!matchesWearableGeneration(wearableState, profile)) {
            return BleResult.Failure(staleGenerationFailure())
        }

        // The snapshot is read once, so the three transport checks all see the same state.
        val transportSnapshot = connection.state.value
        if (transportSnapshot.connectionState != BleConnectionState.READY) {
            return BleResult.Failure(notConnectedFailure())
        }
        // Example: profile connectionGeneration 3 against transport connectionGeneration 4 fails
        // as stale, even when both report READY.
        if (
            transportSnapshot.connectionGeneration != profile.connectionGeneration ||
            transportSnapshot.serviceGeneration != profile.serviceGeneration
        ) {
            return BleResult.Failure(staleGenerationFailure())
        }
        if (characteristic.serviceUuid !in transportSnapshot.discoveredServiceUuids) {
            return BleResult.Failure(missingGattFailure())
        }

        return BleResult.Success(
            CoreDeviceNameContext(profile = profile, characteristic = characteristic),
        )
    }

    // Returns null while the captured context still matches both states. A missing profile, a
    // changed product or a transport that is not ready all count as stale here, where
    // resolveContext would report them differently.
    private fun currentContextFailure(context: CoreDeviceNameContext): BleFailure? {
        if (closed.get()) return closedFailure()
        val wearableState = deviceState.value
        val profile = wearableState.profile ?: return staleGenerationFailure()
        if (
            wearableState.connectionState != WearableConnectionState.READY ||
            profile.product != context.profile.product ||
            !matchesWearableGeneration(wearableState, profile) ||
            profile.connectionGeneration != context.profile.connectionGeneration ||
            profile.serviceGeneration != context.profile.serviceGeneration
        ) {
            return staleGenerationFailure()
        }
        val transportSnapshot = connection.state.value
        return when {
            transportSnapshot.connectionState != BleConnectionState.READY -> {
                staleGenerationFailure()
            }

            transportSnapshot.connectionGeneration != context.profile.connectionGeneration ||
                transportSnapshot.serviceGeneration != context.profile.serviceGeneration -> {
                staleGenerationFailure()
            }

            context.characteristic.serviceUuid !in transportSnapshot.discoveredServiceUuids -> {
                staleGenerationFailure()
            }

            else -> {
                null
            }
        }
    }

    // The transport receives the same generations the pre- and post-write checks compare against.
    private fun operationOptions(context: CoreDeviceNameContext): BleOperationOptions = BleOperationOptions(
        timeoutMillis = operationTimeoutMillis,
        expectedConnectionGeneration = context.profile.connectionGeneration,
        expectedServiceGeneration = context.profile.serviceGeneration,
    )

    // All three must hold: the profile belongs to this executor's handle session, and its
    // generations equal the wearable state's own. For example, a profile with connectionGeneration
    // 2 inside a state at 3 fails.
    private fun matchesWearableGeneration(
        wearableState: WearableDeviceState,
        profile: DeviceProfileSnapshot,
    ): Boolean = profile.handleSessionId == handleSessionId &&
        profile.connectionGeneration == wearableState.connectionGeneration &&
        profile.serviceGeneration == wearableState.serviceGeneration

    private fun invalidNameFailure() = failure(
        code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
        message = "The Core-family device name is invalid.",
    )

    private fun notConnectedFailure() = failure(
        code = BleFailureCode.NOT_CONNECTED,
        message = "A ready Core-family wearable connection is required.",
        retryable = true,
    )

    private fun invalidProfileFailure() = failure(
        code = BleFailureCode.INVALID_STATE,
        message = "A ready Core-family device profile is required.",
    )

    private fun unsupportedProductFailure(product: WearableProduct) = failure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        message = "Device-name writes are unavailable for this product.",
        details = mapOf(DETAIL_PRODUCT to product.name),
    )

    private fun missingGattFailure() = failure(
        code = BleFailureCode.SERVICE_NOT_FOUND,
        message = "The Core-family operation service is unavailable.",
        retryable = true,
    )

    // Stale writes use the CANCELLED code and are marked retryable.
    private fun staleGenerationFailure() = failure(
        code = BleFailureCode.CANCELLED,
        message = "The device-name write belongs to a stale GATT generation.",
        retryable = true,
    )

    private fun closedFailure() = failure(
        code = BleFailureCode.CLOSED,
        message = "The Core-family name executor is closed.",
    )

    // Every failure is tagged with OPERATION_SET_NAME. Retryable defaults to false and is set true
    // only for not-connected, missing-service and stale-generation failures.
    private fun failure(
        code: BleFailureCode,
        message: String,
        retryable: Boolean = false,
        details: Map<String, String> = emptyMap(),
    ) = BleFailure(
        code = code,
        diagnosticMessage = message,
        operation = OPERATION_SET_NAME,
        isRetryable = retryable,
        details = details,
    )

    private companion object {
        // Passed as the write timeout unless the constructor overrides it.
        const val DEFAULT_OPERATION_TIMEOUT_MILLIS = 5_000L
        const val OPERATION_SET_NAME = "core.settings.name.write"
        const val SETTING_ID_DEVICE_NAME = "DEVICE_NAME"
        const val NANOS_PER_MILLISECOND = 1_000_000L
        const val DETAIL_PRODUCT = "product"
    }
}
