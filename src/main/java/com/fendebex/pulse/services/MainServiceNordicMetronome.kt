/*
 * Pushes metronome configuration, play state, mode, tap, setlist and beat-time commands to active
 * wearables through NordicWearableRuntime.metronomeGateway, and logs each outcome through
 * logNordicMetronomeRoute. Data snapshots are taken before a coroutine is launched, so the values
 * sent are the ones current at call time. After a configuration change that touches bit values 1
 * or 2, or after play starts, a phase sync follows: classic sync for a PulseDevice, timestamp sync
 * for a CoreDevice. Per-address sets and timeout jobs, keyed by the uppercased address, coalesce
 * overlapping sync requests. A request made while one is in flight is marked pending and is
 * re-issued when the matching finish function runs, which happens on failure, after a 1.5 s
 * timeout, or when another caller invokes it.
 */
package com.fendebex.pulse.services

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoSetlistInfo
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.InteractionLockAccess
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.pulse.bluetooth.nordic.NordicMetronomeCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sends one snapshot to every active address except exceptAddress, in parallel, with phase sync
 * turned off inside each send. Once every send has finished, it requests phase sync itself. For
 * example, with flags 0 and one Pulse and one Core connected, only the Core gets the
 * configuration, and no sync follows because flags and 3 is 0.
 */
internal fun MainService.sendMetronomeConfigurationToDevices(
    data: SbMetronomeData,
    configurationChangedFlags: Int,
    updateOnlyAlgorithm: Boolean = false,
    exceptAddress: String? = null,
) {
    val snapshot = data.snapshot()
    // With flags 0, only CoreDevice addresses are kept. With any non-zero flags, every address is
    // kept.
    val targetAddresses = metronomeAddresses(exceptAddress).filter { address ->
        configurationChangedFlags != 0 || getDevice(address) is CoreDevice
    }
    lifecycleScope.launch {
        // A tempo change combined with other changes drops any throttled BPM still
        // pending; a change without tempo flushes it before the configuration goes out.
        if ((configurationChangedFlags and 1) != 0 &&
            configurationChangedFlags != 1
        ) {
            // With flags 3 this cancel runs. With flags 1 alone neither branch runs and the
            // throttler is left alone. With flags 2 the flush below runs.
            wearableBpmThrottler.cancel()
        } else if ((configurationChangedFlags and 1) == 0) {
            wearableBpmThrottler.flush()
        }
        // coroutineScope returns only after every async send completes, so the sync loop below
        // sees every result paired with its address.
        val results = coroutineScope {
            targetAddresses.map { address ->
                async {
                    // Device capabilities are read when each send runs. An address with no device,
                    // or of another type, sends false flags and 0 latency.
                    address to sendMetronomeConfigurationAndSynchronize(
                        address = address,
                        data = snapshot,
                        configurationChangedFlags = configurationChangedFlags,
                        countInEnabled = isCountInEnabledFlag,
                        updateOnlyAlgorithm = updateOnlyAlgorithm,
                        supportsMetaFlags = (getDevice(address) as? CoreDevice)?.supportsMetaFlagsInMetronomeConfig ?: false,
                        isMidiClockInputSyncConnected = isMidiClockInputSyncConnected(),
                        supportsFloatingPointBpm = getDevice(address)?.supportsFloatingPointBPM ?: false,
                        pulseLatencyMs = (getDevice(address) as? PulseDevice)?.latency ?: 0.0f,
                        synchronizePhaseAfterConfiguration = false,
                    )
                }
            }.awaitAll()
        }
        // No phase sync unless bit value 1 or 2 is set in the flags.
        if ((configurationChangedFlags and 3) == 0) return@launch
        // Only sends that were Claimed and succeeded get a phase sync. Failures, LegacyExecuted
        // and InvalidIdentity results are skipped.
        results.forEach { (address, result) ->
            if (result is NordicMetronomeCommandExecutionResult.Claimed &&
                result.result is BleResult.Success
            ) {
                requestNordicPhaseSync(address)
            }
        }
    }
}

/**
 * Only PulseDevice addresses receive the mode. Each gets its own coroutine, so a slow or failing
 * device does not delay the others.
 */
internal fun MainService.sendMetronomeModeToDevices(mode: Int) {
    metronomeAddresses().forEach { address ->
        if (getDevice(address) !is PulseDevice) return@forEach
        lifecycleScope.launch {
            logNordicMetronomeRoute(
                operation = "mode_change",
                address = address,
                route = NordicWearableRuntime.metronomeGateway.setMode(address, mode) { },
            )
        }
    }
}

