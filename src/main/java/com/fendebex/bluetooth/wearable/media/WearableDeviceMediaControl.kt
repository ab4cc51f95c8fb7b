package com.fendebex.bluetooth.wearable.media

import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.transport.BleResult

import kotlinx.coroutines.flow.Flow

/**
 * Each send returns a BleResult instead of throwing, so callers must check for Failure explicitly.
 */
interface WearableDeviceMediaControl {
    /** Media commands received from the wearable. */
    val events: Flow<WearableMediaControlEvent>

    /** Sends the media session availability to the wearable. */
    suspend fun sendAvailability(available: Boolean): BleResult<Unit>

    /** Sends media info to the wearable. */
    suspend fun sendMediaInfo(info: ProtoMediaInfo): BleResult<Unit>

    /** Sends the volume to the wearable. */
    suspend fun sendVolume(volume: Int): BleResult<Unit>
}
