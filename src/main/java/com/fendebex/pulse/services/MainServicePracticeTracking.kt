/*
 * Extension functions on MainService that hand practice-tracking events from a wearable to
 * TrackingManager and push sync data to a device. Most handlers pass events on only while App
 * reports a current activity, so an event that arrives with no activity is dropped. Several also
 * start coroutines on the service's lifecycleScope to call practiceTrackingGateway, for example to
 * acknowledge a synced session or ask for the cached one. Both sync functions finish the same way:
 * they stamp lastSyncedAt, save the device locally, then call onDevicesUpdate.
 */
package com.fendebex.pulse.services

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import kotlinx.coroutines.launch
import java.util.Date

internal fun MainService.handlePTSyncSessionReceived(macAddress: String?, protoSession: ProtoPractice) {
    val app = application as? App
    // Unlike the other handlers, this one falls back to applicationContext, so synced sessions are
    // stored even with no activity; the !! throws only if both are null.
    val context = app?.currentActivity ?: applicationContext
    // The sessions are handed over before the acknowledgement is launched; the ack runs
    // asynchronously and is skipped entirely when macAddress is null.
    TrackingManager.practiceTrackingReceivedSyncSessions(context!!, protoSession)
    macAddress?.let { address ->
        lifecycleScope.launch {
            // Write (Ack) the synced session to the Pulse
            NordicWearableRuntime.practiceTrackingGateway.acknowledgeSessionSync(address)
        }
    }
}

internal fun MainService.handlePTReceivedActiveSessionFromRequest(macAddress: String?, session: ProtoPractice.Session) {
    val context = (application as? App)?.currentActivity
    if (context != null) {
        // A requested active session goes through the same TrackingManager path as an unrequested
        // one.
        TrackingManager.practiceTrackingSessionReceivedNoRequest(context, session)
    }

    macAddress?.let {
        lifecycleScope.launch {
            // After the active session, the cached session is requested from the same device.
            NordicWearableRuntime.practiceTrackingGateway.requestCachedSession(it)
        }
    }
}

internal fun MainService.handlePTReceivedActiveSessionNoRequest(session: ProtoPractice.Session) {
    val context = (application as? App)?.currentActivity
    if (context != null) {
        TrackingManager.practiceTrackingSessionReceivedNoRequest(context, session)
    }
}

internal fun MainService.handlePTReceivedEndSession(session: ProtoPractice.Session) {
    val context = (application as? App)?.currentActivity
    if (context != null) {
        TrackingManager.practiceTrackingReceivedEndSession(context, session)
    }
}

internal fun MainService.handlePTReceivedNoActiveSession(macAddress: String?) {
    val app = application as? App
    val context = app?.currentActivity
    if (context != null) {
        TrackingManager.practiceTrackingReceivedNoActiveSession(context)
    }

    // Even with no active session, the cached session is still requested from the device.
    macAddress?.let {
        lifecycleScope.launch {
            NordicWearableRuntime.practiceTrackingGateway.requestCachedSession(it)
        }
    }
}

internal fun MainService.handlePTReceivedPauseSession() {
    val context = (application as? App)?.currentActivity
    if (context != null) {
        TrackingManager.practiceTrackingCommandReceived(
            PracticeTrackingCommand.RECEIVE_PAUSE_EVENT,
            context,
        )
    }
}

internal fun MainService.handlePTReceivedContinueSession() {
    val context = (application as? App)?.currentActivity
    if (context != null) {
        TrackingManager.practiceTrackingCommandReceived(
            PracticeTrackingCommand.RECEIVE_CONTINUE_EVENT,
            context,
        )
    }
}

internal fun MainService.handlePTReceivedDeleteSession() {
    val context = (application as? App)?.currentActivity
    if (context != null) {
        TrackingManager.practiceTrackingReceivedDeleteSession(context)
    }
}

internal fun MainService.handlePTReceivedEditSession(session: ProtoPractice.Session) {
    val context = (application as? App)?.currentActivity
    if (context != null) {
        TrackingManager.practiceTrackingReceivedEditSession(context, session)
    }
}

/**
 * Both parameters are unused apart from the last five address characters in the log line.
 */
internal fun MainService.handleReceivedStepCounterData(
    macAddress: String,
    stepRecords: List<GattCoreFramer.StepRecord>,
) {
    // Keep the legacy callback as a no-op; late emissions are only logged.
    Log.d(
        "NordicStepCounter",
        "Ignoring late legacy step callback address=${macAddress.takeLast(5)}",
    )
}

internal fun MainService.syncDataToCore(device: SbDevice?, isManualSync: Boolean) {
    val context = applicationContext
    // The streak is sent for every call, including a null device, in which case a null address is
    // passed.
    TrackingManager.fetchAndSendStreakToCore(context, device?.macAddress)

    // Comparing with true treats null flags as false, so only an owned V2 CoreDevice gets
    // instruments, session requests and step sync.
    if (device is CoreDevice && device.isInUseByOwner == true && device.isV2 == true) {
        TrackingManager.prepareNSendInstruments(context, false, device.macAddress)

        lifecycleScope.launch {
            // A manual sync asks for the cached session; an automatic sync asks for the active
            // one.
            if (isManualSync) {
                NordicWearableRuntime.practiceTrackingGateway.requestCachedSession(device.macAddress)
            } else {
                NordicWearableRuntime.practiceTrackingGateway.requestActiveSession(device.macAddress)
            }
        }

        if (device.supportsStepCounter == true && device.isInUseByOwner == true) {
            requestNordicStepCounterSync(device.macAddress, device)
        }
    }

    // The timestamp and local save happen for any non-null device, whether or not the CoreDevice
    // branch ran.
    device?.lastSyncedAt = Date()
    device?.let {
        ParseSbDeviceUtilities.saveDeviceLocally(it)
        onDevicesUpdate()
    }
}

internal fun MainService.syncGoogleHealthDataToCore(device: SbDevice?) {
    // Unlike syncDataToCore, this path sends no streak, instruments or session requests, only the
    // step counter sync.
    if (device is CoreDevice) {
        val inUseByOwner = device.isInUseByOwner == true
        Log.d(
            "NordicStepCounter",
            "health_sync_candidate address=${device.macAddress.takeLast(5)} product=${device.productIdentifer} " +
                "isV2=${device.isV2} supports=${device.supportsStepCounter} owner=${device.isInUseByOwner}",
        )
        if (inUseByOwner && device.isV2 && device.supportsStepCounter) {
            requestNordicStepCounterSync(device.macAddress, device)
        }
    }
    device?.lastSyncedAt = Date()
    device?.let {
        ParseSbDeviceUtilities.saveDeviceLocally(it)
        onDevicesUpdate()
    }
}
