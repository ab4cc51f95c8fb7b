/*
 * Keeps one event-collector coroutine per connected wearable, sends each metronome event to the
 * matching MainService handler, and runs two clock-sync exchanges with the devices.
 * syncNordicMetronomeEventCollectors is given the current device list. It compares that list with
 * the addresses seen on the previous call and clears all per-address sync state for devices that
 * left. It starts a retrying collector for each device without one, and replays metronome state
 * once a new device's collector reports ready. The state, readback and settings handlers change
 * the device object and then republish the connected-devices LiveData. Timestamp sync shares maps
 * keyed by the uppercased address: a start marker or sample 1 arms a 1500 ms timeout, samples
 * store clock differences, and completeNordicTimestampSync sends the smallest one.
 */
package com.fendebex.pulse.services

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.utils.CorrectedTimestamp
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.metronome.WearableMetronomeEvent
import com.fendebex.bluetooth.wearable.profile.DeviceChargerState
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbChargerState
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.ColorUtilities
import com.fendebex.pulse.bluetooth.nordic.NordicMetronomeCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal fun MainService.syncNordicMetronomeEventCollectors(
    devices: List<SbDevice>,
) {
    // newlyActiveAddresses is computed before the projection is updated, so only addresses missing
    // from the previous call count as new; retainAll plus addAll then leaves the projection equal
    // to the target set.
    val targetAddresses = devices.map { it.macAddress.uppercase(Locale.ROOT) }.toSet()
    val newlyActiveAddresses = targetAddresses - nordicMetronomeProjectedAddresses
    nordicMetronomeProjectedAddresses.retainAll(targetAddresses)
    nordicMetronomeProjectedAddresses.addAll(targetAddresses)

    (nordicMetronomeEventJobs.keys - targetAddresses).forEach { address ->
        val normalizedAddress = address.uppercase(Locale.ROOT)
        (getDevice(address) as? PulseDevice)?.sync?.reset()
        // The collector map is keyed by uppercased addresses, so normalizedAddress equals address
        // here. Clearing every map and set lets a device that reconnects later start both sync
        // exchanges from scratch.
        nordicMetronomeEventJobs.remove(address)?.cancel()
        nordicTimestampDiffs.remove(normalizedAddress)
        nordicTimestampSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
        nordicTimestampSyncPendingAddresses.remove(normalizedAddress)
        nordicTimestampSyncRequestAddresses.remove(normalizedAddress)
        (getDevice(address) as? CoreDevice)?.isTimestampSyncSeriesInProgress = false
        nordicClassicSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
        nordicClassicSyncPendingAddresses.remove(normalizedAddress)
        nordicClassicSyncInProgressAddresses.remove(normalizedAddress)
    }

    devices.forEach { device ->
        val address = device.macAddress
        val key = address.uppercase(Locale.ROOT)
        // A collector job that has finished or been cancelled is replaced. A live one is kept, so
        // repeated calls with the same list launch nothing.
        if (nordicMetronomeEventJobs[key]?.isActive == true) return@forEach
        // The last lambda given to collectEvents completes this deferred. The admission wait below
        // depends on it and nothing else.
        val collectorReady = CompletableDeferred<Unit>()
        val job = lifecycleScope.launch {
            Log.d("NordicMetronome", "collector_attached address=$address")
            // collectEvents is called again each time it returns, with a 250 ms pause between
            // attempts, until the job is cancelled.
            while (isActive) {
                NordicWearableRuntime.metronomeGateway.collectEvents(
                    address,
                    { event -> handleNordicMetronomeEvent(address, event) },
                    { collectorReady.complete(Unit) },
                )
                if (isActive) delay(EVENT_COLLECTOR_RETRY_DELAY_MILLIS)
            }
        }
        nordicMetronomeEventJobs[key] = job
        // State is replayed only for addresses that were new in this call. A collector restarted
        // for an address already in the projection gets no replay.
        if (key in newlyActiveAddresses) {
            lifecycleScope.launch {
                if (!awaitNordicMetronomeCollectorAdmission(key, collectorReady)) {
                    Log.w("NordicMetronome", "collector_not_ready address=${debugAddress(address)}")
                } else {
                    replayNordicMetronomeStateToDevice(address)
                }
            }
        }
    }

    val pulseDevices = devices.filterIsInstance<PulseDevice>()
    val shouldEnableMultilink = devices.size > 1
    // Multilink awareness is only sent when the flag flips. For example, going from one device to
    // two sets it true and sends the command to each PulseDevice; other device types get no
    // command.
    if (shouldEnableMultilink != nordicPulseMultilinkEnabled) {
        nordicPulseMultilinkEnabled = shouldEnableMultilink
        pulseDevices.forEach { device ->
            lifecycleScope.launch {
                val result = NordicWearableRuntime.metronomeGateway.setMultilinkAwareness(
                    device.macAddress,
                    shouldEnableMultilink,
                ) { }
                logNordicMetronomeRoute("pulse_multilink", device.macAddress, result)
            }
        }
    }
}

