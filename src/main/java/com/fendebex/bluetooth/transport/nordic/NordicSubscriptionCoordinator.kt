/*
 * Keeps characteristic subscriptions in step with a shared registry and publishes incoming values
 * as a stream of numbered notifications. subscribe, unsubscribe and restoreDesired first ask the
 * registry whether a GATT request is needed, then resolve the characteristic, send the request
 * through executeRequest, and commit or roll back the registry entry. enable installs a value
 * callback that sends every arriving value through dispatchNotification. For each characteristic,
 * a read can arm a barrier that holds its notifications until the read is handed off or cancelled.
 * Dispatch and barrier changes take one shared lock, so a read result gets a sequence number that
 * sorts cleanly against the notifications around it.
 */
package com.fendebex.bluetooth.transport.nordic

import android.bluetooth.BluetoothGattCharacteristic

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleNotificationBarrierLease
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleSubscriptionType

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import no.nordicsemi.android.ble.Request

/**
 * Each GATT request goes through executeRequest, and characteristics are looked up through
 * resolveCharacteristic. The connection generation is read fresh on every call, so a reconnect
 * between steps shows up as a mismatch.
 */
internal class NordicSubscriptionCoordinator(
    private val manager: NordicPeripheralClient,
    private val identityAddress: String,
    private val currentConnectionGeneration: () -> Long,
    private val nextEventSequence: () -> Long,
    private val resolveCharacteristic:
        (BleCharacteristic, NordicBleOperation) -> BleResult<BluetoothGattCharacteristic>,
    private val executeRequest:
        suspend (NordicBleOperation, BleOperationOptions, () -> Request) -> BleResult<Unit>,
) {
    /**
     * Holds desired subscriptions per characteristic, along with their type and the generations
     * they were enabled under; every subscribe and unsubscribe decision comes from here.
     */
    private val registry = NordicSubscriptionRegistry()
    /**
     * With DROP_OLDEST, tryEmit never suspends or fails; a collector that falls 65 notifications
     * behind loses the oldest one, and values emitted while nobody collects are not kept.
     */
    private val mutableNotifications =
        MutableSharedFlow<BleNotification>(
            extraBufferCapacity = NOTIFICATION_BUFFER_CAPACITY,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    /**
     * Read-only view handed to collectors; only this class emits into it.
     */
    val notifications: Flow<BleNotification> = mutableNotifications.asSharedFlow()

    /**
     * Guards the armed barriers, and numbers and dispatches each notification, so a barrier's cut
     * falls between two notifications.
     */
    private val barrierLock = Any()
    /**
     * At most one barrier per characteristic; arming again replaces the earlier barrier after
     * releasing what it held.
     */
    private val armedBarriers = mutableMapOf<BleCharacteristic, NordicNotificationDispatchBarrier>()

    /**
     * Token returned by arming; handoff and cancel compare its barrier by identity against the one
     * currently armed.
     */
    class NotificationBarrierArm internal constructor(
        val characteristic: BleCharacteristic,
        internal val barrier: NordicNotificationDispatchBarrier,
    )

    /**
     * Carries the sequence number taken at the cut, which is later attached to the read payload in
     * a lease.
     */
    class NotificationBarrierHandoff internal constructor(
        val sequence: Long,
    )

    /**
     * Passed straight through from the registry; invalidateServices changes it when services
     * change.
     */
    val currentServiceGeneration: Long get() = registry.getCurrentServiceGeneration()

    /**
     * Succeeds without any GATT request when the registry reports the characteristic already
     * enabled with the same type.
     */
    suspend fun subscribe(
        key: BleCharacteristic,
        type: BleSubscriptionType,
        options: BleOperationOptions,
    ): BleResult<Unit> {
        // The acquisition is taken under the current connection generation, so a later commit can
        // detect a reconnect in between.
        when (val acquisition =
            registry.acquire(key, type, currentConnectionGeneration())) {
            NordicSubscriptionRegistry.Acquisition.TypeConflict ->
                return invalidSubscriptionFailure(key)
            // Asking for the same type again is not an error, and no request is sent.
            NordicSubscriptionRegistry.Acquisition.AlreadyEnabled -> return BleResult.Success(Unit)
            is NordicSubscriptionRegistry.Acquisition.NeedsEnable -> {
                // The acquisition is rolled back unless the subscription ends up enabled.
                var success = false
                // The finally block also runs on exceptions and coroutine cancellation, so a
                // cancelled subscribe still rolls back its acquisition.
                return try {
                    when (val resolved = resolveCharacteristic(key, NordicBleOperation.SUBSCRIBE)) {
                        is BleResult.Failure -> resolved
                        is BleResult.Success -> enable(acquisition.enablement, resolved.value, options)
                    }.also {
                        // A failure from either resolving or enabling leaves success false, and
                        // that triggers the rollback below.
                        success = it is BleResult.Success
                    }
                } finally {
                    // Runs before the result is returned, so callers never see a failed subscribe
                    // still counted in the registry.
                    if (!success) registry.rollback(acquisition)
                }
            }
        }
    }

    /**
     * Only the release that the registry marks as needing a disable sends a GATT request; the
     * other outcomes succeed locally.
     */
    suspend fun unsubscribe(
        key: BleCharacteristic,
        options: BleOperationOptions,
    ): BleResult<Unit> {
        // Missing covers unsubscribing a key that was never subscribed, and Retained leaves the
        // subscription active for other holders, so both succeed silently.
        when (val release = registry.release(key, currentConnectionGeneration())) {
            NordicSubscriptionRegistry.Release.Missing,
            NordicSubscriptionRegistry.Release.Retained -> return BleResult.Success(Unit)
            // The entry is gone but the peripheral was never enabled, so removing the local value
            // callback is all that is left to do.
            NordicSubscriptionRegistry.Release.RemovedDisabled -> {
                manager.removeValueCallback(key)
                return BleResult.Success(Unit)
            }
            is NordicSubscriptionRegistry.Release.NeedsDisable -> {
                // If disabling fails or is cancelled, the released entry is put back so the
                // registry still matches the peripheral.
                var success = false
                return try {
                    when (val resolved = resolveCharacteristic(key, NordicBleOperation.UNSUBSCRIBE)) {
                        is BleResult.Failure -> resolved
                        is BleResult.Success -> disable(resolved.value, release.type, options)
                    }.also { result ->
                        if (result is BleResult.Success) {
                            // The callback is kept until the disable succeeds, so notifications
                            // keep flowing while the request is pending.
                            manager.removeValueCallback(key)
                        }
                        success = result is BleResult.Success
                    }
                } finally {
                    // restoreReleased may still drop the callback when the connection has changed.
                    if (!success) restoreReleased(release)
                }
            }
        }
    }

    /**
     * Meant to be called after a reconnect or service change. It stops at the first failure, and
     * subscriptions already re-enabled stay enabled.
     */
    suspend fun restoreDesired(options: BleOperationOptions): BleResult<Unit> {
        // Only enablements recorded for the current connection generation are re-sent.
        for (enablement in registry.desiredEnablements(currentConnectionGeneration())) {
            when (val resolved =
                resolveCharacteristic(enablement.key, NordicBleOperation.RESTORE_SUBSCRIPTIONS)) {
                is BleResult.Failure -> return resolved
                is BleResult.Success -> {
                    val result = enable(enablement, resolved.value, options)
                    // Each enable commits on its own, so one failure does not undo the earlier
                    // restores.
                    if (result is BleResult.Failure) return result
                }
            }
        }
        return BleResult.Success(Unit)
    }

    /**
     * From now until the handoff or the cancel, notifications of [characteristic] are held in
     * [barrier] instead of being emitted.
     */
    fun armNotificationBarrier(
        generation: Long?,
        characteristic: BleCharacteristic,
        barrier: NordicNotificationDispatchBarrier,
    ): BleResult<NotificationBarrierArm> = synchronized(barrierLock) {
        // A null generation skips the check; any other value must match the current connection
        // generation.
        staleGenerationFailure(generation)?.let { return@synchronized it }
        // A barrier left armed by an earlier read gives its notifications up in order.
        armedBarriers.put(characteristic, barrier)?.drain()?.forEach { mutableNotifications.tryEmit(it) }
        BleResult.Success(NotificationBarrierArm(characteristic, barrier))
    }

    /**
     * Called once the read result has arrived: takes the cut's sequence, then releases the held
     * notifications in order and stops holding.
     */
    fun handoffNotificationBarrier(
        arm: NotificationBarrierArm,
        generation: Long?,
        characteristic: BleCharacteristic,
        barrier: NordicNotificationDispatchBarrier,
        @Suppress("UNUSED_PARAMETER") timeoutMillis: Long,
    ): BleResult<NotificationBarrierHandoff> = synchronized(barrierLock) {
        staleGenerationFailure(generation)?.let { return@synchronized it }
        // Fails when the barrier was cancelled, or replaced by a later arm, since this read armed
        // it.
        if (arm.barrier !== barrier || armedBarriers[characteristic] !== barrier) {
            return@synchronized BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.CANCELLED,
                    operation = NordicBleOperation.READ,
                    identityAddress = identityAddress,
                    diagnosticMessage = "The notification barrier was released before the read completed.",
                    isRetryable = true,
                )
            )
        }
        // Taken under barrierLock, the same lock notifications draw their numbers under, so in
        // call order this number falls between those held before the cut and those dispatched
        // after it.
        val sequence = nextEventSequence()
        // Removing before draining means notifications dispatched after this block are emitted
        // directly, after the drained ones.
        armedBarriers.remove(characteristic)
        barrier.drain().forEach { mutableNotifications.tryEmit(it) }
        BleResult.Success(NotificationBarrierHandoff(sequence))
    }

    /**
     * Pairs a read result with the cut's sequence so consumers can order it against notifications.
     */
    fun <T> createNotificationBarrierLease(
        handoff: NotificationBarrierHandoff,
        payload: T,
    ): BleNotificationBarrierLease<T> = BleNotificationBarrierLease(handoff.sequence, payload)

    /**
     * Stops holding and releases what the barrier still holds, in order. Does nothing once the
     * barrier was handed off or replaced.
     */
    fun cancelNotificationBarrierArm(arm: NotificationBarrierArm): BleResult<Unit> =
        synchronized(barrierLock) {
            // Identity check makes a late cancel harmless after a handoff or after a newer barrier
            // replaced this one.
            if (armedBarriers[arm.characteristic] === arm.barrier) {
                armedBarriers.remove(arm.characteristic)
                arm.barrier.drain().forEach { mutableNotifications.tryEmit(it) }
            }
            BleResult.Success(Unit)
        }

    /**
     * Takes a factory rather than a value so the sequence is numbered inside the lock, in the same
     * order as dispatch.
     */
    internal fun dispatchNotification(notification: () -> BleNotification) {
        synchronized(barrierLock) {
            val next = notification()
            // When no barrier is armed for the characteristic, the notification is emitted
            // directly.
            armedBarriers[next.characteristic]?.hold(next) ?: mutableNotifications.tryEmit(next)
        }
    }

    /**
     * Returns null when the caller may proceed, otherwise a retryable CANCELLED read failure.
     */
    private fun staleGenerationFailure(generation: Long?): BleResult.Failure? =
        if (generation == null || generation == currentConnectionGeneration()) {
            null
        } else {
            BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.CANCELLED,
                    operation = NordicBleOperation.READ,
                    identityAddress = identityAddress,
                    diagnosticMessage = "The connection generation changed before the read completed.",
                    isRetryable = true,
                )
            )
        }

    /**
     * Returns the registry's result of invalidating services.
     */
    fun onServicesInvalidated(): Long = registry.invalidateServices()

    /**
     * Clears only the registry; armed barriers and value callbacks are left as they are.
     */
    fun clear() {
        registry.clear()
    }

    /**
     * The callback is registered before the enable request, so values that arrive right after the
     * peripheral confirms are not missed.
     */
    private suspend fun enable(
        enablement: NordicSubscriptionRegistry.Enablement,
        characteristic: BluetoothGattCharacteristic,
        options: BleOperationOptions,
    ): BleResult<Unit> {
        manager.registerValueCallback(
            key = enablement.key,
            characteristic = characteristic,
            type = enablement.type,
        ) { data ->
            dispatchNotification {
                // Generations come from the enablement, not the current state, so each
                // notification records the subscription it belongs to.
                BleNotification(
                    characteristic = enablement.key,
                    value = data,
                    connectionGeneration = enablement.connectionGeneration,
                    serviceGeneration = enablement.serviceGeneration,
                    sequence = nextEventSequence(),
                )
            }
        }
        // The value callback is removed unless the enablement is committed.
        var committed = false
        // committed is set only when the registry accepts the enablement; every other path,
        // including cancellation, ends in the finally block.
        return try {
            when (val result = executeRequest(NordicBleOperation.SUBSCRIBE, options) {
                manager.newSubscriptionRequest(
                    characteristic = characteristic,
                    type = enablement.type,
                    enabled = true,
                    timeoutMillis = options.timeoutMillis,
                )
            }) {
                is BleResult.Failure ->
                    if (
                        result.failure.code ==
                            com.fendebex.bluetooth.transport.BleFailureCode.CHARACTERISTIC_NOT_FOUND
                    ) {
                        // For a missing characteristic, manager diagnostics are added to the
                        // failure's details without changing its code.
                        BleResult.Failure(
                            result.failure.copy(
                                details =
                                    result.failure.details +
                                        manager.characteristicDiagnostics(
                                            enablement.key,
                                            characteristic,
                                        )
                            )
                        )
                    } else {
                        result
                    }
                is BleResult.Success -> {
                    // The commit can still be refused after the peripheral accepted the request,
                    // for example when the connection generation moved on or the manager is no
                    // longer ready.
                    committed =
                        registry.commitEnabled(
                            enablement = enablement,
                            currentConnectionGeneration = currentConnectionGeneration(),
                            managerReady = manager.isReady,
                        )
                    if (committed) {
                        BleResult.Success(Unit)
                    } else {
                        // Reported as retryable NOT_CONNECTED even though the peripheral may
                        // already have enabled the subscription.
                        BleResult.Failure(
                            NordicBleFailureMapper.failure(
                                code = com.fendebex.bluetooth.transport.BleFailureCode.NOT_CONNECTED,
                                operation = NordicBleOperation.SUBSCRIBE,
                                identityAddress = identityAddress,
                                diagnosticMessage =
                                    "Services changed before the subscription could become active.",
                                isRetryable = true,
                            )
                        )
                    }
                }
            }
        } finally {
            // Leaves no callback behind for a subscription the registry does not hold.
            if (!committed) manager.removeValueCallback(enablement.key)
        }
    }

    /**
     * Sends the disable request without touching the registry; callers update it from the result.
     */
    private suspend fun disable(
        characteristic: BluetoothGattCharacteristic,
        type: BleSubscriptionType,
        options: BleOperationOptions,
    ): BleResult<Unit> =
        executeRequest(NordicBleOperation.UNSUBSCRIBE, options) {
            manager.newSubscriptionRequest(
                characteristic = characteristic,
                type = type,
                enabled = false,
                timeoutMillis = options.timeoutMillis,
            )
        }

    /**
     * Puts a failed release back under the current connection generation and readiness.
     */
    private fun restoreReleased(release: NordicSubscriptionRegistry.Release.NeedsDisable) {
        val restored =
            registry.restore(
                release = release,
                currentConnectionGeneration = currentConnectionGeneration(),
                managerReady = manager.isReady,
            )
        // When the entry cannot be restored, the callback has no subscription left to serve.
        if (!restored) manager.removeValueCallback(release.key)
    }

    /**
     * Used only for a type conflict; the details name the service and characteristic UUIDs.
     */
    private fun invalidSubscriptionFailure(
        key: BleCharacteristic
    ): BleResult.Failure =
        BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = com.fendebex.bluetooth.transport.BleFailureCode.INVALID_STATE,
                operation = NordicBleOperation.SUBSCRIBE,
                identityAddress = identityAddress,
                diagnosticMessage = "The characteristic is already subscribed with another update type.",
                details =
                    mapOf(
                        "service_uuid" to key.serviceUuid.toString(),
                        "characteristic_uuid" to key.characteristicUuid.toString(),
                    ),
            )
        )

    private companion object {
        // Number of extra buffer slots for notification collectors before the oldest are dropped.
        const val NOTIFICATION_BUFFER_CAPACITY = 64
    }
}
