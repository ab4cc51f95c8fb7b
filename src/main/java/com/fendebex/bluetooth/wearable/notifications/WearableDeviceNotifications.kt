/*
 * Declares what a wearable notification channel offers: a stream of incoming events, plus suspend
 * calls that push posted and removed notifications and report each outcome as a BleResult.
 */
package com.fendebex.bluetooth.wearable.notifications

import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.flow.Flow

interface WearableDeviceNotifications {
    val events: Flow<WearableNotificationEvent>

    suspend fun sendPosted(data: SbPushNotificationData): BleResult<Unit>

    suspend fun sendRemoved(statusBarNotificationId: Int): BleResult<Unit>

    /**
     * Implementations that do not override this fail with UNSUPPORTED_DEVICE_PROFILE instead of
     * sending anything.
     */
    suspend fun sendRemovedAll(): BleResult<Unit> =
        BleResult.Failure(
            BleFailure(
                BleFailureCode.UNSUPPORTED_DEVICE_PROFILE,
                "This notification capability does not support clear-all reconciliation.",
                "wearable.notifications.removed_all"
            )
        )
}