/**
 * Waits in rounds of up to 1000 ms for the collector to signal readiness, with a 250 ms pause
 * between rounds. Each round adds 1250 ms to waitedMillis. After eight timed-out rounds the total
 * reaches 10000 and the loop ends with false. It also returns false as soon as the collector job
 * is missing or inactive. waitedMillis counts budgeted time, not measured elapsed time.
 */
private suspend fun MainService.awaitNordicMetronomeCollectorAdmission(
    key: String,
    collectorReady: CompletableDeferred<Unit>,
): Boolean {
    var waitedMillis = 0L
    while (currentCoroutineContext().isActive && waitedMillis < EVENT_COLLECTOR_READY_MAX_WAIT_MILLIS) {
        if (withTimeoutOrNull(EVENT_COLLECTOR_READY_TIMEOUT_MILLIS) { collectorReady.await() } != null) {
            return true
        }
        waitedMillis += EVENT_COLLECTOR_READY_TIMEOUT_MILLIS
        if (nordicMetronomeEventJobs[key]?.isActive != true) return false
        Log.d("NordicMetronome", "collector_waiting address=${debugAddress(key)}")
        if (waitedMillis >= EVENT_COLLECTOR_READY_MAX_WAIT_MILLIS) return false
        delay(EVENT_COLLECTOR_RETRY_DELAY_MILLIS)
        waitedMillis += EVENT_COLLECTOR_RETRY_DELAY_MILLIS
    }
    return false
}

