/*
 * Declares the contract for driving a wearable's metronome: one event stream plus a set of
 * suspending commands, each reporting its outcome as a BleResult<Unit>.
 * SharedLeaseWearableMetronome implements it by delegating to another instance of the same
 * interface, so a wrapped metronome and a direct one are interchangeable for callers.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality

import kotlinx.coroutines.flow.Flow

/**
 * Controls the metronome behavior of a wearable device.
 */
interface WearableDeviceMetronome {
    /**
     * A plain Flow property, separate from collectEvents; in the shared-lease wrapper it is
     * captured from the delegate and is not gated by the lease.
     */
    val events: Flow<WearableMetronomeEvent>
    /**
     * Both callbacks are suspending. The shared-lease implementation returns without calling
     * either one when its lease is released, so callers cannot rely on onReady always running.
     */
    suspend fun collectEvents(
        onReady: suspend () -> Unit,
        consumer: suspend (WearableMetronomeEvent) -> Unit,
    )

    /**
     * Only data and configurationChangedFlags are required. These defaults apply to every
     * implementation because overrides inherit them and cannot redeclare them, so
     * sendConfiguration(data, flags) means all five options false and pulseLatencyMs 0f.
     */
    suspend fun sendConfiguration(
        data: SbMetronomeData,
        configurationChangedFlags: Int,
        countInEnabled: Boolean = false,
        updateOnlyAlgorithm: Boolean = false,
        supportsMetaFlags: Boolean = false,
        isMidiClockInputSyncConnected: Boolean = false,
        supportsFloatingPointBpm: Boolean = false,
        pulseLatencyMs: Float = 0f,
    ): BleResult<Unit>

    suspend fun sendSettings(settings: SbMetronomeSettings): BleResult<Unit>
    suspend fun sendHapticPreview(waveform: SbHapticEffect): BleResult<Unit>
    suspend fun sendColorPreview(color: SbDeviceColor): BleResult<Unit>
    suspend fun sendHapticEffects(
        hapticEffects: IntArray,
        selectedAccentIndex: Int,
        preview: Boolean,
    ): BleResult<Unit>
    suspend fun setModality(modality: SbDeviceModality): BleResult<Unit>
    suspend fun setAccentColor(
        accent: Int,
        color: SbDeviceColor,
        isPlaying: Boolean,
    ): BleResult<Unit>
    /**
     * bar defaults to null, so setPlayState(true) passes null for bar; the shared-lease wrapper
     * forwards that null unchanged.
     */
    suspend fun setPlayState(isPlaying: Boolean, bar: Int? = null): BleResult<Unit>
    suspend fun setTapTimerActive(enabled: Boolean): BleResult<Unit>
    suspend fun sendTappingColor(color: SbDeviceColor): BleResult<Unit>
    suspend fun sendStatusColor(identifier: Int, color: SbDeviceColor): BleResult<Unit>
    suspend fun setLedFollow(enabled: Boolean): BleResult<Unit>
    suspend fun enableTapLinearRegression(): BleResult<Unit>
    suspend fun readPulseSettings(): BleResult<Unit>
    suspend fun setTapFeedback(enabled: Boolean): BleResult<Unit>
    suspend fun setRetainSettings(retain: Boolean): BleResult<Unit>
    suspend fun sendSyncBeatTime(
        phoneBeatTime: Float,
        deviceTimestamp: Int,
    ): BleResult<Unit>
    suspend fun requestTimestampSync(numberOfSyncs: Int): BleResult<Unit>
    suspend fun requestClassicSync(): BleResult<Unit>
    suspend fun sendClassicSyncSkew(skew: Float): BleResult<Unit>
    suspend fun setMode(mode: Int): BleResult<Unit>
    suspend fun sendSetlistControl(command: SetlistControlCommand): BleResult<Unit>
    suspend fun sendSetlistData(encodedSetlist: ByteArray): BleResult<Unit>
    suspend fun sendVibration(
        waveformId: Int,
        ledDuration: Int,
        accent: Int,
    ): BleResult<Unit>
    suspend fun setDiscreetMode(enabled: Boolean): BleResult<Unit>
    suspend fun setInteractionLights(status: Int): BleResult<Unit>
    suspend fun sendUserNotification(value: Byte): BleResult<Unit>
    suspend fun sendRingtoneStarted(): BleResult<Unit>
    suspend fun powerOff(): BleResult<Unit>
    suspend fun sendVoluntaryDisconnect(): BleResult<Unit>
    suspend fun setMultilinkAwareness(enabled: Boolean): BleResult<Unit>
    suspend fun releaseInteractionLock(): BleResult<Unit>
    suspend fun sendAdvertisementColor(color: SbDeviceColor): BleResult<Unit>
}
