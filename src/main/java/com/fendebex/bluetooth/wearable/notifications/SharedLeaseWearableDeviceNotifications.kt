/*
 * Forwards each notification send to the delegate only while the isLeaseActive check returns true,
 * and otherwise returns a CLOSED failure without touching the delegate. The lease is checked again
 * on every call, so a lease released between calls takes effect on the next send. Incoming events
 * pass straight through from the delegate whatever the lease state.
 */
package com.fendebex.bluetooth.wearable.notifications

import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.flow.Flow

private class SharedLeaseWearableDeviceNotifications(
    private val delegate: WearableDeviceNotifications,
    private val identity: WearableIdentity,
    private val isLeaseActive: () -> Boolean
) : WearableDeviceNotifications {

    /**
     * Read once when the wrapper is built, and collecting it is never gated by the lease.
     */
    override val events: Flow<WearableNotificationEvent> = delegate.events

    override suspend fun sendPosted(data: SbPushNotificationData): BleResult<Unit> {
        return if (isLeaseActive()) {
            delegate.sendPosted(data)
        } else {
            releasedFailure("posted")
        }
    }

    override suspend fun sendRemoved(statusBarNotificationId: Int): BleResult<Unit> {
        return if (isLeaseActive()) {
            delegate.sendRemoved(statusBarNotificationId)
        } else {
            releasedFailure("removed")
        }
    }

    override suspend fun sendRemovedAll(): BleResult<Unit> {
        return if (isLeaseActive()) {
            delegate.sendRemovedAll()
        } else {
            releasedFailure("removed_all")
        }
    }

    /**
     * The operation suffix keeps the failure keys distinct, for example removed_all gives
     * wearable.shared.notifications.removed_all, and identity supplies the device address.
     */
    private fun releasedFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                BleFailureCode.CLOSED,
                "The shared wearable lease has been released.",
                "wearable.shared.notifications.$operation",
                identity.address
            )
        )
}

/**
 * Callers get the wrapper only through the interface type, because the class itself is private.
 */
fun createSharedLeaseWearableNotifications(
    delegate: WearableDeviceNotifications,
    identity: WearableIdentity,
    isLeaseActive: () -> Boolean
): WearableDeviceNotifications = SharedLeaseWearableDeviceNotifications(
    delegate = delegate,
    identity = identity,
    isLeaseActive = isLeaseActive
)