internal fun MainService.handleNordicMetronomeEvent(
    address: String,
    event: WearableMetronomeEvent,
) {
    Log.d(
        "NordicMetronome",
        "device_event address=$address type=${event::class.simpleName} " +
            "isPlaying=${if (event is WearableMetronomeEvent.PlayPause) event.isPlaying else "n/a"} " +
            "connectionGeneration=${event.connectionGeneration} serviceGeneration=${event.serviceGeneration}",
    )
    // Every event is logged before dispatch. Raw events are dropped without further handling.
    when (event) {
        is WearableMetronomeEvent.PlayPause -> onPlayPausePackageReceived(address, event.isPlaying)
        is WearableMetronomeEvent.DisconnectRequested -> onDisconnectPackageReceived(address)
        is WearableMetronomeEvent.ChargingStateChanged -> handleNordicChargingState(address, event.state)
        is WearableMetronomeEvent.BatteryLevelChanged -> handleNordicBatteryLevel(address, event.percentage)
        is WearableMetronomeEvent.PulseReadback -> handleNordicPulseReadback(address, event.payload)
        is WearableMetronomeEvent.SystemOperation -> when (event.operation) {
            SbSystemOperations.SB_PLAY_RING_TONE -> onPlayRingToneCommand(address)
            // A voluntary-disconnection system operation is handled the same way as
            // DisconnectRequested.
            SbSystemOperations.SB_SYSTEM_OPERATION_VOLUNTARY_DISCONNECTION -> onDisconnectPackageReceived(address)
            else -> Log.d(
                "NordicMetronome",
                "system_operation_ignored address=$address operation=${event.operation}",
            )
        }
        is WearableMetronomeEvent.Tap -> onTapPackageReceived(address)
        is WearableMetronomeEvent.Bpm -> onBpmPackageReceived(address, event.payload)
        is WearableMetronomeEvent.Wheel -> handleWheelFromDevice(address, event.direction)
        is WearableMetronomeEvent.SongSwitch -> {
            val device = getDevice(address)
            // The switch is suppressed only when both the interaction lock and the setlist lock
            // are set. An unknown address still broadcasts the change.
            if (device != null && device.isInteractionLockActive && device.isSwitchingSongsInSetlistLocked) {
                return
            }
            broadcastSongSwitchChange(event.direction)
        }
        is WearableMetronomeEvent.SongIndexRequested -> handleSetlistControlCommand(event.songIndex)
        is WearableMetronomeEvent.Configuration -> try {
            onMetronomeConfigurationPackageReceived(
                address,
                GattCoreFramer.parseMetronomeConfigurationPackage(event.payload),
            )
        } catch (throwable: RuntimeException) {
            // A payload that fails to parse is logged and skipped, so one bad packet does not stop
            // the collector.
            Log.w("NordicMetronome", "Ignoring invalid Core configuration event: ${throwable.message}")
        }
        is WearableMetronomeEvent.Settings -> handleNordicMetronomeSettings(address, event.payload)
        is WearableMetronomeEvent.TimestampSync -> handleNordicTimestampSync(address, event.payload)
        is WearableMetronomeEvent.ClassicSyncRoundTrip -> handleNordicClassicSyncRoundTrip(address, event.payload)
        is WearableMetronomeEvent.Raw -> Unit
    }
}

private fun MainService.handleNordicChargingState(
    address: String,
    state: DeviceChargerState,
) {
    val device = getDevice(address) ?: return
    // CHARGING and FULLY_CHARGED both count as charging. The projection is republished only when
    // either field actually changes.
    val charging = state != DeviceChargerState.UNPLUGGED
    val chargerState = when (state) {
        DeviceChargerState.UNPLUGGED -> SbChargerState.unplugged
        DeviceChargerState.CHARGING -> SbChargerState.charging
        DeviceChargerState.FULLY_CHARGED -> SbChargerState.fullyCharged
    }
    if (device.isCharging != charging || device.chargerState != chargerState) {
        device.isCharging = charging
        device.chargerState = chargerState
        publishNordicDeviceProjection()
    }
}

private fun MainService.handleNordicBatteryLevel(
    address: String,
    percentage: Int,
) {
    val device = getDevice(address) ?: return
    val previous = device.batteryPercentage
    when (device) {
        is PulseDevice -> device.updateBatteryPercentageWithRawValue(percentage)
        else -> device.batteryPercentage = percentage
    }
    // PulseDevice stores its value through updateBatteryPercentageWithRawValue. The change check
    // therefore compares the stored value, not the raw percentage.
    if (device.batteryPercentage != previous) publishNordicDeviceProjection()
}

