/*
 * Sends media packets (availability, media info, volume) to a wearable's Android media control
 * characteristic, and turns its notifications into media control events. Nothing is sent or
 * subscribed unless the device state shows an application-ready Core-family product on firmware
 * 1.6.0 or later whose profile generations match the state. start collects the device state and
 * makes one bounded subscription attempt per connection/service generation, recording the outcome
 * in subscriptionGeneration. Sends capture that generation first and serialise their writes behind
 * a mutex. A write that succeeds after the generation has changed is reported as cancelled.
 */
package com.fendebex.bluetooth.wearable.media

import android.util.Log
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.transport.BleWriteRequest
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.communication.WearableCoreCommunicationCodec
import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Serialises Android media packets through the Core media control characteristic.
 *
 * A bounded subscription attempt is made for each connection generation, but its
 * failure does not prevent later media updates from being sent.
 */
internal class DefaultWearableDeviceMediaControl(
    private val identity: WearableIdentity,
    internal val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val logger: BleEventLogger = BleEventLogger.NONE,
    private val operationOptions: BleOperationOptions = BleOperationOptions(
        timeoutMillis = DEFAULT_OPERATION_TIMEOUT_MILLIS
    )
) : WearableDeviceMediaControl {
    /**
     * Held only around writeSequence, so the packets of one operation are never interleaved with
     * another operation's packets. Logging runs outside the lock.
     */
    private val commandMutex = Mutex()
    /**
     * Generation whose subscription is settled, whether it succeeded or was given up. Because of
     * this, repeated emissions of the same ready state do not resubscribe.
     */
    private var subscriptionGeneration: Generation? = null
    /**
     * Non-null once start has run, which is how start enforces a single call.
     */
    private var lifecycleJob: Job? = null

    /**
     * Each collector resolves the ready context once, at collection time. If the device is not
     * ready then, the flow completes at once with no events. trySend drops events that do not fit
     * the channel buffer instead of suspending the notification collector.
     */
    override val events: Flow<WearableMediaControlEvent> = channelFlow {
        val context = readyContext(deviceState.value) ?: return@channelFlow
        val generation = context.generation
        val characteristic = characteristic(context)
        val notifications = launch {
            connection.notifications.collect { notification ->
                if (!notification.belongsTo(generation, characteristic)) {
                    return@collect
                }
                // Notifications the decoder cannot map, where it returns null, are dropped
                // silently.
                notification.decode()?.let { event -> trySend(event) }
            }
        }
        // Suspends until the state stops being ready or carries a different generation, and then
        // lets the flow complete. The finally block is required because channelFlow waits for its
        // child coroutines, and the notifications collector would otherwise keep it open forever.
        try {
            deviceState
                .map { readyContext(it)?.generation }
                .first { currentGeneration ->
                    currentGeneration == null || currentGeneration != generation
                }
        } finally {
            notifications.cancel()
        }
    }

    internal fun start(scope: CoroutineScope) {
        check(lifecycleJob == null) { "Media observation may only be started once." }
        // UNDISPATCHED starts collecting before start returns, so the StateFlow's current value is
        // handled immediately. Because ensureSubscription runs inside collect, states that arrive
        // during a retry delay are conflated and only the latest is seen afterwards.
        lifecycleJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            deviceState.collect { state ->
                val context = readyContext(state)
                if (context == null) {
                    // Clearing this means the next ready generation, even one with the same
                    // numbers, gets a fresh subscription attempt.
                    subscriptionGeneration = null
                    return@collect
                }
                ensureSubscription(context)
            }
        }
    }

    override suspend fun sendAvailability(available: Boolean): BleResult<Unit> {
        // The operation label only names the command in logs and failures, and the codec builds
        // the payload from the flag.
        val operation = if (available) OPERATION_AVAILABLE else OPERATION_UNAVAILABLE
        val payload = WearableCoreCommunicationCodec.mediaAvailability(available)
        return sendPackets(operation, payload)
    }

    override suspend fun sendMediaInfo(info: ProtoMediaInfo): BleResult<Unit> =
        sendPackets(OPERATION_MEDIA_INFO, WearableCoreCommunicationCodec.mediaInfo(info))

    /**
     * Clamps the volume to the 0..100 range first, so 150 is sent as 100 and -5 as 0.
     */
    override suspend fun sendVolume(volume: Int): BleResult<Unit> =
        sendPackets(
            OPERATION_VOLUME,
            WearableCoreCommunicationCodec.mediaVolume(volume.coerceIn(0, 100))
        )

    /**
     * Returns once this generation is settled, or earlier if the device no longer shows it. With
     * retryable failures the flow is: attempts 1 and 2 each wait 1000 ms, and a third failure
     * gives up. That makes at most 3 subscribe calls per generation, each bounded by the operation
     * timeout.
     */
    private suspend fun ensureSubscription(context: Context) {
        var attempt = 0
        while (subscriptionGeneration != context.generation) {
            // State is re-read before every attempt, so retries stop as soon as the device
            // disconnects or its services are rediscovered.
            val current = readyContext(deviceState.value)?.generation
            if (current != context.generation) return
            attempt += 1
            val result = connection.subscribe(
                characteristic = characteristic(context),
                subscriptionType = BleSubscriptionType.NOTIFICATION,
                options = operationOptions.forGeneration(context.generation)
            )
            if (result is BleResult.Failure) {
                // The service UUID and the discovered characteristic UUIDs come from the failure
                // details, and "unknown" is logged when a key is absent.
                Log.w(
                    TAG,
                    "media_subscription_failed address=${identity.address} " +
                        "characteristic=${characteristic(context).characteristicUuid} " +
                        "code=${result.failure.code} " +
                        "service=${result.failure.details["service_uuid"] ?: "unknown"} " +
                        "discovered=${result.failure.details["discovered_characteristic_uuids"] ?: "unknown"}"
                )
            }
            when (result) {
                is BleResult.Success -> {
                    Log.d(
                        TAG,
                        "media_subscription_enabled address=${identity.address} " +
                            "characteristic=${characteristic(context).characteristicUuid} " +
                            "product=${context.product} " +
                            "connectionGeneration=${context.generation.connection} " +
                            "serviceGeneration=${context.generation.services}"
                    )
                    subscriptionGeneration = context.generation
                }
                is BleResult.Failure ->
                    if (
                        result.failure.code in TERMINAL_SUBSCRIPTION_FAILURES ||
                        attempt >= MAX_SUBSCRIPTION_ATTEMPTS
                    ) {
                        // The generation is recorded even on giving up. This ends the loop, and
                        // sends still go ahead without notifications.
                        subscriptionGeneration = context.generation
                    } else {
                        delay(SUBSCRIPTION_RETRY_DELAY_MILLIS)
                    }
            }
        }
    }

    /**
     * The context is captured before the lock and stamped into the write options as the expected
     * generations. An empty packet list succeeds without any write or log.
     */
    private suspend fun sendPackets(
        operation: String,
        packets: List<ByteArray>
    ): BleResult<Unit> {
        val context = readyContext(deviceState.value) ?: return unavailable(operation)
        if (packets.isEmpty()) return BleResult.Success(Unit)
        val startedAt = System.nanoTime()
        var result: BleResult<Unit>
        // Waiting for the lock can take a while, so the generation may change before or during the
        // write. The check after the lock covers that case.
        commandMutex.withLock {
            result = connection.writeSequence(
                requests = packets.map { payload ->
                    BleWriteRequest(
                        characteristic = characteristic(context),
                        value = payload
                    )
                },
                options = operationOptions.forGeneration(context.generation)
            )
        }
        // Only successes are re-checked, and failures are returned unchanged. For example, a
        // reconnect during the write turns a success into a retryable CANCELLED failure.
        if (result is BleResult.Success && !isCurrent(context)) {
            result = staleFailure(operation)
        }
        // Logs every non-empty send, including stale and failed ones. The payload size is the
        // total bytes across all packets.
        logCompletion(
            operation = operation,
            product = context.product,
            payloadSize = packets.sumOf(ByteArray::size),
            result = result,
            startedAt = startedAt
        )
        return result
    }

    private fun logCompletion(
        operation: String,
        product: WearableProduct,
        payloadSize: Int,
        result: BleResult<Unit>,
        startedAt: Long
    ) {
        // runCatching keeps a throwing logger from turning a completed write into an exception.
        // The retry_count is always "0" because sendPackets never retries.
        runCatching {
            logger.log(
                BleLogEvent(
                    level = if (result is BleResult.Success) BleLogLevel.INFO else BleLogLevel.WARNING,
                    source = "nordic_media_control",
                    event = "command_completed",
                    identityAddress = identity.address,
                    attributes = mapOf(
                        "operation" to operation,
                        "product" to product.name,
                        "payload_size" to payloadSize.toString(),
                        "duration_ms" to ((System.nanoTime() - startedAt) / NANOS_PER_MILLISECOND).toString(),
                        "result" to when (result) {
                            is BleResult.Success -> "SUCCESS"
                            is BleResult.Failure -> result.failure.code.name
                        },
                        "retry_count" to "0"
                    )
                )
            )
        }
    }

    private fun BleNotification.decode(): WearableMediaControlEvent? =
        WearableMediaControlEventDecoder.decode(this)

    /**
     * Returned when the device is not ready at send time, marked as retryable.
     */
    private fun unavailable(operation: String): BleResult.Failure = BleResult.Failure(
        BleFailure(
            code = BleFailureCode.NOT_CONNECTED,
            diagnosticMessage = "Media communication requires an application-ready Core wearable.",
            operation = "$COMPONENT.$operation",
            identityAddress = identity.address,
            isRetryable = true
        )
    )

    /**
     * Returned when a write completed but the device's generation no longer matches the captured
     * one.
     */
    private fun staleFailure(operation: String): BleResult.Failure = BleResult.Failure(
        BleFailure(
            code = BleFailureCode.CANCELLED,
            diagnosticMessage = "Media completion belonged to a superseded connection generation.",
            operation = "$COMPONENT.$operation",
            identityAddress = identity.address,
            isRetryable = true
        )
    )

    /**
     * The characteristic depends on the product, so it is rebuilt from each context rather than
     * cached.
     */
    private fun characteristic(context: Context): BleCharacteristic =
        FendebexGattProfile.coreOperationCharacteristic(
            product = context.product,
            characteristicUuid = FendebexGattProfile.CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID
        )

    /**
     * Returns null unless every check holds: the profile and firmware are present, both the
     * wearable and BLE layers are READY, the product is Core-family, the firmware is at least
     * 1.6.0 by ProfileVersion ordering, and the profile's generations equal the state's.
     */
    private fun readyContext(state: WearableDeviceState): Context? {
        val profile = state.profile ?: return null
        val firmware = profile.firmwareRevision ?: return null
        if (
            state.connectionState != WearableConnectionState.READY ||
            connection.state.value.connectionState != BleConnectionState.READY ||
            !profile.product.isCoreFamily() ||
            firmware < MINIMUM_MEDIA_FIRMWARE ||
            profile.connectionGeneration != state.connectionGeneration ||
            profile.serviceGeneration != state.serviceGeneration
        ) {
            return null
        }
        return Context(
            product = profile.product,
            generation = Generation(
                connection = profile.connectionGeneration,
                services = profile.serviceGeneration
            )
        )
    }

    /**
     * Stricter than readyContext, because it also requires the BLE connection state's own
     * generations to match the captured ones.
     */
    private fun isCurrent(context: Context): Boolean {
        val state = deviceState.value
        val connectionState = connection.state.value
        return state.connectionState == WearableConnectionState.READY &&
            connectionState.connectionState == BleConnectionState.READY &&
            state.connectionGeneration == context.generation.connection &&
            state.serviceGeneration == context.generation.services &&
            connectionState.connectionGeneration == context.generation.connection &&
            connectionState.serviceGeneration == context.generation.services
    }

    /**
     * A notification matches only when its characteristic and both of its generation numbers equal
     * the captured ones.
     */
    private fun BleNotification.belongsTo(
        generation: Generation,
        characteristic: BleCharacteristic
    ): Boolean = this.characteristic == characteristic &&
        connectionGeneration == generation.connection &&
        serviceGeneration == generation.services

    /**
     * Keeps the timeout and other options, and adds only the expected generation numbers.
     */
    private fun BleOperationOptions.forGeneration(generation: Generation): BleOperationOptions =
        copy(
            expectedConnectionGeneration = generation.connection,
            expectedServiceGeneration = generation.services
        )

    /**
     * Only these three products use the Core media characteristic, and any other product makes
     * readyContext return null.
     */
    private fun WearableProduct.isCoreFamily(): Boolean =
        this == WearableProduct.CORE || this == WearableProduct.CORE_TWO || this == WearableProduct.SPARK

    private data class Context(
        val product: WearableProduct,
        val generation: Generation
    )

    /**
     * Compared by value against subscriptionGeneration and notification generations, so both
     * numbers must match.
     */
    private data class Generation(
        val connection: Long,
        val services: Long
    )

    private companion object {
        const val COMPONENT = "nordic.media"
        const val DEFAULT_OPERATION_TIMEOUT_MILLIS = 5_000L
        /**
         * Includes the first attempt, so a generation gets at most two retries.
         */
        const val MAX_SUBSCRIPTION_ATTEMPTS = 3
        const val NANOS_PER_MILLISECOND = 1_000_000L
        const val OPERATION_AVAILABLE = "available"
        const val OPERATION_MEDIA_INFO = "media_info"
        const val OPERATION_UNAVAILABLE = "unavailable"
        const val OPERATION_VOLUME = "volume"
        const val SUBSCRIPTION_RETRY_DELAY_MILLIS = 1_000L
        const val TAG = "NordicMediaControl"
        val MINIMUM_MEDIA_FIRMWARE = ProfileVersion(major = 1, minor = 6, patch = 0)

        /**
         * Failure codes that settle the subscription immediately, without waiting for
         * MAX_SUBSCRIPTION_ATTEMPTS.
         */
        val TERMINAL_SUBSCRIPTION_FAILURES = setOf(
            BleFailureCode.SERVICE_NOT_FOUND,
            BleFailureCode.CHARACTERISTIC_NOT_FOUND,
            BleFailureCode.UNSUPPORTED_DEVICE_PROFILE
        )
    }
}
