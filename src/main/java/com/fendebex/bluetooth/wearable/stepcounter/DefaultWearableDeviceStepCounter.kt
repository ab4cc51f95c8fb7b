/*
 * Exposes step-counter notifications and commands for a Core 2 or Spark wearable, tying each
 * subscription and command to the connection and service generation that was ready when it began.
 * A ready context (product plus generation) is derived from the device state. Event collection
 * subscribes to the step-counter characteristic for that generation and feeds matching
 * notifications to a decoder and consumer until the generation changes. The recorded subscription
 * generation is shared by the collector, start() and command sends, and every shown access to it
 * happens under subscriptionMutex. Commands run one at a time under commandMutex, which some paths
 * hold while taking subscriptionMutex.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import android.util.Log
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
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsField
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsFieldOwner
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import com.fendebex.bluetooth.wearable.settings.WearableDeviceSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultWearableDeviceStepCounter(
    internal val identity: WearableIdentity,
    internal val connection: BleConnection,
    internal val deviceState: StateFlow<WearableDeviceState>,
    private val settings: WearableDeviceSettings,
    private val logger: BleEventLogger = BleEventLogger.NONE,
    private val operationOptions: BleOperationOptions = BleOperationOptions(5000L)
) : WearableDeviceStepCounter {

    /**
     * Cold flow: each collector runs its own collection with a no-op ready callback. If the device
     * is not ready when collection starts, the flow completes without emitting anything.
     */
    override val events: Flow<WearableStepCounterEvent> = channelFlow {
        collectEventsInternal(
            onReady = {},
            consumer = { send(it) }
        )
    }

    override suspend fun collectEvents(
        onReady: suspend () -> Unit,
        consumer: suspend (WearableStepCounterEvent) -> Unit
    ) {
        collectEventsInternal(onReady, consumer)
    }

    /**
     * Returns once the captured generation is left, or right away after a retryable subscription
     * failure, so callers must collect again to resume.
     */
    private suspend fun collectEventsInternal(
        onReady: suspend () -> Unit,
        consumer: suspend (WearableStepCounterEvent) -> Unit
    ) {
        coroutineScope {
            // Captured once; its generation decides below when this collection ends.
            val context = readyStepContext(deviceState.value)
            if (context == null) {
                Log.w(
                    TAG,
                    "collector_not_ready address=${debugAddress(identity.address)}"
                )
                return@coroutineScope
            }
            val decoder = WearableStepCounterEventDecoder()

            // Started undispatched so it runs up to its first suspension before the subscription
            // attempt below begins. Its ensureSubscriptionUntilReady and that attempt are
            // serialized by subscriptionMutex, and whichever runs second finds the generation
            // recorded and returns success without subscribing again.
            val collector = launch(start = CoroutineStart.UNDISPATCHED) {
                deviceState
                    .map { readyStepContext(it) }
                    .distinctUntilChanged()
                    .collect { currentContext ->
                        if (currentContext == null) {
                            // The recorded generation is reset only when one is recorded, so repeated
                            // not-ready states do not reset it again.
                            subscriptionMutex.withLock {
                                if (subscriptionGeneration != null) {
                                    subscriptionGeneration = null
                                }
                            }
                            return@collect
                        }
                        // Launched as a child of the collector so the subscription retries stop
                        // when the collector is cancelled in finally.
                        launch(start = CoroutineStart.UNDISPATCHED) {
                            ensureSubscriptionUntilReady(currentContext)
                        }
                        // Notifications are handed over together with the context, so filtering
                        // and decoding work against this generation.
                        connection.notifications.collect(
                            NotificationEventCollector(this@DefaultWearableDeviceStepCounter, currentContext, decoder, consumer)
                        )
                    }
            }

            try {
                when (val subscription = ensureSubscription(context)) {
                    is BleResult.Success -> {
                        // onReady runs only after a successful subscription, so callers of
                        // collectEvents know notifications for this generation can arrive.
                        onReady()
                        // Stay attached until the device moves to another generation.
                        deviceState
                            .map { readyStepContext(it)?.generation }
                            .first { currentGeneration ->
                                currentGeneration != context.generation
                            }
                    }
                    is BleResult.Failure -> {
                        Log.w(
                            TAG,
                            "collector_subscription_unavailable address=${debugAddress(identity.address)} " +
                                "code=${subscription.failure.code}"
                        )
                        // A retryable failure skips the wait, so the scope closes and the call
                        // returns at once. A non-retryable one keeps the caller attached until the
                        // generation changes, so it does not spin against a device that cannot
                        // subscribe.
                        if (!subscription.failure.isRetryable) {
                            deviceState
                                .map { readyStepContext(it)?.generation }
                                .first { currentGeneration ->
                                    currentGeneration != context.generation
                                }
                        }
                    }
                }
            } finally {
                // coroutineScope waits for all children, and the collector collects a StateFlow,
                // which never completes. Without this cancel the call would never return.
                collector.cancel()
            }
        }
    }

    /**
     * Set once by start(); a second call fails the check below.
     */
    private var lifecycleJob: Job? = null
    /**
     * Generation for which the step-counter subscription last succeeded. Null means the next
     * ensureSubscription must subscribe again.
     */
    internal var subscriptionGeneration: Generation? = null
    /**
     * Serializes setEnabled and sendCommand so only one step-counter command is in flight at a
     * time.
     */
    private val commandMutex = Mutex()
    /**
     * Guards subscriptionGeneration. sendCommand takes it while already holding commandMutex, and
     * no shown path takes the two in the opposite order.
     */
    internal val subscriptionMutex = Mutex()

    internal fun start(scope: CoroutineScope) {
        check(lifecycleJob == null) {
            "Step-counter observation may only be started once."
        }
        // Any ready state whose generation differs from the recorded one, including when none is
        // recorded, resets the recorded generation. ensureSubscription must then subscribe again for
        // that generation.
        lifecycleJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            deviceState.collect { state ->
                subscriptionMutex.withLock {
                    val context = readyStepContext(state)
                    if (context == null) {
                        subscriptionGeneration = null
                    } else if (subscriptionGeneration != context.generation) {
                        subscriptionGeneration = null
                    }
                }
            }
        }
    }

    /**
     * Toggles the step counter through the shared settings store rather than a direct write. A
     * success value is reduced to Unit, and a failure passes through unchanged.
     */
    override suspend fun setEnabled(enabled: Boolean): BleResult<Unit> = commandMutex.withLock {
        Log.d(
            TAG,
            "settings_submit_start address=${debugAddress(identity.address)} enabled=$enabled"
        )
        settings.submitForOwner(
            DeviceSettingsFieldOwner.S_9743,
            listOf(DeviceSettingsMutation.Flag(DeviceSettingsField.STEP_COUNTER, enabled))
        ).mapSuccess(Unit).also { result ->
            if (result is BleResult.Success) {
                Log.d(
                    TAG,
                    "settings_submit_complete address=${debugAddress(identity.address)} " +
                        "enabled=$enabled"
                )
            } else {
                Log.w(
                    TAG,
                    "settings_submit_failed address=${debugAddress(identity.address)} " +
                        "enabled=$enabled code=${(result as BleResult.Failure).failure.code}"
                )
            }
        }
    }

    /**
     * Subscribes first, so notifications for the current generation are enabled before the byte is
     * written.
     */
    override suspend fun requestRecords(): BleResult<Unit> =
        sendCommand(
            operation = "request_records",
            value = 0x80.toByte(),
            subscribeFirst = true
        )

    override suspend fun acknowledgeRecords(): BleResult<Unit> =
        sendCommand(
            operation = "acknowledge_records",
            value = 0x81.toByte()
        )

    /**
     * Held for the whole retry loop, including the delays, so a concurrent caller waits and then
     * hits the fast path if this one succeeded.
     */
    private suspend fun ensureSubscription(context: StepContext): BleResult<Unit> = subscriptionMutex.withLock {
        if (subscriptionGeneration == context.generation) return BleResult.Success(Unit)
        var lastFailure: BleResult.Failure? = null
        repeat(MAX_SUBSCRIPTION_ATTEMPTS) { attempt ->
            if (subscriptionGeneration == context.generation) {
                return lastFailure ?: unavailable("subscribe")
            }
            // Re-read on every attempt, so if the device moved to another generation during a
            // retry delay, no subscribe is sent for the old one.
            val current = readyStepContext(deviceState.value)
            val response = if (current?.generation == context.generation) {
                // Example: two failures with codes outside the terminal set, followed by a
                // success, mean three subscribe calls and 2 × 500 ms of waiting, then the
                // generation is recorded. A third failure would be returned instead.
                connection.subscribe(
                    characteristic = FendebexGattProfile.coreStepCounterCharacteristic(
                        context.product
                    ),
                    subscriptionType = BleSubscriptionType.NOTIFICATION,
                    options = operationOptions.forGeneration(context.generation)
                )
            } else {
                null
            }
            when (response) {
                is BleResult.Success -> {
                    subscriptionGeneration = context.generation
                    Log.d(
                        TAG,
                        "subscription_enabled address=${debugAddress(identity.address)} " +
                            "product=${context.product} " +
                            "connectionGeneration=${context.generation.connection} " +
                            "serviceGeneration=${context.generation.services}"
                    )
                    return BleResult.Success(Unit)
                }
                is BleResult.Failure -> {
                    lastFailure = response
                    logger.log(
                        BleLogEvent(
                            level = BleLogLevel.WARNING,
                            source = "wearable_step_counter",
                            event = "subscription_failed",
                            identityAddress = identity.address,
                            attributes = mapOf(
                                "product" to context.product.name,
                                "attempt" to (attempt + 1).toString(),
                                "code" to response.failure.code.name
                            )
                        )
                    )
                    Log.w(
                        TAG,
                        "subscription_failed address=${debugAddress(identity.address)} " +
                            "product=${context.product} attempt=${attempt + 1} code=${response.failure.code}"
                    )
                    // Missing services or characteristics and an unsupported profile will not
                    // change on retry, so they end the loop at once.
                    if (response.failure.code in TERMINAL_SUBSCRIPTION_FAILURES ||
                        attempt + 1 == MAX_SUBSCRIPTION_ATTEMPTS
                    ) {
                        return response
                    }
                    delay(SUBSCRIPTION_RETRY_DELAY_MILLIS)
                }
                // The device is no longer ready for this generation; the last real failure is
                // preferred over the generic not-connected result.
                null -> return lastFailure ?: unavailable("subscribe")
            }
        }
        return lastFailure ?: unavailable("subscribe")
    }

    /**
     * Keeps retrying retryable failures while the device stays on the captured generation. The
     * unavailable result is itself retryable, so a generation change is caught by the check at the
     * top of the loop rather than by the failure.
     */
    internal suspend fun ensureSubscriptionUntilReady(context: StepContext) {
        while (true) {
            val currentContext = readyStepContext(deviceState.value)
            if (currentContext?.generation != context.generation) return

            when (val result = ensureSubscription(context)) {
                is BleResult.Success -> return
                is BleResult.Failure -> {
                    if (!result.failure.isRetryable) return
                    delay(SUBSCRIPTION_RETRY_DELAY_MILLIS)
                }
            }
        }
    }

    private suspend fun sendCommand(
        operation: String,
        value: Byte,
        subscribeFirst: Boolean = false
    ): BleResult<Unit> = commandMutex.withLock {
        // Captured before any work, so the write and the staleness check below are both judged
        // against this generation.
        val context = readyStepContext(deviceState.value)
            ?: return unavailable(operation)
        if (subscribeFirst) {
            when (val subscription = ensureSubscription(context)) {
                is BleResult.Success -> Unit
                is BleResult.Failure -> return subscription
            }
        }
        val command = when (
            val encoded = WearableStepCounterCommandCodec.command(
                product = context.product,
                value = value,
                identityAddress = identity.address
            )
        ) {
            is BleResult.Failure -> return encoded
            is BleResult.Success -> encoded.value
        }
        // Sends payloadCopy() rather than a shared array, and passes the captured generation in
        // the options.
        val response = connection.write(
            characteristic = command.characteristic,
            value = command.payloadCopy(),
            writeType = command.writeType,
            options = operationOptions.forGeneration(context.generation)
        )
        return when (response) {
            is BleResult.Failure -> {
                Log.w(
                    TAG,
                    "command_failed address=${debugAddress(identity.address)} " +
                        "operation=$operation code=${response.failure.code}"
                )
                response
            }
            is BleResult.Success -> {
                // The write finished, but the generation may have moved meanwhile. In that case
                // the success is turned into a retryable CANCELLED failure so callers do not treat
                // it as applying to the new connection.
                val current = isCurrent(context)
                Log.d(
                    TAG,
                    "command_complete address=${debugAddress(identity.address)} " +
                        "operation=$operation current=$current"
                )
                if (current) {
                    response
                } else {
                    staleFailure(operation)
                }
            }
        }
    }

    /**
     * Requires both the wearable layer and the transport to be READY and to agree with the
     * captured connection and service generations. A mismatch in any one of them makes the context
     * stale.
     */
    private fun isCurrent(context: StepContext): Boolean {
        val device = deviceState.value
        val transport = connection.state.value
        return device.connectionState == WearableConnectionState.READY &&
            transport.connectionState == BleConnectionState.READY &&
            device.connectionGeneration == context.generation.connection &&
            device.serviceGeneration == context.generation.services &&
            transport.connectionGeneration == context.generation.connection &&
            transport.serviceGeneration == context.generation.services
    }

    /**
     * Marked retryable, because readiness can return on a later connection.
     */
    private fun unavailable(operation: String): BleResult<Unit> =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.NOT_CONNECTED,
                diagnosticMessage = "Step-counter communication requires a ready Core 2 or Spark.",
                operation = "nordic.step_counter.$operation",
                identityAddress = identity.address,
                isRetryable = true
            )
        )

    private fun staleFailure(operation: String): BleResult<Unit> =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CANCELLED,
                diagnosticMessage = "Step-counter operation belonged to a superseded generation.",
                operation = "nordic.step_counter.$operation",
                identityAddress = identity.address,
                isRetryable = true
            )
        )

    /**
     * Null unless the device is ready, is a Core 2 or Spark, and its profile was built for the
     * current generations. Example: state connectionGeneration 4 with a profile recorded at 3
     * gives null until the profile is refreshed.
     */
    internal fun readyStepContext(state: WearableDeviceState): StepContext? {
        val profile = state.profile ?: return null
        if (state.connectionState != WearableConnectionState.READY ||
            profile.product !in setOf(WearableProduct.CORE_TWO, WearableProduct.SPARK) ||
            profile.connectionGeneration != state.connectionGeneration ||
            profile.serviceGeneration != state.serviceGeneration
        ) {
            return null
        }
        return StepContext(
            product = profile.product,
            generation = Generation(profile.connectionGeneration, profile.serviceGeneration)
        )
    }

    /**
     * Filters out notifications from other generations and from any characteristic other than this
     * product's step counter.
     */
    internal fun BleNotification.belongsTo(context: StepContext): Boolean =
        connectionGeneration == context.generation.connection &&
            serviceGeneration == context.generation.services &&
            characteristic == FendebexGattProfile.coreStepCounterCharacteristic(context.product)

    /**
     * Keeps the timeout and retry policy and adds the expected generations for the operation.
     */
    private fun BleOperationOptions.forGeneration(generation: Generation): BleOperationOptions =
        BleOperationOptions(
            timeoutMillis = timeoutMillis,
            retryPolicy = retryPolicy,
            expectedConnectionGeneration = generation.connection,
            expectedServiceGeneration = generation.services
        )

    private fun <T> BleResult<T>.mapSuccess(value: Unit): BleResult<Unit> = when (this) {
        is BleResult.Failure -> this
        is BleResult.Success -> BleResult.Success(value)
    }

    /**
     * Shows only the last five characters in logs. Example: "AA:BB:CC:DD:EE:FF" becomes "EE:FF",
     * and a shorter string is returned whole.
     */
    internal fun debugAddress(address: String): String = address.takeLast(5)

    internal data class StepContext(
        val product: WearableProduct,
        val generation: Generation
    )

    /**
     * Data-class equality compares both counters, which the generation checks throughout rely on.
     */
    internal data class Generation(
        val connection: Long,
        val services: Long
    )

    private companion object {
        // Counts the first try, so a subscription is attempted at most three times per call.
        const val MAX_SUBSCRIPTION_ATTEMPTS = 3
        const val SUBSCRIPTION_RETRY_DELAY_MILLIS = 500L
        val TERMINAL_SUBSCRIPTION_FAILURES = setOf(
            BleFailureCode.SERVICE_NOT_FOUND,
            BleFailureCode.CHARACTERISTIC_NOT_FOUND,
            BleFailureCode.UNSUPPORTED_DEVICE_PROFILE
        )
    }
}

/**
 * File-private, so every log line from this class shares one tag.
 */
private const val TAG = "NordicStepCounter"
