/*
 * Keeps one long-running event collector per device address for notifications and another for
 * media control, starting and stopping them as the device list changes.
 * syncNordicNotificationsMediaCollectors builds upper-cased address sets from the eligible devices
 * and passes each set to syncNordicCollectorSet. That helper cancels the jobs for addresses that
 * were dropped and starts jobs that are missing or finished. Each collector loops over its
 * gateway's collectEvents and routes events to a handler: call responses become a local broadcast,
 * and media commands go to handleMediaControlCommand. The job maps and projected-address sets
 * belong to MainService and persist between syncs.
 */
package com.fendebex.pulse.services

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.wearable.media.WearableMediaControlEvent
import com.fendebex.bluetooth.wearable.notifications.WearableNotificationEvent
import com.fendebex.commons.util.ContextUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Pause before collection is retried, so a collectEvents call that returns at once does not spin
 * the loop.
 */
private const val COLLECTOR_RETRY_DELAY_MILLIS = 250L

fun MainService.syncNordicNotificationsMediaCollectors(devices: List<SbDevice>) {
    // With the policy off, every collector is cancelled and all maps and sets are emptied, so a
    // later enabled sync treats every device as new.
    if (!NordicServiceConnectivityPolicy.isEnabled) {
        nordicNotificationEventJobs.values.forEach(Job::cancel)
        nordicMediaEventJobs.values.forEach(Job::cancel)
        nordicNotificationEventJobs.clear()
        nordicMediaEventJobs.clear()
        nordicNotificationProjectedAddresses.clear()
        nordicMediaProjectedAddresses.clear()
        return
    }

    // Only CoreDevice instances take part, and the authorization update runs on each of them
    // before any filtering.
    val coreDevices = devices.filterIsInstance<CoreDevice>()
    coreDevices.forEach { it.updateAuthorizationForPushNotificationIfNeeded(applicationContext) }
    val notificationDevices = coreDevices.filter { it.shouldDeviceBeUsedForPushNotifications(true) }
    val mediaDevices = coreDevices.filter(CoreDevice::shouldDeviceBeUsedForMediaControl)
    // Upper-casing with Locale.ROOT makes "aa:bb" and "AA:BB" the same key whatever the device
    // locale.
    val notificationAddresses =
        notificationDevices.map { it.macAddress.uppercase(Locale.ROOT) }.toSet()
    val mediaAddresses = mediaDevices.map { it.macAddress.uppercase(Locale.ROOT) }.toSet()
    // Addresses that were not projected before this sync
    val newNotificationAddresses = notificationAddresses - nordicNotificationProjectedAddresses
    val newMediaAddresses = mediaAddresses - nordicMediaProjectedAddresses

    syncNordicCollectorSet(
        jobs = nordicNotificationEventJobs,
        projected = nordicNotificationProjectedAddresses,
        wanted = notificationAddresses,
    ) { address ->
        lifecycleScope.launch {
            // collectEvents is called again whenever it returns while the job is still active, and
            // cancelling the job ends the loop.
            while (isActive) {
                NordicWearableRuntime.notificationGateway.collectEvents(address) { event ->
                    handleNordicNotificationEvent(address, event)
                }
                // Skips the retry pause once the job has been cancelled.
                if (isActive) {
                    delay(COLLECTOR_RETRY_DELAY_MILLIS)
                }
            }
        }
    }
    syncNordicCollectorSet(
        jobs = nordicMediaEventJobs,
        projected = nordicMediaProjectedAddresses,
        wanted = mediaAddresses,
    ) { address ->
        lifecycleScope.launch {
            while (isActive) {
                NordicWearableRuntime.mediaControlGateway.collectEvents(address) { event ->
                    handleNordicMediaEvent(address, event)
                }
                if (isActive) {
                    delay(COLLECTOR_RETRY_DELAY_MILLIS)
                }
            }
        }
    }

    // A refresh goes out only for newly projected addresses. Media gets a single refresh however
    // many devices are new, and none if the listener is null.
    newNotificationAddresses.forEach(this::broadcastIntendedNotificationRefresh)
    if (newMediaAddresses.isNotEmpty()) {
        nordicMediaSessionListener?.refreshForNewDevice()
    }
}

private fun MainService.handleNordicNotificationEvent(
    address: String,
    event: WearableNotificationEvent,
) {
    when (event) {
        is WearableNotificationEvent.IncomingCallResponse -> {
            Log.d(
                "NordicNotifications",
                "device_event address=$address type=incoming_call_response " +
                        "connectionGeneration=${event.connectionGeneration} " +
                        "serviceGeneration=${event.serviceGeneration}",
            )
            // The action, the notificationUid under the key groupId, and the command
            // "callResponse" are broadcast locally on the notification-listener action.
            val contextBundle = Bundle().apply {
                putShort("action", event.action)
                putLong("groupId", event.notificationUid)
                putString("command", "callResponse")
            }
            ContextUtils.createIntentAndBroadcastLocally(
                applicationContext,
                "com.fendebex.pulse.NOTIFICATION_LISTENER_SERVICE",
                contextBundle,
                null,
            )
        }
    }
}

private fun MainService.handleNordicMediaEvent(
    address: String,
    event: WearableMediaControlEvent,
) {
    when (event) {
        is WearableMediaControlEvent.Command -> {
            Log.d(
                "NordicMediaControl",
                "device_event address=$address command=${event.command} " +
                        "connectionGeneration=${event.connectionGeneration} " +
                        "serviceGeneration=${event.serviceGeneration}",
            )
            handleMediaControlCommand(event.command)
        }
    }
}

private fun MainService.syncNordicCollectorSet(
    jobs: MutableMap<String, Job>,
    projected: MutableSet<String>,
    wanted: Set<String>,
    start: (String) -> Job,
) {
    (jobs.keys - wanted).toList().forEach { address -> jobs.remove(address)?.cancel() }
    projected.retainAll(wanted)
    // After these two steps, projected holds exactly the wanted addresses.
    projected += wanted
    wanted.forEach { address ->
        if (jobs[address]?.isActive != true) {
            jobs[address] = start(address)
        }
    }
}
