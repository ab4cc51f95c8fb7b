/*
 * Ties practice-tracking traffic with a wearable to one pair of connection and service generations
 * at a time. start launches two collectors. One decodes incoming notifications that match the
 * ready generation into a shared event flow. The other subscribes to indications each time the
 * ready context changes. Each command method rebuilds the context from device and transport state,
 * makes sure the subscription exists, encodes through the codec and writes the packets in order
 * under a lock, stopping once the generation moves on. The observer and the senders share
 * subscriptionGeneration, which is guarded by subscriptionMutex.
 */
package com.fendebex.bluetooth.wearable.practice

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.WearableProduct

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultWearableDevicePracticeTracking(
    private val identity: WearableIdentity,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationOptions: BleOperationOptions = BleOperationOptions(5000L),
) : WearableDevicePracticeTracking {
    /**
     * Two contexts match only when both counters are equal, so a reconnect or a service refresh
     * that changes either one makes everything tagged with the old pair stale.
     */
    private data class Generation(val connection: Long, val services: Long)

    private data class PracticeContext(
        val product: WearableProduct,
        val generation: Generation,
    )

    /**
     * Serializes writeAll so the packets of two concurrent multipacket sends never interleave on
     * the characteristic.
     */
    private val commandMutex = Mutex()
    /**
     * Guards subscriptionGeneration and lets only one subscribe sequence run at a time, since both
     * the lifecycle collector and every sender enter ensureSubscription.
     */
    private val subscriptionMutex = Mutex()
    private val decoder = WearablePracticeTrackingEventDecoder()
    /**
     * A collector that starts just after a burst still receives the last four decoded events.
     * Together with the extra buffer there are twelve slots before emit suspends on a slow
     * collector.
     */
    private val decodedEvents = MutableSharedFlow<WearablePracticeTrackingEvent>(
        replay = DECODED_EVENT_REPLAY,
        extraBufferCapacity = DECODED_EVENT_BUFFER,
    )
    /**
     * Generation whose indication subscription succeeded. It is reset to null when the ready
     * context disappears, so a later ready state subscribes again even if it carries the same
     * pair.
     */
    private var subscriptionGeneration: Generation? = null
    /**
     * Set only by start and checked there to reject a second call.
     */
    private var lifecycleJob: Job? = null

    // Forwards only events of the generation that was ready when collection began,
    // and completes once that generation is no longer ready.
    override val events: Flow<WearablePracticeTrackingEvent> =
        channelFlow {
            // When nothing is ready, generation is null. Decoded events always carry a non-null
            // generation, so none is forwarded, and first below matches at once, completing the
            // flow immediately.
            val context = deviceState.value.readyPracticeProduct()
            val generation = context?.generation
            // Runs as a child of the channelFlow scope. trySend drops an event when the channel is
            // full instead of stalling the shared-flow collection.
            val forwarder: Job = launch {
                decodedEvents.collect { event ->
                    if (event.generation == generation) {
                        trySend(event)
                    }
                }
            }
            // Suspends until the ready generation becomes null or differs from the one captured
            // above.
            try {
                deviceState
                    .map { it.readyPracticeProduct()?.generation }
                    .first { it == null || it != generation }
            } finally {
                // channelFlow completes only after its children finish, so the forwarder must be
                // cancelled here. The finally block also runs when the downstream collector
                // cancels.
                forwarder.cancel()
            }
        }

    /**
     * Must be called once. A second call throws IllegalStateException from check.
     */
    internal fun start(scope: CoroutineScope) {
        check(lifecycleJob == null) { "Practice tracking observation may only be started once." }
        // UNDISPATCHED runs the coroutine up to its first suspension before start returns, so
        // notification collection is already under way.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            connection.notifications.collect { notification ->
                val context = deviceState.value.readyPracticeProduct() ?: return@collect
                // Drops notifications from an older or newer link or service generation than the
                // current ready one. Notifications the decoder does not recognise come back as
                // null and are dropped as well.
                if (!notification.belongsTo(context)) return@collect
                decoder.decode(context.product, notification)?.let { decodedEvents.emit(it) }
            }
        }
        // Readiness is read from device state only here. distinctUntilChanged compares
        // PracticeContext by value, so repeated states with the same product and generation
        // trigger nothing.
        lifecycleJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            deviceState
                .map { it.readyPracticeProduct() }
                .distinctUntilChanged()
                .collect { context ->
                    if (context == null) {
                        subscriptionMutex.withLock { subscriptionGeneration = null }
                    } else {
                        // collect is sequential, so the next state change is handled only after
                        // this call returns. The call rechecks readiness on each pass so that it
                        // does not hold up that change.
                        ensureSubscriptionUntilReady(context)
                    }
                }
        }
    }

    override suspend fun sendPause(): BleResult<Unit> =
        sendSingle("pause", WearablePracticeTrackingCommandCodec.Operation.PAUSE)

    override suspend fun sendContinue(): BleResult<Unit> =
        sendSingle("continue", WearablePracticeTrackingCommandCodec.Operation.CONTINUE)

    override suspend fun sendInstruments(payload: ByteArray): BleResult<Unit> =
        sendMultipacket("instruments", WearablePracticeTrackingCommandCodec.Operation.INSTRUMENTS, payload)

    override suspend fun sendStreak(payload: ByteArray): BleResult<Unit> =
        sendMultipacket("streak", WearablePracticeTrackingCommandCodec.Operation.STREAK, payload)

    override suspend fun sendActiveSession(payload: ByteArray): BleResult<Unit> =
        sendMultipacket(
            "active_session",
            WearablePracticeTrackingCommandCodec.Operation.ACTIVE_SESSION,
            payload,
        )

    override suspend fun sendSessionEnded(): BleResult<Unit> =
        sendSingle("session_ended", WearablePracticeTrackingCommandCodec.Operation.SESSION_ENDED)

    override suspend fun requestCachedSession(): BleResult<Unit> =
        sendSingle(
            "request_cached_session",
            WearablePracticeTrackingCommandCodec.Operation.REQUEST_CACHED_SESSION,
        )

    override suspend fun requestActiveSession(): BleResult<Unit> =
        sendSingle(
            "request_active_session",
            WearablePracticeTrackingCommandCodec.Operation.REQUEST_ACTIVE_SESSION,
        )

    override suspend fun acknowledgeSessionSync(): BleResult<Unit> =
        sendSingle(
            "sync_success",
            WearablePracticeTrackingCommandCodec.Operation.SYNC_SUCCESS,
        )

    /**
     * Keeps retrying while the generation stays the same and failures are retryable. With steady
     * retryable failures, each ensureSubscription call makes three subscribe calls 250 ms apart,
     * then this loop waits another 250 ms and starts a new round, until the state changes.
     */
    private suspend fun ensureSubscriptionUntilReady(context: PracticeContext) {
        while (true) {
            if (deviceState.value.readyPracticeProduct()?.generation != context.generation) return
            when (val result = ensureSubscription(context)) {
                is BleResult.Success -> return
                is BleResult.Failure -> {
                    if (!result.failure.isRetryable) return
                    delay(SUBSCRIPTION_RETRY_DELAY_MILLIS)
                }
            }
        }
    }

    private suspend fun ensureSubscription(context: PracticeContext): BleResult<Unit> =
        subscriptionMutex.withLock {
            // The subscription for this generation already exists, so no BLE call is made.
            if (subscriptionGeneration == context.generation) return BleResult.Success(Unit)
            var lastFailure: BleResult.Failure? = null
            repeat(MAX_SUBSCRIPTION_ATTEMPTS) { attempt ->
                if (deviceState.value.readyPracticeProduct()?.generation != context.generation) {
                    return unavailable("subscribe")
                }
                when (
                    val result = connection.subscribe(
                        characteristic =
                            FendebexGattProfile.corePracticeTrackingCharacteristic(
                                context.product,
                            ),
                        subscriptionType = BleSubscriptionType.INDICATION,
                        options = operationOptions.forGeneration(context.generation),
                    )
                ) {
                    is BleResult.Success -> {
                        // The state can move while subscribe suspends. Recording this generation
                        // only after the recheck means a subscription that lands on a superseded
                        // link is not treated as done.
                        if (deviceState.value.readyPracticeProduct()?.generation != context.generation) {
                            return unavailable("subscribe")
                        }
                        subscriptionGeneration = context.generation
                        return BleResult.Success(Unit)
                    }
                    is BleResult.Failure -> {
                        lastFailure = result
                        // attempt runs from 0 to 2, so the third retryable failure is returned as
                        // is, without a final delay.
                        if (!result.failure.isRetryable || attempt == MAX_SUBSCRIPTION_ATTEMPTS - 1) {
                            return result
                        }
                        delay(SUBSCRIPTION_RETRY_DELAY_MILLIS)
                    }
                }
            }
            return lastFailure ?: unavailable("subscribe")
        }

    private suspend fun sendSingle(
        operation: String,
        codecOperation: WearablePracticeTrackingCommandCodec.Operation,
    ): BleResult<Unit> {
        // currentContext is stricter than the observer's readiness check, so a command can fail as
        // unavailable even while the lifecycle collector considers the device ready.
        val context = currentContext() ?: return unavailable(operation)
        when (val ensured = ensureSubscription(context)) {
            is BleResult.Failure -> return ensured
            is BleResult.Success -> Unit
        }
        val commands = when (
            val encoded = WearablePracticeTrackingCommandCodec.single(
                product = context.product,
                operation = codecOperation,
            )
        ) {
            is BleResult.Failure -> return encoded
            is BleResult.Success -> encoded.value
        }
        // Encoding failures are returned unchanged, before anything is written.
        return writeAll(context, commands)
    }

    /**
     * Follows the same steps as sendSingle, except the codec turns the payload into a list of
     * packets.
     */
    private suspend fun sendMultipacket(
        operation: String,
        codecOperation: WearablePracticeTrackingCommandCodec.Operation,
        payload: ByteArray,
    ): BleResult<Unit> {
        val context = currentContext() ?: return unavailable(operation)
        when (val ensured = ensureSubscription(context)) {
            is BleResult.Failure -> return ensured
            is BleResult.Success -> Unit
        }
        val commands = when (
            val encoded = WearablePracticeTrackingCommandCodec.multipacket(
                product = context.product,
                operation = codecOperation,
                payload = payload,
            )
        ) {
            is BleResult.Failure -> return encoded
            is BleResult.Success -> encoded.value
        }
        return writeAll(context, commands)
    }

    private suspend fun writeAll(
        context: PracticeContext,
        commands: List<WearablePracticeTrackingCommandCodec.Command>,
    ): BleResult<Unit> =
        commandMutex.withLock {
            // Pins the expected generations into every write, so the transport can reject a write
            // aimed at a superseded link.
            val options = operationOptions.forGeneration(context.generation)
            commands.forEach { command ->
                when (
                    val result = connection.write(
                        characteristic = command.characteristic,
                        value = command.payloadCopy(),
                        writeType = command.writeType,
                        options = options,
                    )
                ) {
                    is BleResult.Failure -> return result
                    is BleResult.Success -> if (!isCurrent(context)) {
                        // Packets already written stay written. For example, with three packets
                        // and a generation change after the first, one is sent, the other two are
                        // skipped and a retryable CANCELLED failure is returned.
                        return staleFailure(command.operation.name.lowercase())
                    }
                }
            }
            BleResult.Success(Unit)
        }

    /**
     * Requires the device and the transport both READY, a profile whose generations equal the
     * state's, a product accepted by isCoreFamily and a positive handleSessionId. Otherwise it
     * returns null.
     */
    private fun currentContext(): PracticeContext? {
        val state = deviceState.value
        val transport = connection.state.value
        val profile = state.profile ?: return null
        return PracticeContext(
            product = profile.product,
            generation = Generation(
                profile.connectionGeneration,
                profile.serviceGeneration,
            ),
        ).takeIf {
            state.connectionState == WearableConnectionState.READY &&
                transport.connectionState == BleConnectionState.READY &&
                profile.product.isCoreFamily() &&
                profile.handleSessionId > 0L &&
                profile.connectionGeneration == state.connectionGeneration &&
                profile.serviceGeneration == state.serviceGeneration
        }
    }

    /**
     * Unlike currentContext, this also compares the transport's own generation counters against
     * the context captured before the write.
     */
    private fun isCurrent(context: PracticeContext): Boolean {
        val state = deviceState.value
        val transport = connection.state.value
        return state.connectionState == WearableConnectionState.READY &&
            transport.connectionState == BleConnectionState.READY &&
            state.connectionGeneration == context.generation.connection &&
            state.serviceGeneration == context.generation.services &&
            transport.connectionGeneration == context.generation.connection &&
            transport.serviceGeneration == context.generation.services
    }

    /**
     * Retryable NOT_CONNECTED failure. The operation label is appended to a fixed prefix for
     * diagnostics.
     */
    private fun unavailable(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.NOT_CONNECTED,
                diagnosticMessage = "Practice tracking requires an application-ready Core wearable.",
                operation = "nordic.practice_tracking.$operation",
                identityAddress = identity.address,
                isRetryable = true,
            ),
        )

    /**
     * Reported after a write succeeded but the generation changed underneath it. It is retryable
     * so the caller can resend on the new link.
     */
    private fun staleFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CANCELLED,
                diagnosticMessage = "Practice tracking completion belonged to a superseded connection generation.",
                operation = "nordic.practice_tracking.$operation",
                identityAddress = identity.address,
                isRetryable = true,
            ),
        )

    /**
     * Each decoded event carries the counters of the notification it came from, which lets events
     * filter them per collector.
     */
    private val WearablePracticeTrackingEvent.generation: Generation
        get() = Generation(
            connection = connectionGeneration,
            services = serviceGeneration,
        )

    private fun BleNotification.belongsTo(context: PracticeContext): Boolean =
        connectionGeneration == context.generation.connection &&
            serviceGeneration == context.generation.services

    /**
     * Keeps the timeout and retry policy and adds the expected connection and service generations.
     */
    private fun BleOperationOptions.forGeneration(
        generation: Generation,
    ): BleOperationOptions =
        BleOperationOptions(
            timeoutMillis = timeoutMillis,
            retryPolicy = retryPolicy,
            expectedConnectionGeneration = generation.connection,
            expectedServiceGeneration = generation.services,
        )

    /**
     * Uses device state only and ignores transport state and handleSessionId, so it can report
     * ready while currentContext still returns null.
     */
    private fun WearableDeviceState.readyPracticeProduct(): PracticeContext? {
        val profile = profile ?: return null
        if (connectionState != WearableConnectionState.READY ||
            profile.connectionGeneration != connectionGeneration ||
            profile.serviceGeneration != serviceGeneration ||
            !profile.product.isCoreFamily()
        ) {
            return null
        }
        return PracticeContext(
            product = profile.product,
            generation = Generation(
                connection = profile.connectionGeneration,
                services = profile.serviceGeneration,
            ),
        )
    }

    /**
     * Only these three product values support practice tracking. Every other product leaves both
     * readiness checks null.
     */
    private fun WearableProduct.isCoreFamily(): Boolean =
        this == WearableProduct.CORE ||
            this == WearableProduct.CORE_TWO ||
            this == WearableProduct.SPARK

    private companion object {
        const val MAX_SUBSCRIPTION_ATTEMPTS = 3
        const val SUBSCRIPTION_RETRY_DELAY_MILLIS = 250L
        const val DECODED_EVENT_REPLAY = 4
        const val DECODED_EVENT_BUFFER = 8
    }
}
