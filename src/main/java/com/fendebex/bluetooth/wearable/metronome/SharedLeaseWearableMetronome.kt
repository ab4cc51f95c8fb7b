/*
 * Wraps another WearableDeviceMetronome so that every metronome call first passes a lease check,
 * which the caller supplies as the isLeaseActive lambda. Each command method reads that lambda
 * once, at call time. When it returns true, the call and its arguments go unchanged to the
 * delegate, and the delegate's BleResult is returned as is. When it returns false, the delegate is
 * not touched and a CLOSED failure built by releasedFailure comes back instead. The events
 * property is the one member that skips the check, and identity is used only to tag those failures
 * with the device address.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality

import kotlinx.coroutines.flow.Flow

/**
 * Forwards to the delegate metronome while the shared lease is active.
 * Command methods fail once the lease has been released.
 */
internal class SharedLeaseWearableMetronome(
    private val delegate: WearableDeviceMetronome,
    private val identity: WearableIdentity,
    private val isLeaseActive: () -> Boolean,
) : WearableDeviceMetronome {

    /**
     * Read from the delegate once, when this wrapper is constructed, and exposed with no lease
     * check, so a holder of this object can still observe the delegate's flow after the lease is
     * released; only collectEvents is gated.
     */
    override val events: Flow<WearableMetronomeEvent> = delegate.events

    override suspend fun collectEvents(
        onReady: suspend () -> Unit,
        consumer: suspend (WearableMetronomeEvent) -> Unit,
    ) {
        // With the lease released this returns at once and neither onReady nor consumer is ever
        // invoked, so a caller waiting on onReady cannot assume it will run. The lease is read
        // only here, before the delegate call begins; this method does not check it again while
        // the delegate is collecting.
        if (isLeaseActive()) delegate.collectEvents(onReady, consumer)
    }

    /**
     * Kotlin does not let an override redeclare default values, so a call with only data and
     * configurationChangedFlags still gets the interface defaults (false for each flag, 0f
     * latency), and they are forwarded here explicitly in the same order.
     */
    override suspend fun sendConfiguration(
        data: SbMetronomeData,
        configurationChangedFlags: Int,
        countInEnabled: Boolean,
        updateOnlyAlgorithm: Boolean,
        supportsMetaFlags: Boolean,
        isMidiClockInputSyncConnected: Boolean,
        supportsFloatingPointBpm: Boolean,
        pulseLatencyMs: Float,
    ): BleResult<Unit> =
        if (isLeaseActive()) {
            delegate.sendConfiguration(
                data,
                configurationChangedFlags,
                countInEnabled,
                updateOnlyAlgorithm,
                supportsMetaFlags,
                isMidiClockInputSyncConnected,
                supportsFloatingPointBpm,
                pulseLatencyMs,
            )
        } else {
            // On this path no configuration reaches the delegate, and the result carries the
            // operation "wearable.shared.metronome.configuration".
            releasedFailure("configuration")
        }

    /**
     * Every method below follows the same pattern: one lease read, then either the delegate's own
     * result or a CLOSED failure whose operation suffix names the call. The suffixes are fixed
     * strings and do not always mirror the method name; for example, requestTimestampSync reports
     * "timestamp_sync_request" and releaseInteractionLock reports "interaction_unlock".
     */
    override suspend fun sendSettings(settings: SbMetronomeSettings): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendSettings(settings) else releasedFailure("settings")

    override suspend fun sendHapticPreview(waveform: SbHapticEffect): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendHapticPreview(waveform) else releasedFailure("haptic_preview")

    override suspend fun sendColorPreview(color: SbDeviceColor): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendColorPreview(color) else releasedFailure("color_preview")

    override suspend fun sendHapticEffects(
        hapticEffects: IntArray,
        selectedAccentIndex: Int,
        preview: Boolean,
    ): BleResult<Unit> =
        if (isLeaseActive()) {
            delegate.sendHapticEffects(hapticEffects, selectedAccentIndex, preview)
        } else {
            releasedFailure("haptic_effects")
        }

    override suspend fun setModality(modality: SbDeviceModality): BleResult<Unit> =
        if (isLeaseActive()) delegate.setModality(modality) else releasedFailure("modality")

    override suspend fun setAccentColor(
        accent: Int,
        color: SbDeviceColor,
        isPlaying: Boolean,
    ): BleResult<Unit> =
        if (isLeaseActive()) delegate.setAccentColor(accent, color, isPlaying) else releasedFailure("accent_color")

    /**
     * bar is passed through as given, including null, which is the interface default when a caller
     * omits it.
     */
    override suspend fun setPlayState(isPlaying: Boolean, bar: Int?): BleResult<Unit> =
        if (isLeaseActive()) delegate.setPlayState(isPlaying, bar) else releasedFailure("play_state")

    override suspend fun setTapTimerActive(enabled: Boolean): BleResult<Unit> =
        if (isLeaseActive()) delegate.setTapTimerActive(enabled) else releasedFailure("tap_timer")

    override suspend fun sendTappingColor(color: SbDeviceColor): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendTappingColor(color) else releasedFailure("tapping_color")

    override suspend fun sendStatusColor(identifier: Int, color: SbDeviceColor): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendStatusColor(identifier, color) else releasedFailure("status_color")

    override suspend fun setLedFollow(enabled: Boolean): BleResult<Unit> =
        if (isLeaseActive()) delegate.setLedFollow(enabled) else releasedFailure("led_follow")

    override suspend fun enableTapLinearRegression(): BleResult<Unit> =
        if (isLeaseActive()) delegate.enableTapLinearRegression() else releasedFailure("tap_linear_regression")

    override suspend fun readPulseSettings(): BleResult<Unit> =
        if (isLeaseActive()) delegate.readPulseSettings() else releasedFailure("read_pulse_settings")

    override suspend fun setTapFeedback(enabled: Boolean): BleResult<Unit> =
        if (isLeaseActive()) delegate.setTapFeedback(enabled) else releasedFailure("tap_feedback")

    override suspend fun setRetainSettings(retain: Boolean): BleResult<Unit> =
        if (isLeaseActive()) delegate.setRetainSettings(retain) else releasedFailure("retain_settings")

    override suspend fun sendSyncBeatTime(
        phoneBeatTime: Float,
        deviceTimestamp: Int,
    ): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendSyncBeatTime(phoneBeatTime, deviceTimestamp) else releasedFailure("sync_beat_time")

    override suspend fun requestTimestampSync(numberOfSyncs: Int): BleResult<Unit> =
        if (isLeaseActive()) delegate.requestTimestampSync(numberOfSyncs) else releasedFailure("timestamp_sync_request")

    override suspend fun requestClassicSync(): BleResult<Unit> =
        if (isLeaseActive()) delegate.requestClassicSync() else releasedFailure("classic_sync_request")

    override suspend fun sendClassicSyncSkew(skew: Float): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendClassicSyncSkew(skew) else releasedFailure("classic_sync_skew")

    override suspend fun setMode(mode: Int): BleResult<Unit> =
        if (isLeaseActive()) delegate.setMode(mode) else releasedFailure("mode_change")

    override suspend fun sendSetlistControl(command: SetlistControlCommand): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendSetlistControl(command) else releasedFailure("setlist_control")

    /**
     * The array reference is handed to the delegate as is; this wrapper neither copies nor
     * inspects the bytes.
     */
    override suspend fun sendSetlistData(encodedSetlist: ByteArray): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendSetlistData(encodedSetlist) else releasedFailure("setlist_data")

    override suspend fun sendVibration(
        waveformId: Int,
        ledDuration: Int,
        accent: Int,
    ): BleResult<Unit> =
        if (isLeaseActive()) {
            delegate.sendVibration(waveformId, ledDuration, accent)
        } else {
            releasedFailure("vibration")
        }

    override suspend fun setDiscreetMode(enabled: Boolean): BleResult<Unit> =
        if (isLeaseActive()) delegate.setDiscreetMode(enabled) else releasedFailure("discreet_mode")

    override suspend fun setInteractionLights(status: Int): BleResult<Unit> =
        if (isLeaseActive()) delegate.setInteractionLights(status) else releasedFailure("interaction_lights")

    override suspend fun sendUserNotification(value: Byte): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendUserNotification(value) else releasedFailure("user_notification")

    override suspend fun sendRingtoneStarted(): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendRingtoneStarted() else releasedFailure("ringtone_started")

    /**
     * powerOff and sendVoluntaryDisconnect are gated like every other command, so after release
     * they return the CLOSED failure instead of being passed to the delegate.
     */
    override suspend fun powerOff(): BleResult<Unit> =
        if (isLeaseActive()) delegate.powerOff() else releasedFailure("power_off")

    override suspend fun sendVoluntaryDisconnect(): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendVoluntaryDisconnect() else releasedFailure("voluntary_disconnect")

    override suspend fun setMultilinkAwareness(enabled: Boolean): BleResult<Unit> =
        if (isLeaseActive()) delegate.setMultilinkAwareness(enabled) else releasedFailure("multilink_awareness")

    override suspend fun releaseInteractionLock(): BleResult<Unit> =
        if (isLeaseActive()) delegate.releaseInteractionLock() else releasedFailure("interaction_unlock")

    override suspend fun sendAdvertisementColor(color: SbDeviceColor): BleResult<Unit> =
        if (isLeaseActive()) delegate.sendAdvertisementColor(color) else releasedFailure("advertisement_color")

    /**
     * Builds a new failure on each call. The operation is the fixed prefix plus the caller's
     * suffix, so setPlayState after release yields code CLOSED, operation
     * "wearable.shared.metronome.play_state", the fixed diagnostic text and identity.address.
     */
    private fun releasedFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CLOSED,
                diagnosticMessage = "The shared wearable lease has been released.",
                operation = "wearable.shared.metronome.$operation",
                identityAddress = identity.address,
            ),
        )
}
