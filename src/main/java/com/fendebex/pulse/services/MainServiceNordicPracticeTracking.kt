/*
 * Bridges Nordic wearable traffic into the service's practice-tracking handlers. Ready handoffs
 * are matched against the initial-sync outbox and then drive a one-off sync: a metronome reset
 * after first-use unlock, plus instruments, streak and an active-session request per requested
 * target. A second path keeps one event-collector job per eligible Core device, keyed by
 * uppercased MAC address in nordicPracticeTrackingEventJobs, and cancels jobs whose devices
 * disappear or when the connectivity policy is off. Collected events are dispatched by command
 * code, and payload commands decode a protobuf message before reaching their handler.
 */
package com.fendebex.pulse.services

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest
import com.fendebex.bluetooth.wearable.WearableInitialSyncTarget
import com.fendebex.bluetooth.wearable.practice.WearablePracticeTrackingEvent
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.pulse.bluetooth.nordic.NordicInitialSyncKey
import com.fendebex.pulse.bluetooth.nordic.NordicInitialSyncOutbox
import com.fendebex.pulse.bluetooth.nordic.NordicReadyHandoffEvents
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import kotlinx.coroutines.launch

/**
 * Collects for as long as lifecycleScope lives, so a single call is enough for the service's
 * lifetime.
 */
internal fun MainService.observeNordicInitialSyncHandoffs() {
    lifecycleScope.launch {
        NordicReadyHandoffEvents.events.collect { handoff ->
            val key = runCatching { NordicInitialSyncKey.from(handoff.request) }.getOrNull()
                ?: return@collect
            // A handoff is dropped when NordicInitialSyncKey.from throws (runCatching maps that to
            // null) or when the outbox returns null for the key, so only handoffs the outbox has
            // an entry for reach the sync.
            NordicInitialSyncOutbox.consume(key) ?: return@collect
            handleNordicInitialSync(handoff.device, handoff.request)
        }
    }
}

private fun MainService.handleNordicInitialSync(
    device: SbDevice,
    request: WearableInitialSyncRequest,
) {
    // Devices that are not CoreDevice get no initial sync at all.
    val coreDevice = device as? CoreDevice ?: return

    // After a first-use unlock the device is reset to the default metronome settings,
    // which are stored locally and pushed to the device.
    if (request.didPerformFirstUseUnlock) {
        val defaultSettings = SbMetronomeSettings()
        coreDevice.metronomeModality = defaultSettings.metronomeModality
        coreDevice.colorAccent1 = defaultSettings.colorAccent1
        coreDevice.colorAccent2 = defaultSettings.colorAccent2
        coreDevice.colorAccent3 = defaultSettings.colorAccent3
        coreDevice.hapticEffectAccent1 = defaultSettings.hapticEffectAccent1
        coreDevice.hapticEffectAccent2 = defaultSettings.hapticEffectAccent2
        coreDevice.hapticEffectAccent3 = defaultSettings.hapticEffectAccent3
        // The local save and onDevicesUpdate run synchronously, before the coroutine below, so the
        // stored defaults stand even if sending them to the device fails.
        ParseSbDeviceUtilities.saveDeviceLocally(coreDevice)
        onDevicesUpdate()

        // The settings are sent before the advertisement color within one coroutine. Both
        // legacyFallback lambdas are empty, and the results are only logged, never retried.
        lifecycleScope.launch {
            val address = coreDevice.macAddress
            val settingsResult = NordicWearableRuntime.metronomeGateway.sendSettings(
                address = address,
                settings = defaultSettings,
                legacyFallback = {},
            )
            logNordicMetronomeRoute(
                operation = "first_use_metronome_defaults",
                address = address,
                route = settingsResult,
            )
            val advertisementResult =
                NordicWearableRuntime.metronomeGateway.sendAdvertisementColor(
                    address = address,
                    color = defaultSettings.colorAccent1,
                    legacyFallback = {},
                )
            logNordicMetronomeRoute(
                operation = "first_use_advertisement_color",
                address = address,
                route = advertisementResult,
            )
        }
    }

    // This check comes after the first-use reset, so a device not used for practice tracking still
    // gets its metronome defaults.
    if (!coreDevice.shouldDeviceBeUsedForPracticeTracking()) {
        return
    }

    val applicationContext = application.applicationContext
    // Targets are checked independently. A request naming both INSTRUMENTS and PRACTICE_SESSIONS
    // sends the instruments first, then the streak and the active-session request.
    if (request.targets.contains(WearableInitialSyncTarget.INSTRUMENTS)) {
        TrackingManager.prepareNSendInstruments(
            context = applicationContext,
            isDataChanged = false,
            targetAddress = coreDevice.macAddress,
        )
    }
    if (request.targets.contains(WearableInitialSyncTarget.PRACTICE_SESSIONS)) {
        TrackingManager.fetchAndSendStreakToCore(
            context = applicationContext,
            targetAddress = coreDevice.macAddress,
        )
        if (coreDevice.shouldDeviceBeUsedForPracticeTracking()) {
            // Launched so the suspending gateway call does not block this non-suspending handler.
            lifecycleScope.launch {
                NordicWearableRuntime.practiceTrackingGateway.requestActiveSession(
                    coreDevice.macAddress,
                )
            }
        }
    }
}