private fun MainService.handleNordicPulseReadback(
    address: String,
    payload: ByteArray,
) {
    val device = getDevice(address) as? PulseDevice ?: return
    if (payload.size < 4) return
    // Byte 3 is read unsigned and selects which setting the readback carries. Each branch checks
    // its own minimum length. A short payload or an unknown selector returns without republishing.
    when (payload[3].toInt() and 0xFF) {
        111 -> {
            if (payload.size < 5) return
            // Selector 111 carries the modality index in byte 4.
            device.metronomeModality = SbDeviceModality.getValueAt(payload[4].toInt() and 0xFF)
        }
        7 -> {
            if (payload.size < 7) return
            // Selector 7 carries three haptic effect ids in bytes 4–6. They are stored on the
            // device and persisted.
            val haptics = intArrayOf(
                payload[4].toInt() and 0xFF,
                payload[5].toInt() and 0xFF,
                payload[6].toInt() and 0xFF,
            )
            device.hapticEffectAccent1 = haptics[0]
            device.hapticEffectAccent2 = haptics[1]
            device.hapticEffectAccent3 = haptics[2]
            ParseSbDeviceUtilities.saveSbdHapticEffects(address, haptics, SbDeviceType.PULSE_DEVICE)
        }
        8 -> {
            if (payload.size < 9) return
            val color = ColorUtilities.getRgbwFromManufacturerData(
                payload.copyOfRange(5, 9),
            ) ?: return
            // Selector 8 maps byte 4 values 3, 4 and 5 to accents 0, 1 and 2. For example, byte 4
            // = 4 writes colorAccent2 from bytes 5–8. Any other value, or an unreadable color,
            // returns before anything is saved.
            val accentIndex = when (payload[4].toInt() and 0xFF) {
                3 -> 0
                4 -> 1
                5 -> 2
                else -> return
            }
            when (accentIndex) {
                0 -> device.colorAccent1 = color
                1 -> device.colorAccent2 = color
                2 -> device.colorAccent3 = color
            }
            ParseSbDeviceUtilities.saveSbDAccentColor(
                address,
                accentIndex,
                color,
                SbDeviceType.PULSE_DEVICE,
            )
            // On hardware revision two or higher, a color flagged as legacy is written back to the
            // device, passing the current isPlaying.
            if (
                device.hardwareRevision.isRevisionTwoOrHigher &&
                ColorUtilities.isLegacyColorForHwTwoOrThree(color)
            ) {
                lifecycleScope.launch {
                    NordicWearableRuntime.metronomeGateway.setAccentColor(
                        address,
                        accentIndex,
                        color,
                        isPlaying,
                    ) { }
                }
            }
        }
        25 -> {
            if (payload.size < 5) return
            // The flag is false only when byte 4 is 0xFF and true for every other value.
            device.interactionLightsOffSettings =
                (payload[4].toInt() and 0xFF) != 0xFF
            ParseSbDeviceUtilities.savePulseInteractionLights(
                address,
                device.interactionLightsOffSettings,
            )
        }
        else -> return
    }
    publishNordicDeviceProjection()
}

private fun MainService.publishNordicDeviceProjection() {
    // Reassigning a fresh copy of the list gives observers a new list instance even though the
    // device objects inside are unchanged.
    ConnectedDevicesLiveData.get().value = ConnectedDevicesLiveData.get().value
        .orEmpty()
        .toList()
    onDevicesUpdate()
}

private fun MainService.handleNordicClassicSyncRoundTrip(
    address: String,
    payload: ByteArray,
) {
    val normalizedAddress = address.uppercase(Locale.ROOT)
    // Round trips are ignored unless a classic sync is in progress for this address. Every exit
    // path below calls finishNordicClassicSync so that state is released.
    if (normalizedAddress !in nordicClassicSyncInProgressAddresses) return
    val device = getDevice(address) as? PulseDevice
    if (device == null) {
        finishNordicClassicSync(address)
        return
    }
    if (payload.size < 7) {
        finishNordicClassicSync(address)
        return
    }
    val sentAt = device.sync.timeOfSendMs
    if (sentAt <= 0L) {
        finishNordicClassicSync(address)
        return
    }

    val processingDelay = 2f
    // One-way latency is half the round trip after a fixed 2 ms processing allowance. For example,
    // a reply 102 ms after timeOfSendMs gives (102 − 2) / 2 = 50 ms.
    val latency = ((System.currentTimeMillis() - sentAt) - processingDelay) / 2f
    device.latency = latency
    // A round trip of 502 ms or more gives a latency of at least 250 ms. That sample is discarded
    // and the device's sync state is reset.
    if (latency >= 250f) {
        device.sync.reset()
        Log.w(
            "NordicMetronome",
            "classic_sync_rejected address=${address.takeLast(5)} reason=latency",
        )
        finishNordicClassicSync(address)
        return
    }

    val rhythm = getCurrentRhythm()
    // The corrected timestamp combines the payload with the measured latency and the current
    // rhythm's bpm and numerator.
    device.sync.correctedTimeStamp = CorrectedTimestamp(
        payload,
        latency,
        rhythm.bpm,
        rhythm.numerator,
    ).value
    val skew = device.sync.calculateSkew(nativeGetTimestamp(), address, null)
    // A skew is sent only when it is finite and non-zero. In that case the sync is finished after
    // the send returns, so it stays in progress while the command runs.
    if (skew.isFinite() && skew != 0f) {
        lifecycleScope.launch {
            val result = NordicWearableRuntime.metronomeGateway.sendClassicSyncSkew(
                address,
                skew,
            ) { }
            if (result is NordicMetronomeCommandExecutionResult.Claimed) {
                Log.d(
                    "NordicMetronome",
                    "classic_sync_skew address=${address.takeLast(5)} " +
                        "success=${result.result is BleResult.Success}",
                )
            }
            finishNordicClassicSync(address)
        }
    } else {
        finishNordicClassicSync(address)
    }
}