/**
 * Does nothing unless the address belongs to a PulseDevice.
 */
internal fun MainService.sendMetronomeModeToDevice(address: String, mode: Int) {
    if (getDevice(address) !is PulseDevice) return
    lifecycleScope.launch {
        logNordicMetronomeRoute(
            operation = "mode_change_single",
            address = address,
            route = NordicWearableRuntime.metronomeGateway.setMode(address, mode) { },
        )
    }
}

/**
 * Each Pulse request goes through requestNordicClassicSync, so an address already syncing is only
 * marked pending, not sent twice.
 */
internal fun MainService.sendNordicClassicSyncMessageToDevices(exceptAddress: String? = null) {
    metronomeAddresses(exceptAddress).forEach { address ->
        if (getDevice(address) !is PulseDevice) return@forEach
        lifecycleScope.launch {
            logNordicMetronomeRoute(
                operation = "classic_sync_request",
                address = address,
                route = requestNordicClassicSync(address),
            )
        }
    }
}

/**
 * Starts a classic sync unless one is already in progress for the address. In that case it marks
 * the address pending and returns a synthetic Claimed success without sending anything. On a
 * successful send, the in-progress mark stays until finishNordicClassicSync runs from the timeout
 * or another caller.
 */
private suspend fun MainService.requestNordicClassicSync(
    address: String,
): NordicMetronomeCommandExecutionResult<Unit> {
    // Uppercasing makes addresses that differ only in letter case share one sync state.
    val normalizedAddress = address.uppercase()
    // Set.add returns false when the address is already present, which is the in-progress test.
    if (!nordicClassicSyncInProgressAddresses.add(normalizedAddress)) {
        nordicClassicSyncPendingAddresses.add(normalizedAddress)
        Log.d("NordicMetronome", "classic_sync_coalesced address=${address.takeLast(5)}")
        return NordicMetronomeCommandExecutionResult.Claimed(BleResult.Success(Unit))
    }
    // The timer is armed before the command, so the in-progress mark is cleared after 1.5 s even
    // if no completion arrives.
    scheduleNordicClassicSyncTimeout(address)
    val result = NordicWearableRuntime.metronomeGateway.runExclusive(
        address,
        "nordic.metronome.classic_sync_request",
        {},
    ) { device ->
        (getDevice(address) as? PulseDevice)?.sync?.timeOfSendMs = System.currentTimeMillis()
        device.metronome.requestClassicSync()
    }
    // A failed send is finished at once, which also replays any request coalesced meanwhile.
    if (result is NordicMetronomeCommandExecutionResult.Claimed &&
        result.result is BleResult.Failure
    ) {
        finishNordicClassicSync(address)
    } else if (result is NordicMetronomeCommandExecutionResult.LegacyExecuted ||
        result is NordicMetronomeCommandExecutionResult.InvalidIdentity
    ) {
        // LegacyExecuted and InvalidIdentity results also end the sync at once, since no claimed
        // classic sync is running.
        finishNordicClassicSync(address)
    }
    return result
}

/**
 * Keeps the default synchronizePhaseAfterConfiguration of true, so the phase sync runs inside the
 * same exclusive block as the configuration.
 */
internal fun MainService.sendMetronomeConfigurationToDevice(
    address: String,
    data: SbMetronomeData,
    configurationChangedFlags: Int,
    updateOnlyAlgorithm: Boolean = false,
) {
    val snapshot = data.snapshot()
    lifecycleScope.launch {
        logNordicMetronomeRoute(
            operation = "configuration_single_and_sync",
            address = address,
            route = sendMetronomeConfigurationAndSynchronize(
                address = address,
                data = snapshot,
                configurationChangedFlags = configurationChangedFlags,
                countInEnabled = isCountInEnabledFlag,
                updateOnlyAlgorithm = updateOnlyAlgorithm,
                supportsMetaFlags = (getDevice(address) as? CoreDevice)?.supportsMetaFlagsInMetronomeConfig ?: false,
                isMidiClockInputSyncConnected = isMidiClockInputSyncConnected(),
                supportsFloatingPointBpm = getDevice(address)?.supportsFloatingPointBPM ?: false,
                pulseLatencyMs = (getDevice(address) as? PulseDevice)?.latency ?: 0.0f,
            ),
        )
    }
}

