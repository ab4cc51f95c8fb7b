package com.fendebex.bluetooth.wearable.practice

import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.flow.Flow

/** Practice tracking events and commands of a wearable device. */
interface WearableDevicePracticeTracking {
    /**
     * Events are separate from the commands. The shared-lease wrapper forwards them even after its
     * lease ends.
     */
    val events: Flow<WearablePracticeTrackingEvent>
    /**
     * Commands carry no reply data; the outcome shows only in the returned BleResult.
     */
    suspend fun sendPause(): BleResult<Unit>
    suspend fun sendContinue(): BleResult<Unit>
    suspend fun sendInstruments(payload: ByteArray): BleResult<Unit>
    suspend fun sendStreak(payload: ByteArray): BleResult<Unit>
    suspend fun sendActiveSession(payload: ByteArray): BleResult<Unit>
    suspend fun sendSessionEnded(): BleResult<Unit>

    /** Requests the watch's cached session. */
    suspend fun requestCachedSession(): BleResult<Unit>

    /** Requests the watch's current active-session snapshot. */
    suspend fun requestActiveSession(): BleResult<Unit>

    /** Acknowledges that the session sync succeeded. */
    suspend fun acknowledgeSessionSync(): BleResult<Unit>
}