private fun MainService.handleNordicMetronomeSettings(
    address: String,
    payload: ByteArray,
) {
    val device = getDevice(address) as? CoreDevice ?: return
    try {
        val settings = GattCoreFramer.parseMetronomeSettingsPackage(payload)
        // sanitize runs before the fields are copied, so the device gets whatever values it
        // leaves. When it returns true, the settings are also written back to the device.
        val settingsWouldWrite = settings.sanitize()
        device.metronomeModality = settings.metronomeModality
        device.colorAccent1 = settings.colorAccent1
        device.colorAccent2 = settings.colorAccent2
        device.colorAccent3 = settings.colorAccent3
        device.hapticEffectAccent1 = settings.hapticEffectAccent1
        device.hapticEffectAccent2 = settings.hapticEffectAccent2
        device.hapticEffectAccent3 = settings.hapticEffectAccent3
        device.timestampSyncSeriesLength = settings.timestampSyncSeriesLength
        if (settingsWouldWrite) {
            lifecycleScope.launch {
                NordicWearableRuntime.metronomeGateway.sendSettings(
                    address,
                    settings,
                ) { }
            }
        }
        // Only the list copy is republished here; onDevicesUpdate is not called on this path.
        val connectedDevices = ConnectedDevicesLiveData.get()
        connectedDevices.value = connectedDevices.value
            .orEmpty()
            .toList()
    } catch (throwable: RuntimeException) {
        Log.w("NordicMetronome", "Ignoring invalid Core settings event: ${throwable.message}")
    }
}

