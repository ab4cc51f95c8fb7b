/*
 * Forwards notification posts and removals to every connected device that accepts push
 * notifications, and replaces the notification snapshot on one device address. Each send uses
 * eligibleDevices to pick devices from ConnectedDevicesLiveData, then launches its own coroutine
 * on a shared IO scope. That scope uses a SupervisorJob, so a failing coroutine does not cancel
 * the scope or the other sends. Every method returns at once, and only replaceSnapshot reports an
 * outcome, through its callback.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.util.Log
import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.devices.CoreDevice
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Forwards notification events to the eligible connected devices through the Nordic
 * notification gateway.
 */
object NordicNotificationBridge {
    private const val TAG = "NordicNotifications"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun sendPosted(data: SbPushNotificationData) {
        // There is one coroutine per eligible device. UNDISPATCHED runs the gateway call on the
        // calling thread until its first suspension.
        eligibleDevices(data.macAddress).forEach { device ->
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                NordicWearableRuntime.notificationGateway.sendPosted(
                    device.macAddress,
                    data,
                )
            }
        }
    }

    @JvmStatic
    fun sendRemoved(statusBarNotificationId: Int) {
        // A null target selects every eligible device, because a removal carries only the status
        // bar id.
        eligibleDevices(targetAddress = null).forEach { device ->
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                NordicWearableRuntime.notificationGateway.sendRemoved(
                    device.macAddress,
                    statusBarNotificationId,
                )
            }
        }
    }

    fun replaceSnapshot(
        address: String,
        notifications: List<SbPushNotificationData>,
        onComplete: (Boolean) -> Unit,
    ) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            val success =
                try {
                    val result =
                        NordicWearableRuntime.notificationGateway.replaceSnapshot(
                            address,
                            notifications,
                        )
                    // Success needs both a Claimed result and a transport Success.
                    // InvalidIdentity, or a Claimed failure, yields false.
                    val succeeded =
                        result is NordicNotificationExecutionResult.Claimed &&
                            result.result is BleResult.Success
                    Log.d(
                        TAG,
                        "snapshot_reconcile address=$address count=${notifications.size} success=$succeeded",
                    )
                    succeeded
                } catch (exception: Exception) {
                    Log.e(TAG, "snapshot_reconcile_exception address=$address", exception)
                    false
                }
            // Exceptions from the callback are logged here and do not escape the coroutine.
            try {
                onComplete(success)
            } catch (exception: Exception) {
                Log.e(TAG, "snapshot_reconcile_callback_exception address=$address", exception)
            }
        }
    }

    private fun eligibleDevices(targetAddress: String?): List<CoreDevice> {
        // A null LiveData value gives an empty list, and only CoreDevice entries are kept.
        // Addresses are compared case-insensitively, so "aa:bb" matches "AA:BB". A blank target
        // matches every device.
        return (ConnectedDevicesLiveData.get().value.orEmpty()).filterIsInstance<CoreDevice>().filter { device ->
            val matchesTarget =
                targetAddress.isNullOrBlank() ||
                    device.macAddress.equals(targetAddress, ignoreCase = true)
            matchesTarget && device.shouldDeviceBeUsedForPushNotifications(true)
        }
    }
}
