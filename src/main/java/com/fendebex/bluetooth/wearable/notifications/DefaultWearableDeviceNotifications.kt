/*
 * Connects a wearable's notification characteristic to the app: it subscribes to that
 * characteristic, turns matching BLE notifications into decoded events, and writes encoded post
 * and remove packets to it. Every path first derives a ready context from the device state,
 * pairing the product with a connection and service generation, and does nothing when there is
 * none. start must be called once so that a collector on deviceState keeps the subscription in
 * step with each new generation. The three send methods share a mutex so their multi-packet writes
 * never interleave. Notifications from another generation are dropped, and a write that succeeds
 * after its generation ended is reported as cancelled.
 */
package com.fendebex.bluetooth.wearable.notifications

import android.util.Log

import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultWearableDeviceNotifications(
    private val identity: WearableIdentity,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val logger: BleEventLogger = BleEventLogger.NONE,
    private val operationOptions: BleOperationOptions = BleOperationOptions(5_000L),
) : WearableDeviceNotifications {
    /**
     * Serialises writeSequence calls from all send methods, so each command's packets reach the
     * characteristic as one unbroken run.
     */
    private val commandMutex = Mutex()
    /**
     * Set only by start; a second start fails the check instead of launching a second state
     * collector.
     */
    private var lifecycleJob: Job? = null
    /**
     * The generation the subscription last settled on, whether by success or by giving up. It is
     * reset to null when the device leaves the ready state, so the next ready state subscribes
     * again even if its generation numbers are the same.
     */
    private var subscriptionGeneration: Generation? = null

    // Emits decoded notifications of the current ready generation until that generation ends.
    override val events: Flow<WearableNotificationEvent> = channelFlow {
        // Each collection captures whichever generation is ready when it begins. If none is ready,
        // the flow completes at once with no events, so callers must collect again for a later
        // generation.
        val context = readyContext(deviceState.value) ?: return@channelFlow
        val generation = context.generation
        val characteristic = characteristic(context)
        // Listens in a child coroutine because the parent suspends on the state flow below.
        // trySend drops an event rather than suspending when the channel buffer is full.
        val collector = launch {
            connection.notifications.collect { notification ->
                if (belongsTo(notification, generation, characteristic)) {
                    decode(notification)?.let { trySend(it) }
                }
            }
        }
        try {
            // Suspends until the ready generation disappears or changes; for example, a reconnect
            // that moves the connection generation from 4 to 5 ends this flow.
            deviceState.map { readyContext(it)?.generation }.first { it == null || it != generation }
        } finally {
            // In finally so the listener also stops when the downstream collector is cancelled,
            // which lets channelFlow complete.
            collector.cancel()
        }
    }

    /**
     * UNDISPATCHED runs the collector in the caller until its first suspension, so handling of the
     * current state begins before start returns.
     */
    internal fun start(scope: CoroutineScope) {
        check(lifecycleJob == null) { "Notification observation may only be started once." }
        lifecycleJob =
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                // Collection is sequential: while ensureSubscription waits or retries, StateFlow
                // conflates newer states, and only the latest one is seen afterwards.
                deviceState.collect { state ->
                    val context = readyContext(state)
                    if (context == null) {
                        subscriptionGeneration = null
                    } else {
                        ensureSubscription(context)
                    }
                }
            }
    }

    override suspend fun sendPosted(data: SbPushNotificationData): BleResult<Unit> =
        sendPackets("posted", WearableCoreCommunicationCodec.notificationPosted(data))

    override suspend fun sendRemoved(statusBarNotificationId: Int): BleResult<Unit> =
        sendPackets("removed", WearableCoreCommunicationCodec.notificationRemoved(statusBarNotificationId))

    override suspend fun sendRemovedAll(): BleResult<Unit> =
        sendPackets("removed_all", WearableCoreCommunicationCodec.notificationsRemovedAll())

    /**
     * Loops until this generation is settled. Each pass re-reads deviceState and returns if the
     * generation moved on, so a stale retry never subscribes to a newer link. With
     * MAX_SUBSCRIPTION_ATTEMPTS at 3, two failures followed by a success make three subscribe
     * calls with about two seconds of delay. Three failures, or one terminal failure, settle the
     * generation without a subscription.
     */
    private suspend fun ensureSubscription(context: Context) {
        var attempts = 0
        while (subscriptionGeneration != context.generation) {
            if (readyContext(deviceState.value)?.generation != context.generation) return
            // The options carry the expected connection and service generations along with the
            // subscribe request.
            when (
                val result =
                    connection.subscribe(
                        characteristic = characteristic(context),
                        subscriptionType = BleSubscriptionType.NOTIFICATION,
                        options = operationOptions.forGeneration(context.generation),
                    )
            ) {
                is BleResult.Success -> {
                    Log.d(
                        TAG,
                        "notification_subscription_enabled address=${identity.address} " +
                            "characteristic=${characteristic(context).characteristicUuid} " +
                            "product=${context.product} connectionGeneration=${context.generation.connection} " +
                            "serviceGeneration=${context.generation.services}",
                    )
                    // Recording the generation ends the loop and stops later states with the same
                    // generation from resubscribing.
                    subscriptionGeneration = context.generation
                }
                is BleResult.Failure -> {
                    Log.w(
                        TAG,
                        "notification_subscription_failed address=${identity.address} " +
                            "characteristic=${characteristic(context).characteristicUuid} " +
                            "code=${result.failure.code} " +
                            "service=${result.failure.details["service_uuid"] ?: "unknown"} " +
                            "discovered=${result.failure.details["discovered_characteristic_uuids"] ?: "unknown"}",
                    )
                    attempts += 1
                    // Missing-service, missing-characteristic and unsupported-profile codes give
                    // up at once instead of using the remaining attempts.
                    if (result.failure.code in TERMINAL_SUBSCRIPTION_FAILURES ||
                        attempts >= MAX_SUBSCRIPTION_ATTEMPTS
                    ) {
                        // Marks the generation settled even though the subscribe failed, so the
                        // collector does not retry it; events stays silent until the generation
                        // changes.
                        subscriptionGeneration = context.generation
                        return
                    }
                    delay(SUBSCRIPTION_RETRY_DELAY_MILLIS)
                }
            }
        }
    }

    /**
     * Fails with NOT_CONNECTED when no context is ready. Otherwise it writes all packets as one
     * sequence under commandMutex, then rechecks the generation.
     */
    private suspend fun sendPackets(
        operation: String,
        packets: List<ByteArray>,
    ): BleResult<Unit> {
        val context = readyContext(deviceState.value) ?: return unavailable(operation)
        // An empty packet list returns success without writing or logging.
        if (packets.isEmpty()) return BleResult.Success(Unit)
        // Taken before the lock is acquired, so the logged duration includes time spent waiting
        // behind another command.
        val startedAt = System.nanoTime()
        val completion =
            commandMutex.withLock {
                connection.writeSequence(
                    requests = packets.map { packet -> BleWriteRequest(characteristic(context), packet) },
                    options = operationOptions.forGeneration(context.generation),
                )
            }
        val result =
            if (completion is BleResult.Success && !isCurrent(context)) staleFailure(operation) else completion
        // The logged size is the total bytes across packets; for example, packets of 20 and 7
        // bytes log 27.
        logCompletion(operation, context.product, packets.sumOf { it.size }, result, startedAt)
        return result
    }

    /**
     * runCatching swallows any logger exception, so logging never changes the result of a send.
     * The duration is truncated to whole milliseconds, so 1_499_999 ns logs 1. retry_count is
     * always "0" because sendPackets makes a single attempt.
     */
    private fun logCompletion(
        operation: String,
        product: WearableProduct,
        payloadSize: Int,
        result: BleResult<Unit>,
        startedAt: Long,
    ) {
        runCatching {
            logger.log(
                BleLogEvent(
                    level = if (result is BleResult.Success) BleLogLevel.INFO else BleLogLevel.WARNING,
                    source = "nordic_notifications",
                    event = "command_completed",
                    identityAddress = identity.address,
                    attributes =
                        mapOf(
                            "operation" to operation,
                            "product" to product.name,
                            "payload_size" to payloadSize.toString(),
                            "duration_ms" to ((System.nanoTime() - startedAt) / NANOS_PER_MILLISECOND).toString(),
                            "result" to
                                when (result) {
                                    is BleResult.Success -> "SUCCESS"
                                    is BleResult.Failure -> result.failure.code.name
                                },
                            "retry_count" to "0",
                        ),
                ),
            )
        }
    }

    /**
     * Returns null for notifications the decoder yields no event for, and events skips those.
     */
    private fun decode(notification: BleNotification): WearableNotificationEvent? =
        WearableNotificationEventDecoder.decode(notification)

    private fun unavailable(operation: String) =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.NOT_CONNECTED,
                diagnosticMessage = "Notification communication requires an application-ready Core wearable.",
                operation = "nordic.notifications.$operation",
                identityAddress = identity.address,
                isRetryable = true,
            ),
        )

    /**
     * Used when the write completed but the generation it was pinned to is no longer current.
     */
    private fun staleFailure(operation: String) =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CANCELLED,
                diagnosticMessage = "Notification completion belonged to a superseded connection generation.",
                operation = "nordic.notifications.$operation",
                identityAddress = identity.address,
                isRetryable = true,
            ),
        )

    /**
     * Gives an equal characteristic for the same product on each call, which is what belongsTo
     * compares incoming notifications against.
     */
    private fun characteristic(context: Context) =
        FendebexGattProfile.coreOperationCharacteristic(
            context.product,
            FendebexGattProfile.CORE_ANDROID_NOTIFICATION_CHARACTERISTIC_UUID,
        )

    /**
     * Requires both the wearable state and the transport to be READY, a core-family product,
     * firmware of at least 1.5.0, and profile generations equal to the state's. For example,
     * CORE_TWO on firmware 1.4.9 yields null, so there is no subscription and sends fail with
     * NOT_CONNECTED. A missing profile or firmware revision also yields null.
     */
    private fun readyContext(state: WearableDeviceState): Context? {
        val profile = state.profile ?: return null
        val version = profile.firmwareRevision
        if (state.connectionState != WearableConnectionState.READY ||
            connection.state.value.connectionState != BleConnectionState.READY ||
            !profile.product.isCoreFamily ||
            version == null ||
            version < MINIMUM_NOTIFICATION_FIRMWARE ||
            profile.connectionGeneration != state.connectionGeneration ||
            profile.serviceGeneration != state.serviceGeneration
        ) {
            return null
        }
        return Context(
            product = profile.product,
            generation =
                Generation(
                    connection = profile.connectionGeneration,
                    services = profile.serviceGeneration,
                ),
        )
    }

    /**
     * Also compares the transport snapshot's generations with the context, which readyContext does
     * not; it does not recheck product or firmware.
     */
    private fun isCurrent(context: Context): Boolean {
        val state = deviceState.value
        val snapshot = connection.state.value
        return state.connectionState == WearableConnectionState.READY &&
            snapshot.connectionState == BleConnectionState.READY &&
            state.connectionGeneration == context.generation.connection &&
            state.serviceGeneration == context.generation.services &&
            snapshot.connectionGeneration == context.generation.connection &&
            snapshot.serviceGeneration == context.generation.services
    }

    /**
     * A notification matches only if its characteristic and both generation numbers equal the
     * captured ones.
     */
    private fun belongsTo(
        notification: BleNotification,
        generation: Generation,
        characteristic: BleCharacteristic,
    ) =
        notification.characteristic == characteristic &&
            notification.connectionGeneration == generation.connection &&
            notification.serviceGeneration == generation.services

    /**
     * copy keeps every other option and only sets the expected generations.
     */
    private fun BleOperationOptions.forGeneration(generation: Generation) =
        copy(
            expectedConnectionGeneration = generation.connection,
            expectedServiceGeneration = generation.services,
        )

    private val WearableProduct.isCoreFamily: Boolean
        get() =
            this == WearableProduct.CORE ||
                this == WearableProduct.CORE_TWO ||
                this == WearableProduct.SPARK

    private data class Context(
        val product: WearableProduct,
        val generation: Generation,
    )

    /**
     * Data-class equality compares both numbers, so a change in either counts as a new generation.
     */
    private data class Generation(
        val connection: Long,
        val services: Long,
    )

    private companion object {
        const val NANOS_PER_MILLISECOND = 1_000_000L
        const val MAX_SUBSCRIPTION_ATTEMPTS = 3
        const val SUBSCRIPTION_RETRY_DELAY_MILLIS = 1_000L
        const val TAG = "NordicNotifications"

        val MINIMUM_NOTIFICATION_FIRMWARE = ProfileVersion(1, 5, 0)
        /**
         * Failure codes for which ensureSubscription stops without retrying.
         */
        val TERMINAL_SUBSCRIPTION_FAILURES =
            setOf(
                BleFailureCode.SERVICE_NOT_FOUND,
                BleFailureCode.CHARACTERISTIC_NOT_FOUND,
                BleFailureCode.UNSUPPORTED_DEVICE_PROFILE,
            )
    }
}