/**
 * Runs the configuration and the optional phase-sync request in one runExclusive block for the
 * address. The inner result is one of three things: the configuration failure, the sync request's
 * result, or success when the sync is skipped or coalesced.
 */
internal suspend fun MainService.sendMetronomeConfigurationAndSynchronize(
    address: String,
    data: SbMetronomeData,
    configurationChangedFlags: Int,
    countInEnabled: Boolean,
    updateOnlyAlgorithm: Boolean,
    supportsMetaFlags: Boolean,
    isMidiClockInputSyncConnected: Boolean,
    supportsFloatingPointBpm: Boolean,
    pulseLatencyMs: Float = 0.0f,
    synchronizePhaseAfterConfiguration: Boolean = true,
): NordicMetronomeCommandExecutionResult<Unit> {
    // For example, flags 4 with the default true gives false, because neither bit value 1 nor 2 is
    // set.
    val synchronizePhase = synchronizePhaseAfterConfiguration &&
        (configurationChangedFlags and 3) != 0
    // A CoreDevice reporting 0 or less gets a series length of 1. Any other device falls back to
    // 10, which only the Core branch uses.
    val timestampSeriesLength = (getDevice(address) as? CoreDevice)
        ?.timestampSyncSeriesLength
        ?.coerceAtLeast(1) ?: 10
    return NordicWearableRuntime.metronomeGateway.runExclusive(
        address,
        "nordic.metronome.configuration_and_sync",
        {},
    ) { device ->
        val configurationResult = device.metronome.sendConfiguration(
            data = data,
            configurationChangedFlags = configurationChangedFlags,
            countInEnabled = countInEnabled,
            updateOnlyAlgorithm = updateOnlyAlgorithm,
            supportsMetaFlags = supportsMetaFlags,
            isMidiClockInputSyncConnected = isMidiClockInputSyncConnected,
            supportsFloatingPointBpm = supportsFloatingPointBpm,
            pulseLatencyMs = pulseLatencyMs,
        )
        // A failed or non-success configuration is returned unchanged, and no sync is attempted.
        if (configurationResult !is BleResult.Success) return@runExclusive configurationResult
        if (!synchronizePhase) return@runExclusive BleResult.Success(Unit)
        // The product comes from the connected device's state profile. A null profile or product
        // counts as success without a sync.
        when (device.state.value.profile?.product) {
            WearableProduct.PULSE -> {
                // A false result means a classic sync is already running. The address is now
                // marked pending, so success is returned and the replay happens when that sync
                // finishes.
                if (!beginNordicClassicSync(address)) {
                    return@runExclusive BleResult.Success(Unit)
                }
                (getDevice(address) as? PulseDevice)?.sync?.timeOfSendMs =
                    System.currentTimeMillis()
                // Only a failed request clears the state here. A successful one stays in progress
                // until the timeout or finishNordicClassicSync.
                device.metronome.requestClassicSync().also { result ->
                    if (result is BleResult.Failure) finishNordicClassicSync(address)
                }
            }
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK -> {
                // beginNordicTimestampSync also returns false when the app-side device is not a
                // CoreDevice. It marks nothing pending in that case, and the sync is simply
                // skipped.
                if (!beginNordicTimestampSync(address)) {
                    return@runExclusive BleResult.Success(Unit)
                }
                // Unlike the classic path, begin does not arm the timeout, so it is armed here
                // after a successful begin.
                scheduleNordicTimestampSyncTimeout(address)
                device.metronome.requestTimestampSync(timestampSeriesLength).also { result ->
                    if (result is BleResult.Failure) finishNordicTimestampSync(address)
                }
            }
            WearableProduct.UNKNOWN, null -> BleResult.Success(Unit)
        }
    }
}

/**
 * Sends the play state to every active address in parallel. When playing, it then requests phase
 * sync for each address whatever its send result.
 */
