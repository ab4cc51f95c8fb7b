/*
 * Routes wearable notification commands (posted, removed, remove-all and snapshot replacement) to
 * a device only while the claim registry admits a Nordic claim for it, and streams that device's
 * notification events to a consumer under the same kind of claim. Every send goes through
 * routeWithRetry, which serializes calls per address. It then calls routeOnce, which takes the
 * registry's per-identity operation lock, acquires a route admission, runs the command on the
 * claimed device and releases the admission. Failures that mean the claim is missing or changing
 * hands (NOT_CONNECTED, CANCELLED) are retried every 250 ms, up to 20 attempts.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.notifications.WearableNotificationEvent
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The registry supplies claims, admissions and per-identity operation locks, while this class
 * keeps only its own per-address delivery mutexes.
 */
class NordicNotificationCommandGateway(
    private val claims: NordicSettingsClaimRegistry
) {
    /**
     * Runs until the calling coroutine is cancelled, and returns at once without collecting if the
     * address does not form a valid identity.
     */
    suspend fun collectEvents(
        address: String,
        consumer: suspend (WearableNotificationEvent) -> Unit
    ) {
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure -> return
            is BleResult.Success -> result.value
        }
        while (coroutineContext.isActive) {
            // With no claim, or one being revoked, this polls every 250 ms. Once admitted, it
            // collects from the claimed device until that flow ends, releases the admission even
            // on error or cancellation, then waits before acquiring again.
            when (val acquisition = claims.acquire(identity)) {
                NordicSettingsClaimAcquisition.NotClaimed,
                NordicSettingsClaimAcquisition.Revoked -> delay(RETRY_DELAY_MILLIS)
                is NordicSettingsClaimAcquisition.Admitted -> {
                    try {
                        acquisition.admission.claim.device.notifications.events.collect(consumer)
                    } finally {
                        acquisition.admission.release()
                    }
                    delay(RETRY_DELAY_MILLIS)
                }
            }
        }
    }

    /**
     * The payload is copied with macAddress set to the target address before it is sent.
     */
    suspend fun sendPosted(address: String, data: SbPushNotificationData): NordicNotificationExecutionResult =
        routeWithRetry(address, "nordic.notifications.posted") { device ->
            device.notifications.sendPosted(data.copy(macAddress = address))
        }

    suspend fun sendRemoved(address: String, statusBarNotificationId: Int): NordicNotificationExecutionResult =
        routeWithRetry(address, "nordic.notifications.removed") { device ->
            device.notifications.sendRemoved(statusBarNotificationId)
        }

    suspend fun sendRemovedAll(address: String): NordicNotificationExecutionResult =
        routeWithRetry(address, "nordic.notifications.removed_all") { device ->
            device.notifications.sendRemovedAll()
        }

    /**
     * Clears the device, then posts each notification in list order, stopping at the first
     * failure. The result is the clear's failure, the failing post, or success; an empty list
     * yields the clear's success.
     */
    suspend fun replaceSnapshot(
        address: String,
        notifications: List<SbPushNotificationData>
    ): NordicNotificationExecutionResult =
        routeWithRetry(address, "nordic.notifications.reconcile") { device ->
            when (val clear = device.notifications.sendRemovedAll()) {
                is BleResult.Failure -> clear
                is BleResult.Success -> {
                    var last: BleResult<Unit> = BleResult.Success(Unit)
                    for (notification in notifications) {
                        last = device.notifications.sendPosted(notification.copy(macAddress = address))
                        if (last is BleResult.Failure) break
                    }
                    last
                }
            }
        }

    private suspend fun routeWithRetry(
        address: String,
        operation: String,
        command: suspend (WearableDevice) -> BleResult<Unit>
    ): NordicNotificationExecutionResult {
        val lock = deliveryLock(address)
        // Holding the delivery lock across all retries keeps commands for one address in call
        // order, so a snapshot cannot interleave with a single post. The worst case is 19 waits of
        // 250 ms, about 4.75 s plus the attempts themselves.
        lock.withLock {
            // Retry while the claim is missing or being handed over; the last attempt's result is returned as is.
            repeat(MAX_ROUTE_ATTEMPTS) { attempt ->
                val result = routeOnce(address, operation, command)
                // Attempts are numbered 0 to 19, and attempt 19 returns its result whatever it is.
                if (!result.isRetryableClaimFailure() || attempt == MAX_ROUTE_ATTEMPTS - 1) return result
                delay(ROUTE_RETRY_DELAY_MILLIS)
            }
            return routeOnce(address, operation, command)
        }
    }

    private val deliveryLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Keys are upper-cased with Locale.ROOT so "aa:bb" and "AA:BB" share one mutex. If two callers
     * race to create it, putIfAbsent keeps the first one.
     */
    private fun deliveryLock(address: String): Mutex {
        val key = address.uppercase(Locale.ROOT)
        return deliveryLocks[key] ?: Mutex().let { created ->
            deliveryLocks.putIfAbsent(key, created) ?: created
        }
    }

    private suspend fun routeOnce(
        address: String,
        operation: String,
        command: suspend (WearableDevice) -> BleResult<Unit>
    ): NordicNotificationExecutionResult {
        val identity = when (val result = WearableIdentity.create(address)) {
            is BleResult.Failure -> return NordicNotificationExecutionResult.InvalidIdentity(result.failure)
            is BleResult.Success -> result.value
        }
        // This lock is the registry's, so it serializes this send against any other holder of that
        // identity's lock, not just this gateway.
        val lock = operationLock(identity)
        lock.withLock {
            when (val acquisition = claims.acquireForRoute(identity)) {
                NordicSettingsRouteAcquisition.Revoked -> {
                    return NordicNotificationExecutionResult.Claimed(
                        BleResult.Failure(revokedFailure(identity, operation))
                    )
                }
                is NordicSettingsRouteAcquisition.LegacyAdmitted -> {
                    // A legacy owner holds the device, so the admission is given back at once.
                    // NOT_CONNECTED is reported so that routeWithRetry keeps waiting for a Nordic
                    // claim.
                    acquisition.admission.release()
                    return NordicNotificationExecutionResult.Claimed(
                        BleResult.Failure(unclaimedFailure(identity, operation))
                    )
                }
                is NordicSettingsRouteAcquisition.NordicAdmitted -> {
                    try {
                        val claim = acquisition.admission.claim
                        // Both the claim and its device must carry the requested identity, or the
                        // command is not run.
                        if (claim.identity != identity || claim.device.identity != identity) {
                            return NordicNotificationExecutionResult.Claimed(
                                BleResult.Failure(unclaimedFailure(identity, operation))
                            )
                        }
                        return NordicNotificationExecutionResult.Claimed(command(claim.device))
                    } finally {
                        // Runs on every exit from the admitted branch, including the mismatch
                        // return and a command that throws.
                        acquisition.admission.release()
                    }
                }
            }
        }
    }

    private fun operationLock(identity: WearableIdentity): Mutex {
        return claims.operationLock(identity)
    }

    private fun revokedFailure(identity: WearableIdentity, operation: String): BleFailure {
        return BleFailure(
            code = BleFailureCode.CANCELLED,
            diagnosticMessage = "Nordic notification ownership is changing for this device.",
            operation = operation,
            identityAddress = identity.address,
            isRetryable = true
        )
    }

    private fun unclaimedFailure(identity: WearableIdentity, operation: String): BleFailure {
        return BleFailure(
            code = BleFailureCode.NOT_CONNECTED,
            diagnosticMessage = "No ready Nordic Core claim exists for notification communication.",
            operation = operation,
            identityAddress = identity.address,
            isRetryable = true
        )
    }

    /**
     * InvalidIdentity results and failures with any other code are returned without retry.
     */
    private fun NordicNotificationExecutionResult.isRetryableClaimFailure(): Boolean {
        return this is NordicNotificationExecutionResult.Claimed &&
            result is BleResult.Failure &&
            result.failure.code in setOf(BleFailureCode.NOT_CONNECTED, BleFailureCode.CANCELLED)
    }

    private companion object {
        /**
         * Poll interval used by collectEvents, both while unclaimed and after a collection ends.
         */
        const val RETRY_DELAY_MILLIS = 250L
        const val MAX_ROUTE_ATTEMPTS = 20
        const val ROUTE_RETRY_DELAY_MILLIS = 250L
    }
}
