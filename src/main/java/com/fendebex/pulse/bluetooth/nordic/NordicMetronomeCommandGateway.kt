/*
 * Sends metronome commands to a wearable, and collects its metronome events, only when a settings
 * claim registry grants access to that device. Each command method resolves the address to an
 * identity and passes a one-call lambda to routeWithLegacy. That method takes the registry's
 * per-identity mutex, asks the registry how to route, and then runs the Nordic command on the
 * claimed device, the caller's legacy fallback, or nothing. collectEvents instead polls the
 * registry until it is admitted, then streams events for as long as that session lasts. Every
 * admission obtained here is released in a finally block before the code moves on.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.metronome.WearableMetronomeEvent
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds no state besides the registry. All claims, admissions and per-device mutexes used by its
 * methods come from that one object.
 */
internal class NordicMetronomeCommandGateway(
    private val claims: NordicSettingsClaimRegistry,
) {
    /**
     * Runs until its coroutine is cancelled or the inner collector throws. An address that does
     * not parse into an identity makes it return at once, without calling consumer or onAdmitted.
     * Both callbacks go unchanged to the package-level collector on every admission, so one call
     * can hand them to several successive claim sessions.
     */
    suspend fun collectEvents(
        address: String,
        consumer: suspend (WearableMetronomeEvent) -> Unit,
        onAdmitted: suspend () -> Unit = {},
    ) {
        // A failed parse is dropped silently here, unlike in routeWithLegacy, which reports it to
        // the caller as InvalidIdentity.
        val identity = when (val resolved = WearableIdentity.create(address)) {
            is BleResult.Success -> resolved.value
            is BleResult.Failure -> return
        }
        // Keep retrying until the settings claim for this device admits the collector.
        while (currentCoroutineContext().isActive) {
            // acquire is asked afresh on every pass, so a claim that appears after a revocation is
            // picked up on the next pass, about 250 ms later.
            when (val acquisition = claims.acquire(identity)) {
                // Neither state carries an admission to release, so the loop only waits and asks
                // again.
                NordicSettingsClaimAcquisition.NotClaimed,
                NordicSettingsClaimAcquisition.Revoked,
                -> delay(EVENT_COLLECTOR_RETRY_DELAY_MILLIS)

                is NordicSettingsClaimAcquisition.Admitted -> {
                    // The finally covers the identity check, the collection and cancellation
                    // alike, so the admission is released whichever way the block ends. An
                    // exception from the collector still leaves the loop, but only after that
                    // release.
                    try {
                        val claim = acquisition.admission.claim
                        // Both the claim and the device it carries must belong to the requested
                        // identity. If either differs, nothing is collected, the admission is
                        // released straight away, and the loop retries after the delay.
                        if (claim.identity == identity && claim.device.identity == identity) {
                            // coroutineScope does not return until every coroutine launched inside
                            // it has finished. This keeps the admission from being released while
                            // any part of the collection is still running.
                            coroutineScope {
                                // The fully qualified name sends this call to the package-level
                                // collectEvents that takes a claim, not back into this member of
                                // the same name.
                                com.fendebex.pulse.bluetooth.nordic.collectEvents(
                                    claim = claim,
                                    consumer = consumer,
                                    identity = identity,
                                    onAdmitted = onAdmitted,
                                )
                            }
                        }
                    } finally {
                        acquisition.admission.release()
                    }
                    // Reached after a normal end of collection or an identity mismatch. The pause
                    // keeps the loop from re-acquiring the claim back to back when sessions end
                    // quickly.
                    delay(EVENT_COLLECTOR_RETRY_DELAY_MILLIS)
                }
            }
        }
    }

    /**
     * Gives callers the same routing for any WearableDevice call not covered by the named methods.
     * The generic result T is carried through Claimed unchanged, and operation is used only as the
     * tag in the failures that routeWithLegacy builds.
     */
    suspend fun <T> runExclusive(
        address: String,
        operation: String,
        legacyFallback: suspend () -> Unit,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicMetronomeCommandExecutionResult<T> = routeWithLegacy(
        address = address,
        operation = operation,
        legacyFallback = legacyFallback,
        command = command,
    )

    /**
     * supportsFloatingPointBpm and pulseLatencyMs default to false and 0f here. All arguments are
     * passed to the device as given, with no flag or value checked or adjusted on the way.
     */
    suspend fun sendConfiguration(
        address: String,
        data: SbMetronomeData,
        configurationChangedFlags: Int,
        countInEnabled: Boolean,
        updateOnlyAlgorithm: Boolean,
        supportsMetaFlags: Boolean,
        isMidiClockInputSyncConnected: Boolean,
        supportsFloatingPointBpm: Boolean = false,
        pulseLatencyMs: Float = 0f,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_CONFIGURATION,
        legacyFallback = legacyFallback,
        command = { device -> device.sendConfiguration(
            data = data,
            configurationChangedFlags = configurationChangedFlags,
            countInEnabled = countInEnabled,
            updateOnlyAlgorithm = updateOnlyAlgorithm,
            supportsMetaFlags = supportsMetaFlags,
            isMidiClockInputSyncConnected = isMidiClockInputSyncConnected,
            supportsFloatingPointBpm = supportsFloatingPointBpm,
            pulseLatencyMs = pulseLatencyMs,
        ) },
    )

    suspend fun sendSettings(
        address: String,
        settings: SbMetronomeSettings,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_SETTINGS,
        legacyFallback = legacyFallback,
        command = { device -> device.sendSettings(settings) },
    )

    suspend fun sendHapticPreview(
        address: String,
        waveform: SbHapticEffect,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_HAPTIC_PREVIEW,
        legacyFallback = legacyFallback,
        command = { device -> device.sendHapticPreview(waveform) },
    )

    suspend fun sendColorPreview(
        address: String,
        color: SbDeviceColor,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_COLOR_PREVIEW,
        legacyFallback = legacyFallback,
        command = { device -> device.sendColorPreview(color) },
    )

    /**
     * The IntArray is captured by reference and read only when the command runs, which may be
     * after waiting for the device mutex. Callers should not change it until this call returns.
     */
    suspend fun sendHapticEffects(
        address: String,
        hapticEffects: IntArray,
        selectedAccentIndex: Int,
        preview: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_HAPTIC_EFFECTS,
        legacyFallback = legacyFallback,
        command = { device -> device.sendHapticEffects(
            hapticEffects = hapticEffects,
            selectedAccentIndex = selectedAccentIndex,
            preview = preview,
        ) },
    )

    /**
     * This method, like several below, calls through device.metronome rather than the device
     * itself; routing and result handling are the same either way.
     */
    suspend fun setModality(
        address: String,
        modality: SbDeviceModality,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_MODALITY,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setModality(modality) },
    )

    suspend fun setAccentColor(
        address: String,
        accent: Int,
        color: SbDeviceColor,
        isPlaying: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_ACCENT_COLOR,
        legacyFallback = legacyFallback,
        command = { device -> device.setAccentColor(
            accent = accent,
            color = color,
            isPlaying = isPlaying,
        ) },
    )

    /**
     * bar may be null and is forwarded as is; no default bar is chosen here.
     */
    suspend fun setPlayState(
        address: String,
        isPlaying: Boolean,
        bar: Int?,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_PLAY_STATE,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setPlayState(
            isPlaying = isPlaying,
            bar = bar,
        ) },
    )

    suspend fun setTapTimerActive(
        address: String,
        enabled: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_TAP_TIMER,
        legacyFallback = legacyFallback,
        command = { device -> device.setTapTimerActiveOn(enabled) },
    )

    suspend fun sendTappingColor(
        address: String,
        color: SbDeviceColor,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_TAPPING_COLOR,
        legacyFallback = legacyFallback,
        command = { device -> device.sendTappingColor(color) },
    )

    suspend fun sendStatusColor(
        address: String,
        identifier: Int,
        color: SbDeviceColor,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_STATUS_COLOR,
        legacyFallback = legacyFallback,
        command = { device -> device.sendStatusColor(
            identifier = identifier,
            color = color,
        ) },
    )

    suspend fun setLedFollow(
        address: String,
        enabled: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_LED_FOLLOW,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setLedFollow(enabled) },
    )

    suspend fun enableTapLinearRegression(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_TAP_LINEAR_REGRESSION,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.enableTapLinearRegression() },
    )

    /**
     * The command's result type is Unit, so Claimed only reports whether the request succeeded.
     * Nothing read from the device is returned by this method.
     */
    suspend fun readPulseSettings(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_PULSE_SETTINGS_READ,
        legacyFallback = legacyFallback,
        command = { device -> device.readPulseSettings() },
    )

    suspend fun setTapFeedback(
        address: String,
        enabled: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_TAP_FEEDBACK,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setTapFeedback(enabled) },
    )

    suspend fun setRetainSettings(
        address: String,
        retain: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_RETAIN_SETTINGS,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setRetainSettings(retain) },
    )

    /**
     * phoneBeatTime and deviceTimestamp are forwarded unconverted; no clock alignment happens in
     * this gateway.
     */
    suspend fun sendSyncBeatTime(
        address: String,
        phoneBeatTime: Float,
        deviceTimestamp: Int,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_SYNC_BEAT_TIME,
        legacyFallback = legacyFallback,
        command = { device -> device.sendSyncBeatTime(
            phoneBeatTime = phoneBeatTime,
            deviceTimestamp = deviceTimestamp,
        ) },
    )

    /**
     * numberOfSyncs goes to the device unchecked, so zero or negative counts reach it as given.
     */
    suspend fun requestTimestampSync(
        address: String,
        numberOfSyncs: Int,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_TIMESTAMP_SYNC_REQUEST,
        legacyFallback = legacyFallback,
        command = { device -> device.requestTimestampSync(numberOfSyncs) },
    )

    suspend fun requestClassicSync(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_CLASSIC_SYNC_REQUEST,
        legacyFallback = legacyFallback,
        command = { device -> device.requestClassicSync() },
    )

    suspend fun sendClassicSyncSkew(
        address: String,
        skew: Float,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_CLASSIC_SYNC_SKEW,
        legacyFallback = legacyFallback,
        command = { device -> device.sendClassicSyncSkew(skew) },
    )

    suspend fun setMode(
        address: String,
        mode: Int,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_MODE_CHANGE,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setMode(mode) },
    )

    suspend fun sendSetlistControl(
        address: String,
        command: SetlistControlCommand,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_SETLIST_CONTROL,
        legacyFallback = legacyFallback,
        command = { device -> device.sendSetlistControl(command) },
    )

    /**
     * As with sendHapticEffects, the ByteArray is captured by reference and read only once the
     * mutex is held, so it must stay unchanged until this call returns.
     */
    suspend fun sendSetlistData(
        address: String,
        encodedSetlist: ByteArray,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_SETLIST_DATA,
        legacyFallback = legacyFallback,
        command = { device -> device.sendSetlistData(encodedSetlist) },
    )

    suspend fun sendVibration(
        address: String,
        waveformId: Int,
        ledDuration: Int,
        accent: Int,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_VIBRATION,
        legacyFallback = legacyFallback,
        command = { device -> device.sendVibration(
            waveformId = waveformId,
            ledDuration = ledDuration,
            accent = accent,
        ) },
    )

    suspend fun setDiscreetMode(
        address: String,
        enabled: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_DISCREET_MODE,
        legacyFallback = legacyFallback,
        command = { device -> device.setDiscreetMode(enabled) },
    )

    suspend fun setInteractionLights(
        address: String,
        status: Int,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_INTERACTION_LIGHTS,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setInteractionLights(status) },
    )

    suspend fun sendUserNotification(
        address: String,
        value: Byte,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_USER_NOTIFICATION,
        legacyFallback = legacyFallback,
        command = { device -> device.sendUserNotification(value) },
    )

    suspend fun sendRingtoneStarted(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_RINGTONE_STARTED,
        legacyFallback = legacyFallback,
        command = { device -> device.sendRingtoneStarted() },
    )

    /**
     * powerOff and the disconnect below take the same mutex and claim route as every other
     * command, so they wait behind any routed command already running for that device.
     */
    suspend fun powerOff(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_POWER_OFF,
        legacyFallback = legacyFallback,
        command = { device -> device.powerOff() },
    )

    suspend fun sendVoluntaryDisconnect(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_VOLUNTARY_DISCONNECT,
        legacyFallback = legacyFallback,
        command = { device -> device.sendVoluntaryDisconnect() },
    )

    suspend fun setMultilinkAwareness(
        address: String,
        enabled: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_MULTILINK_AWARENESS,
        legacyFallback = legacyFallback,
        command = { device -> device.metronome.setMultilinkAwareness(enabled) },
    )

    suspend fun releaseInteractionLock(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_INTERACTION_UNLOCK,
        legacyFallback = legacyFallback,
        command = { device -> device.releaseInteractionLock() },
    )

    /**
     * Like every wrapper above, this one returns InvalidIdentity, LegacyExecuted or Claimed
     * exactly as routeWithLegacy decides.
     */
    suspend fun sendAdvertisementColor(
        address: String,
        color: SbDeviceColor,
        legacyFallback: suspend () -> Unit,
    ): NordicMetronomeCommandExecutionResult<Unit> = routeWithLegacy(
        address = address,
        operation = OPERATION_ADVERTISEMENT_COLOR,
        legacyFallback = legacyFallback,
        command = { device -> device.sendAdvertisementColor(color) },
    )

    /**
     * Handles routing for every public command. An unparseable address returns InvalidIdentity
     * before any lock is taken or any callback runs. Otherwise the per-identity mutex is held
     * across both the route acquisition and whichever callback runs, so commands sharing that
     * mutex run one at a time. Exceptions from legacyFallback or command are not caught; they
     * propagate after the admission and the mutex are released.
     */
    private suspend fun <T> routeWithLegacy(
        address: String,
        operation: String,
        legacyFallback: suspend () -> Unit,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicMetronomeCommandExecutionResult<T> {
        val identity = when (val resolved = WearableIdentity.create(address)) {
            is BleResult.Success -> resolved.value
            is BleResult.Failure -> {
                return NordicMetronomeCommandExecutionResult.InvalidIdentity(resolved.failure)
            }
        }
        // kotlinx Mutex is not reentrant. Calling a routed method for the same address from inside
        // command or legacyFallback would suspend forever, waiting on the lock this call already
        // holds.
        val operationLock = operationLock(identity)
        // withLock is inline and unlocks in a finally, so the returns inside the branches below
        // exit this function directly and still free the mutex.
        operationLock.withLock {
            // Unlike the acquire used by collectEvents, acquireForRoute chooses between the Nordic
            // path and the legacy path. It is asked under the mutex, so no other routed command
            // sharing that mutex can run between choosing a route and using it.
            when (val acquisition = claims.acquireForRoute(identity)) {
                // A revocation in progress runs neither callback. The caller gets a retryable
                // CANCELLED failure wrapped in Claimed, never a legacy execution.
                NordicSettingsRouteAcquisition.Revoked -> {
                    return NordicMetronomeCommandExecutionResult.Claimed(
                        BleResult.Failure(
                            revokedFailure(
                                identity = identity,
                                operation = operation,
                            ),
                        ),
                    )
                }

                is NordicSettingsRouteAcquisition.LegacyAdmitted -> {
                    // The admission is released even if the fallback throws. LegacyExecuted is
                    // returned only when the fallback completes normally.
                    try {
                        legacyFallback()
                    } finally {
                        acquisition.admission.release()
                    }
                    return NordicMetronomeCommandExecutionResult.LegacyExecuted
                }

                is NordicSettingsRouteAcquisition.NordicAdmitted -> {
                    // This finally also runs on both returns inside it, so the admission is
                    // released after a mismatch, after command returns, and if command throws.
                    try {
                        val claim = acquisition.admission.claim
                        // Uses the same two-way identity check as collectEvents. A mismatch
                        // returns a retryable INVALID_STATE failure without calling command.
                        if (claim.identity != identity || claim.device.identity != identity) {
                            return NordicMetronomeCommandExecutionResult.Claimed(
                                BleResult.Failure(
                                    ownershipFailure(
                                        identity = identity,
                                        operation = operation,
                                    ),
                                ),
                            )
                        }
                        val device = claim.device
                        // Whatever BleResult the command yields, success or failure, is wrapped in
                        // Claimed unchanged. Claimed therefore means the Nordic path was taken,
                        // not that the command succeeded.
                        return NordicMetronomeCommandExecutionResult.Claimed(command(device))
                    } finally {
                        acquisition.admission.release()
                    }
                }
            }
        }
    }

    /**
     * No lock is created here; the gateway takes its mutex from the registry each time.
     * Serialization only holds between calls that get the same Mutex back for an identity.
     */
    private fun operationLock(identity: WearableIdentity): Mutex = claims.operationLock(identity)

    /**
     * Built for the Revoked route, with code CANCELLED and marked retryable. It carries the
     * requested address and the operation tag, for example nordic.metronome.power_off for a
     * powerOff made during an ownership change.
     */
    private fun revokedFailure(
        identity: WearableIdentity,
        operation: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.CANCELLED,
        diagnosticMessage = "Nordic metronome ownership is changing for this device.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = true,
    )

    /**
     * Built when the admitted claim or its device belongs to another identity. It is also marked
     * retryable, leaving the caller free to route the same command again.
     */
    private fun ownershipFailure(
        identity: WearableIdentity,
        operation: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.INVALID_STATE,
        diagnosticMessage = "Nordic metronome claim identity no longer matches the requested device.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = true,
    )

    private companion object {
        // Sets the pause between claim attempts in collectEvents, used both while unclaimed and
        // after a session ends. Every pass that does not throw includes this 250 ms delay, so the
        // loop asks the registry at most four times a second.
        const val EVENT_COLLECTOR_RETRY_DELAY_MILLIS = 250L
        // These are operation tags, one per named method. In this class they only reach the
        // operation field of the two failures built above, so renaming one changes what those
        // failures report.
        const val OPERATION_CONFIGURATION = "nordic.metronome.configuration"
        const val OPERATION_SETTINGS = "nordic.metronome.settings"
        const val OPERATION_HAPTIC_PREVIEW = "nordic.metronome.haptic_preview"
        const val OPERATION_COLOR_PREVIEW = "nordic.metronome.color_preview"
        const val OPERATION_HAPTIC_EFFECTS = "nordic.metronome.haptic_effects"
        const val OPERATION_MODALITY = "nordic.metronome.modality"
        const val OPERATION_ACCENT_COLOR = "nordic.metronome.accent_color"
        const val OPERATION_PLAY_STATE = "nordic.metronome.play_state"
        const val OPERATION_TAP_TIMER = "nordic.metronome.tap_timer"
        const val OPERATION_TAPPING_COLOR = "nordic.metronome.tapping_color"
        const val OPERATION_STATUS_COLOR = "nordic.metronome.status_color"
        const val OPERATION_LED_FOLLOW = "nordic.metronome.led_follow"
        const val OPERATION_TAP_LINEAR_REGRESSION = "nordic.metronome.tap_linear_regression"
        const val OPERATION_PULSE_SETTINGS_READ = "nordic.metronome.pulse_settings_read"
        const val OPERATION_TAP_FEEDBACK = "nordic.metronome.tap_feedback"
        const val OPERATION_RETAIN_SETTINGS = "nordic.metronome.retain_settings"
        const val OPERATION_SYNC_BEAT_TIME = "nordic.metronome.sync_beat_time"
        const val OPERATION_TIMESTAMP_SYNC_REQUEST = "nordic.metronome.timestamp_sync_request"
        const val OPERATION_CLASSIC_SYNC_REQUEST = "nordic.metronome.classic_sync_request"
        const val OPERATION_CLASSIC_SYNC_SKEW = "nordic.metronome.classic_sync_skew"
        const val OPERATION_MODE_CHANGE = "nordic.metronome.mode_change"
        const val OPERATION_SETLIST_CONTROL = "nordic.metronome.setlist_control"
        const val OPERATION_SETLIST_DATA = "nordic.metronome.setlist_data"
        const val OPERATION_VIBRATION = "nordic.metronome.vibration"
        const val OPERATION_DISCREET_MODE = "nordic.metronome.discreet_mode"
        const val OPERATION_INTERACTION_LIGHTS = "nordic.metronome.interaction_lights"
        const val OPERATION_USER_NOTIFICATION = "nordic.metronome.user_notification"
        const val OPERATION_RINGTONE_STARTED = "nordic.metronome.ringtone_started"
        const val OPERATION_POWER_OFF = "nordic.metronome.power_off"
        const val OPERATION_VOLUNTARY_DISCONNECT = "nordic.metronome.voluntary_disconnect"
        const val OPERATION_MULTILINK_AWARENESS = "nordic.metronome.multilink_awareness"
        const val OPERATION_INTERACTION_UNLOCK = "nordic.metronome.interaction_unlock"
        const val OPERATION_ADVERTISEMENT_COLOR = "nordic.metronome.advertisement_color"
    }
}