internal fun MainService.sendPlayStateToDevices(isPlaying: Boolean, bar: Int? = null) {
    val addresses = metronomeAddresses()
    lifecycleScope.launch {
        // Start/stop is a synchronization boundary; scheduled tempo data must not
        // arrive after the play-state command.
        wearableBpmThrottler.flush()
        // coroutineScope makes the phase sync below wait until every play-state command has
        // completed.
        coroutineScope {
            addresses.forEach { address ->
                launch {
                    logNordicMetronomeRoute(
                        operation = "sender_state",
                        address = address,
                        route = NordicWearableRuntime.metronomeGateway.setPlayState(
                            address = address,
                            isPlaying = isPlaying,
                            bar = bar,
                        ) { },
                    )
                }
            }
        }
        // On stop no address is synced, unlike sendPlayStateToDevicesExcept, which still syncs
        // Core devices on stop.
        if (!isPlaying) return@launch
        addresses.forEach { address -> requestNordicPhaseSync(address) }
    }
}

/**
 * Restores a reconnected device in one exclusive block, in this order: full configuration, Pulse
 * interaction access, tap regression, then settings read-back or accent colours, and finally play
 * state. The first failure becomes the overall result. A phase sync follows only when playing.
 */
internal suspend fun MainService.replayNordicMetronomeStateToDevice(address: String) {
    val snapshot = SbMetronomeData(getCurrentRhythm()).snapshot()
    // Both casts come from the same lookup. Either may be null, and only the Pulse steps depend on
    // pulse.
    val core = getDevice(address) as? CoreDevice
    val pulse = getDevice(address) as? PulseDevice
    val result = NordicWearableRuntime.metronomeGateway.runExclusive(
        address,
        "nordic.metronome.reconnect_initialization",
        {},
    ) { device ->
        var firstFailure: BleResult.Failure? = null
        // Runs every step and keeps the first failure as the overall result.
        suspend fun runReplayStep(step: suspend () -> BleResult<Unit>) {
            val stepResult = step()
            if (stepResult is BleResult.Failure && firstFailure == null) {
                firstFailure = stepResult
            }
        }

        // All three change flags are set so the device receives the whole rhythm, not a delta.
        runReplayStep {
            device.metronome.sendConfiguration(
                data = snapshot,
                configurationChangedFlags = SbDevice.METRONOME_CONFIG_CHANGE_BPM or
                    SbDevice.METRONOME_CONFIG_CHANGE_BAR or
                    SbDevice.METRONOME_CONFIG_CHANGE_SUBDIVIDE,
                countInEnabled = isCountInEnabledFlag,
                updateOnlyAlgorithm = false,
                supportsMetaFlags = core?.supportsMetaFlagsInMetronomeConfig ?: false,
                isMidiClockInputSyncConnected = isMidiClockInputSyncConnected(),
                supportsFloatingPointBpm = getDevice(address)?.supportsFloatingPointBPM ?: false,
                pulseLatencyMs = pulse?.latency ?: 0.0f,
            )
        }
        if (pulse != null) {
            // LFO, audio-out interval, lead zero, flash-on-beat-one, tap calculation type and
            // cap-sense sensitivity/calibration are not replayed: PulseDevice holds none of them
            // and the wearable codec has no Pulse command for them.
            runReplayStep {
                // The interaction-access result is mapped to BleResult<Unit>: a failure is kept as
                // it is and any success becomes Success(Unit), which is the type runReplayStep
                // expects.
                device.settings.pulse.setInteractionAccess(
                    PulseInteractionAccess(
                        capabilityMask = InteractionLockAccess.capSenseAccessSet(
                            lockActive = pulse.isInteractionLockActive,
                            lockTapTempo = pulse.isTapLocked,
                            lockPlayPause = pulse.isPlayPauseLocked,
                            supportsPlayPauseLock = pulse.supportsInteractionLockPlayPause,
                        ),
                        wheelAccess = InteractionLockAccess.wheelAccessSet(
                            lockActive = pulse.isInteractionLockActive,
                            lockChangeBpm = pulse.isWheelLocked,
                        ),
                    ),
                ).let { if (it is BleResult.Failure) it else BleResult.Success(Unit) }
            }
            if (pulse.supportsTapTempoLinearRegression) {
                runReplayStep { device.metronome.enableTapLinearRegression() }
            }
            // Devices that support read requests have their state read back. Otherwise the accent
            // colours are pushed from the app.
            if (pulse.supportsReadRequests) {
                runReplayStep { device.metronome.readPulseSettings() }
            } else {
                // Accent indices 0, 1 and 2 are sent as separate steps, so one failed colour does
                // not stop the rest.
                listOf(
                    0 to pulse.colorAccent1,
                    1 to pulse.colorAccent2,
                    2 to pulse.colorAccent3,
                ).forEach { (index, color) ->
                    runReplayStep { device.metronome.setAccentColor(index, color, isPlaying) }
                }
            }
        }
        // Play state is sent last, after the configuration and settings it depends on have been
        // attempted.
        runReplayStep { device.metronome.setPlayState(isPlaying) }
        // The failure payload is rewrapped into a new Failure so the block returns
        // BleResult<Unit>.
        firstFailure?.let { BleResult.Failure(it.failure) } ?: BleResult.Success(Unit)
    }
    logNordicMetronomeRoute("reconnect_initialization", address, result)
    // The phase sync is requested only after the exclusive block has returned.
    if (!isPlaying) return
    requestNordicPhaseSync(address)
}