internal fun MainService.syncNordicPracticeTrackingEventCollectors(
    devices: List<SbDevice>,
) {
    // With the policy off, every collector is cancelled and both tracking collections are emptied,
    // so enabling the policy later starts from scratch.
    if (!NordicServiceConnectivityPolicy.isEnabled) {
        nordicPracticeTrackingEventJobs.values.forEach { it.cancel() }
        nordicPracticeTrackingEventJobs.clear()
        nordicPracticeTrackingProjectedAddresses.clear()
        return
    }

    // Uppercasing makes "aa:bb" and "AA:BB" the same key for the set and the job map.
    val markedNordicAddresses = devices
        .map { it.macAddress.uppercase() }
        .toSet()
    // The retainAll and += pair leaves the set equal to the current addresses. For example, {A, B}
    // with devices {B, C} becomes {B, C}. It holds every listed device, not only Core devices used
    // for tracking.
    nordicPracticeTrackingProjectedAddresses.retainAll(markedNordicAddresses)
    nordicPracticeTrackingProjectedAddresses += markedNordicAddresses

    // A job is cancelled only when its address leaves the list. A device still listed but no
    // longer eligible for tracking keeps its collector.
    val staleAddresses = nordicPracticeTrackingEventJobs.keys.filterNot { it in markedNordicAddresses }
    staleAddresses.forEach { address ->
        nordicPracticeTrackingEventJobs.remove(address)?.cancel()
    }

    devices
        .filterIsInstance<CoreDevice>()
        .filter(CoreDevice::shouldDeviceBeUsedForPracticeTracking)
        .forEach { device ->
            val address = device.macAddress.uppercase()
            // The isActive != true test treats a missing job and a finished or cancelled one
            // alike, so a collector that ended is restarted on the next sync.
            val shouldStartJob = nordicPracticeTrackingEventJobs[address]?.isActive != true
            if (shouldStartJob) {
                nordicPracticeTrackingEventJobs[address] = lifecycleScope.launch {
                    NordicWearableRuntime.practiceTrackingGateway.collectEvents(
                        address = device.macAddress,
                    ) { event ->
                        try {
                            // The device's macAddress is passed in its original case, not the
                            // uppercased key. Catching here stops one failing handler from ending
                            // the whole collection.
                            handleNordicPracticeTrackingEvent(device.macAddress, event)
                        } catch (error: Exception) {
                            Log.w(
                                "NordicPracticeTracking",
                                "Ignoring Core practice event: ${error.message}",
                            )
                        }
                    }
                }
            }
        }
}

private fun MainService.handleNordicPracticeTrackingEvent(
    address: String,
    event: WearablePracticeTrackingEvent,
) {
    // Command codes not listed fall through without action, and Raw events are ignored.
    when (event) {
        is WearablePracticeTrackingEvent.Command -> when (event.command) {
            PracticeTrackingCommand.NO_ACTIVE_SESSION.command ->
                handlePTReceivedNoActiveSession(address)

            PracticeTrackingCommand.RECEIVE_PAUSE_EVENT.command ->
                handlePTReceivedPauseSession()

            PracticeTrackingCommand.RECEIVE_CONTINUE_EVENT.command ->
                handlePTReceivedContinueSession()

            PracticeTrackingCommand.RECEIVE_DELETE_SESSION.command ->
                handlePTReceivedDeleteSession()
        }

        is WearablePracticeTrackingEvent.Payload ->
            handleNordicPracticePayload(address, event)

        is WearablePracticeTrackingEvent.Raw -> Unit
    }
}

private fun MainService.handleNordicPracticePayload(
    address: String,
    event: WearablePracticeTrackingEvent.Payload,
) {
    try {
        // Malformed payloads make decode throw, and the catch below logs and drops them. Unlisted
        // commands are ignored.
        when (event.command) {
            PracticeTrackingCommand.SYNC_SESSIONS.command ->
                handlePTSyncSessionReceived(address, ProtoPractice.ADAPTER.decode(event.payload))

            PracticeTrackingCommand.RECEIVE_ACTIVE_SESSION_FROM_REQUEST.command ->
                handlePTReceivedActiveSessionFromRequest(
                    address,
                    ProtoPractice.Session.ADAPTER.decode(event.payload),
                )

            // Unlike the request variant, this handler receives no device address.
            PracticeTrackingCommand.RECEIVE_ACTIVE_SESSION_NO_REQUEST.command ->
                handlePTReceivedActiveSessionNoRequest(
                    ProtoPractice.Session.ADAPTER.decode(event.payload),
                )

            PracticeTrackingCommand.RECEIVE_END_SESSION.command ->
                handlePTReceivedEndSession(ProtoPractice.Session.ADAPTER.decode(event.payload))

            PracticeTrackingCommand.RECEIVE_EDIT_SESSION.command ->
                handlePTReceivedEditSession(ProtoPractice.Session.ADAPTER.decode(event.payload))
        }
    } catch (error: Exception) {
        Log.w(
            "NordicPracticeTracking",
            "Ignoring invalid Core practice payload: ${error.message}",
        )
    }
}