private fun MainService.handleNordicTimestampSync(
    address: String,
    payload: ByteArray,
) {
    val device = getDevice(address) as? CoreDevice ?: return
    // A single byte equal to 1 marks the start of a series. It is accepted only if a sync was
    // requested. Otherwise the device's sync variables and any stored samples are discarded.
    if (payload.size == 1 && payload[0] == 1.toByte()) {
        val normalizedAddress = address.uppercase(Locale.ROOT)
        if (normalizedAddress !in nordicTimestampSyncRequestAddresses) {
            device.resetTimestampSyncVariables()
            nordicTimestampDiffs.remove(normalizedAddress)
            return
        }
        device.isTimestampSyncSeriesInProgress = true
        nordicTimestampSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
        nordicTimestampDiffs.remove(normalizedAddress)
        // The 1500 ms timeout completes the sync with whatever samples have arrived. It passes
        // cancelTimeoutJob = false so the completion does not cancel the coroutine running it.
        nordicTimestampSyncTimeoutJobs[normalizedAddress] = lifecycleScope.launch {
            delay(1500L)
            completeNordicTimestampSync(address, cancelTimeoutJob = false)
        }
        return
    }
    val sample = decodeNordicTimestampSyncPayload(payload) ?: return
    val timestamp = sample.timestamp
    val index = sample.index
    val normalizedAddress = address.uppercase(Locale.ROOT)
    // A sample counts only while a request is outstanding and its index lies in 1..seriesLength,
    // with the length treated as at least 1. For a length of 5, indexes 0 and 6 are dropped.
    if (
        normalizedAddress !in nordicTimestampSyncRequestAddresses ||
        index !in 1..device.timestampSyncSeriesLength.coerceAtLeast(1)
    ) {
        return
    }
    val samples = nordicTimestampDiffs.getOrPut(normalizedAddress) { mutableListOf() }
    // Index 1 restarts the series: earlier samples are cleared and the timeout is re-armed.
    if (index == 1) {
        device.isTimestampSyncSeriesInProgress = true
        samples.clear()
        nordicTimestampSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
        nordicTimestampSyncTimeoutJobs[normalizedAddress] = lifecycleScope.launch {
            delay(1500L)
            completeNordicTimestampSync(address, cancelTimeoutJob = false)
        }
    }
    // Each stored sample is local elapsed time minus the device timestamp. A zero timestamp is
    // skipped, but its index still counts toward completion.
    if (timestamp != 0L) {
        samples += SystemClock.elapsedRealtime() - timestamp
    }
    // The last index completes the sync at once, which also cancels the pending timeout.
    if (index == device.timestampSyncSeriesLength.coerceAtLeast(1)) completeNordicTimestampSync(address)
}

internal fun MainService.completeNordicTimestampSync(
    address: String,
    cancelTimeoutJob: Boolean = true,
) {
    val normalizedAddress = address.uppercase(Locale.ROOT)
    val device = getDevice(address) as? CoreDevice ?: return
    // Completion runs at most once per request, because the request address is removed below.
    if (normalizedAddress !in nordicTimestampSyncRequestAddresses) return
    if (cancelTimeoutJob) {
        nordicTimestampSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
    } else {
        nordicTimestampSyncTimeoutJobs.remove(normalizedAddress)
    }
    // The smallest difference is used, since it has the least transit delay. For example, samples
    // [12, 9, 15] give 9. With no samples the value is -1.
    val finalBpmDiff = nordicTimestampDiffs
        .remove(normalizedAddress)
        .orEmpty()
        .minOrNull() ?: -1L
    nordicTimestampSyncRequestAddresses.remove(normalizedAddress)
    device.isTimestampSyncSeriesInProgress = false

    if (finalBpmDiff == -1L) {
        // With no samples, a queued follow-up request starts a new sync; otherwise nothing is
        // sent.
        if (nordicTimestampSyncPendingAddresses.remove(normalizedAddress)) {
            lifecycleScope.launch { requestNordicTimestampSync(address) }
            return
        }
    } else {
        val beatTime = nativeGetBeatTime().toFloat()
        // The reference timestamp is current elapsed time minus the chosen difference, truncated
        // to Int.
        val timestamp = (SystemClock.elapsedRealtime() - finalBpmDiff).toInt()
        lifecycleScope.launch {
            sendSyncBeatTimeToDeviceNow(address, beatTime, timestamp)
            // A queued follow-up sync starts only after the beat time has been sent.
            if (nordicTimestampSyncPendingAddresses.remove(normalizedAddress)) {
                requestNordicTimestampSync(address)
            }
        }
        return
    }
}

/**
 * Length of one readiness wait round in the admission loop.
 */
private const val EVENT_COLLECTOR_READY_TIMEOUT_MILLIS = 1_000L
/**
 * Budget for the admission loop, counted as rounds plus pauses.
 */
private const val EVENT_COLLECTOR_READY_MAX_WAIT_MILLIS = 10_000L
/**
 * Pause used both between collector restarts and between admission rounds.
 */
private const val EVENT_COLLECTOR_RETRY_DELAY_MILLIS = 250L