/**
 * Returns null without sending when the device is not a CoreDevice or a series is already running.
 * In the second case the request is marked pending and is replayed by finishNordicTimestampSync.
 */
internal suspend fun MainService.requestNordicTimestampSync(
    address: String,
): NordicMetronomeCommandExecutionResult<Unit>? {
    val core = getDevice(address) as? CoreDevice ?: return null
    // A reported length of 0 or less still requests one sync.
    val seriesLength = core.timestampSyncSeriesLength.coerceAtLeast(1)
    if (!beginNordicTimestampSync(address)) return null
    scheduleNordicTimestampSyncTimeout(address)
    val result = NordicWearableRuntime.metronomeGateway.requestTimestampSync(
        address = address,
        numberOfSyncs = seriesLength,
    ) { }
    // A failed claimed request and the non-claimed results clear the state at once, so a pending
    // request can go out.
    if (result is NordicMetronomeCommandExecutionResult.Claimed &&
        result.result is BleResult.Failure
    ) {
        finishNordicTimestampSync(address)
    } else if (result is NordicMetronomeCommandExecutionResult.LegacyExecuted ||
        result is NordicMetronomeCommandExecutionResult.InvalidIdentity
    ) {
        finishNordicTimestampSync(address)
    }
    // Only requests that were actually issued reach this log. Coalesced ones returned null above.
    logNordicMetronomeRoute("timestamp_sync_request", address, result)
    return result
}

/**
 * Chooses the sync type from the app-side device class. Other device types get no sync.
 */
internal suspend fun MainService.requestNordicPhaseSync(address: String) {
    when (getDevice(address)) {
        is PulseDevice -> requestNordicClassicSync(address)
        is CoreDevice -> requestNordicTimestampSync(address)
        else -> Unit
    }
}

/**
 * Two guards must both be free: the device's series flag and the service's request set. Either one
 * being busy marks the address pending. A non-Core device returns false without marking anything.
 */
private fun MainService.beginNordicTimestampSync(address: String): Boolean {
    val core = getDevice(address) as? CoreDevice ?: return false
    val normalizedAddress = address.uppercase()
    if (core.isTimestampSyncSeriesInProgress || !nordicTimestampSyncRequestAddresses.add(normalizedAddress)) {
        nordicTimestampSyncPendingAddresses.add(normalizedAddress)
        Log.d("NordicMetronome", "timestamp_sync_coalesced address=${address.takeLast(5)}")
        return false
    }
    // The device flag is set only after the set add has succeeded, and finishNordicTimestampSync
    // clears both together.
    core.isTimestampSyncSeriesInProgress = true
    return true
}

/**
 * Same check as the start of requestNordicClassicSync but without logging. It arms the timeout
 * itself on success.
 */
private fun MainService.beginNordicClassicSync(address: String): Boolean {
    val normalizedAddress = address.uppercase()
    if (!nordicClassicSyncInProgressAddresses.add(normalizedAddress)) {
        nordicClassicSyncPendingAddresses.add(normalizedAddress)
        return false
    }
    scheduleNordicClassicSyncTimeout(address)
    return true
}

private fun MainService.scheduleNordicTimestampSyncTimeout(address: String) {
    val normalizedAddress = address.uppercase()
    // An earlier timer is cancelled so it cannot finish a newer series early. Only one timer per
    // address exists at a time.
    nordicTimestampSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
    nordicTimestampSyncTimeoutJobs[normalizedAddress] = lifecycleScope.launch {
        // After 1500 ms with no earlier finish, the sync is treated as done and any pending
        // request is replayed.
        delay(1_500)
        finishNordicTimestampSync(address)
    }
}

private fun MainService.scheduleNordicClassicSyncTimeout(address: String) {
    val normalizedAddress = address.uppercase()
    nordicClassicSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
    nordicClassicSyncTimeoutJobs[normalizedAddress] = lifecycleScope.launch {
        delay(1_500)
        finishNordicClassicSync(address)
    }
}

/**
 * Clears every piece of timestamp-sync state for the address, then replays one coalesced request
 * if any was recorded.
 */
internal fun MainService.finishNordicTimestampSync(address: String) {
    val normalizedAddress = address.uppercase()
    (getDevice(address) as? CoreDevice)?.isTimestampSyncSeriesInProgress = false
    nordicTimestampSyncRequestAddresses.remove(normalizedAddress)
    // When called from the timeout coroutine, this cancels that same coroutine. The remaining
    // lines do not suspend, so they still run, and the replay is launched in lifecycleScope rather
    // than as its child.
    nordicTimestampSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
    // Diffs gathered for this series are dropped so they are not mixed with the next one.
    nordicTimestampDiffs.remove(normalizedAddress)
    // The pending set holds the address at most once, so many coalesced requests cause a single
    // replay.
    if (nordicTimestampSyncPendingAddresses.remove(normalizedAddress)) {
        lifecycleScope.launch { requestNordicTimestampSync(address) }
    }
}

/**
 * Classic counterpart of finishNordicTimestampSync. It cancels the timer, frees the address, and
 * replays one pending request.
 */
internal fun MainService.finishNordicClassicSync(address: String) {
    val normalizedAddress = address.uppercase()
    nordicClassicSyncTimeoutJobs.remove(normalizedAddress)?.cancel()
    nordicClassicSyncInProgressAddresses.remove(normalizedAddress)
    if (nordicClassicSyncPendingAddresses.remove(normalizedAddress)) {
        lifecycleScope.launch { requestNordicClassicSync(address) }
    }
}

/**
 * Like sendPlayStateToDevices but always sends bar as null. Afterwards, Pulse devices are synced
 * only on start, while Core devices are synced on both start and stop.
 */
internal fun MainService.sendPlayStateToDevicesExcept(exceptAddress: String, isPlaying: Boolean) {
    val addresses = metronomeAddresses(exceptAddress)
    lifecycleScope.launch {
        // Flushed for the same reason as in sendPlayStateToDevices: throttled tempo must not
        // arrive after the play-state command.
        wearableBpmThrottler.flush()
        coroutineScope {
            addresses.forEach { address ->
                launch {
                    logNordicMetronomeRoute(
                        operation = "sender_state",
                        address = address,
                        route = NordicWearableRuntime.metronomeGateway.setPlayState(
                            address = address,
                            isPlaying = isPlaying,
                            bar = null,
                        ) { },
                    )
                }
            }
        }
        addresses.forEach { address ->
            if (isPlaying || getDevice(address) is CoreDevice) {
                requestNordicPhaseSync(address)
            }
        }
    }
}

/**
 * Single-device send without a throttler flush or phase sync.
 */
internal fun MainService.sendPlayStateToDevice(address: String, isPlaying: Boolean) {
    lifecycleScope.launch {
        logNordicMetronomeRoute(
            operation = "sender_state_ack",
            address = address,
            route = NordicWearableRuntime.metronomeGateway.setPlayState(
                address = address,
                isPlaying = isPlaying,
                bar = null,
            ) { },
        )
    }
}

internal fun MainService.sendPauseStateToDevice(address: String) {
    sendPlayStateToDevice(address, isPlaying = false)
}

/**
 * Broadcast to every active address, with no device-type filter. Each address has its own
 * coroutine.
 */
internal fun MainService.sendTapTimerStateToDevices(enabled: Boolean) {
    metronomeAddresses().forEach { address ->
        lifecycleScope.launch {
            logNordicMetronomeRoute(
                operation = "tap_timer",
                address = address,
                route = NordicWearableRuntime.metronomeGateway.setTapTimerActive(address, enabled) { },
            )
        }
    }
}

internal fun MainService.sendTapFeedbackStateToDevices(enabled: Boolean) {
    metronomeAddresses().forEach { address ->
        lifecycleScope.launch {
            logNordicMetronomeRoute(
                operation = "tap_feedback",
                address = address,
                route = NordicWearableRuntime.metronomeGateway.setTapFeedback(address, enabled) { },
            )
        }
    }
}

internal fun MainService.sendRetainMetronomeSettingsToDevices(
    retain: Boolean,
) {
    metronomeAddresses().forEach { address ->
        lifecycleScope.launch {
            logNordicMetronomeRoute(
                operation = "retain_settings",
                address = address,
                route = NordicWearableRuntime.metronomeGateway.setRetainSettings(
                    address = address,
                    retain = retain,
                ) { },
            )
        }
    }
}

/**
 * Fire-and-forget wrapper. Callers that must wait use sendSyncBeatTimeToDeviceNow.
 */
internal fun MainService.sendSyncBeatTimeToDevice(
    address: String,
    phoneBeatTime: Float,
    deviceTimestamp: Int,
) {
    lifecycleScope.launch { sendSyncBeatTimeToDeviceNow(address, phoneBeatTime, deviceTimestamp) }
}

internal suspend fun MainService.sendSyncBeatTimeToDeviceNow(
    address: String,
    phoneBeatTime: Float,
    deviceTimestamp: Int,
) {
    logNordicMetronomeRoute(
        operation = "sync_beat_time",
        address = address,
        route = NordicWearableRuntime.metronomeGateway.sendSyncBeatTime(
            address = address,
            phoneBeatTime = phoneBeatTime,
            deviceTimestamp = deviceTimestamp,
        ) { },
    )
}

internal fun MainService.sendSetlistControlToDevices(command: SetlistControlCommand) {
    metronomeAddresses().forEach { address ->
        lifecycleScope.launch {
            logNordicMetronomeRoute(
                operation = "setlist_control",
                address = address,
                route = NordicWearableRuntime.metronomeGateway.sendSetlistControl(address, command) { },
            )
        }
    }
}

/**
 * The setlist is encoded once, and every device receives the same payload.
 */
internal fun MainService.sendSetlistDataToDevices(data: ProtoSetlistInfo) {
    val setlistPayload = data.encode()
    metronomeAddresses().forEach { address ->
        lifecycleScope.launch {
            logNordicMetronomeRoute(
                operation = "setlist_data",
                address = address,
                route = NordicWearableRuntime.metronomeGateway.sendSetlistData(address, setlistPayload) { },
            )
        }
    }
}

/**
 * Takes the activeDevices keys (none when the map is null) and drops exceptAddress, ignoring
 * letter case. It also drops case-only duplicates, keeping the first key in its original case. For
 * example, keys "ab:01" and "AB:01" yield just "ab:01".
 */
private fun MainService.metronomeAddresses(exceptAddress: String? = null): List<String> {
    val normalizedExceptAddress = exceptAddress?.uppercase()
    return activeDevices.orEmpty().keys
        .asSequence()
        .filter { address -> address.uppercase() != normalizedExceptAddress }
        .distinctBy { address -> address.uppercase() }
        .toList()
}

/**
 * Copies the fields and clones the accents array, so later edits to the source do not change a
 * snapshot already handed to a coroutine.
 */
private fun SbMetronomeData.snapshot(): SbMetronomeData = SbMetronomeData().also { snapshot ->
    snapshot.bpm = bpm
    snapshot.numerator = numerator
    snapshot.denominator = denominator
    snapshot.accentsArray = accentsArray.copyOf()
    // Subdivisions are carried over through their identifier rather than by copying the field.
    snapshot.setSubdivisions(getSubdivisionIdentifier())
}

/**
 * Logs only the last five characters of an address. InvalidIdentity logs no address at all, and
 * failures include the BLE failure code.
 */
internal fun MainService.logNordicMetronomeRoute(
    operation: String,
    address: String,
    route: NordicMetronomeCommandExecutionResult<*>,
) {
    when (route) {
        NordicMetronomeCommandExecutionResult.LegacyExecuted -> Log.d(
            "NordicMetronome",
            "$operation legacy_route address=${address.takeLast(5)}",
        )
        is NordicMetronomeCommandExecutionResult.InvalidIdentity -> Log.w(
            "NordicMetronome",
            "$operation rejected for invalid address",
        )
        is NordicMetronomeCommandExecutionResult.Claimed -> when (val bleResult = route.result) {
            is BleResult.Success -> Log.d(
                "NordicMetronome",
                "$operation success address=${address.takeLast(5)}",
            )
            is BleResult.Failure -> Log.w(
                "NordicMetronome",
                "$operation failed for ${address.takeLast(5)}: ${bleResult.failure.code}",
            )
        }
    }
}
