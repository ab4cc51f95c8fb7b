/*
 * Wraps another media control so that outgoing commands reach it only while isLeaseActive returns
 * true. Otherwise each send returns a CLOSED failure tagged with the operation and the device
 * address, and the delegate is never called. Incoming events pass straight through from the
 * delegate whatever the lease state is. The lease is checked on every call, so a lease released
 * between calls takes effect on the next send.
 */
package com.fendebex.bluetooth.wearable.media

import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity

import kotlinx.coroutines.flow.Flow

internal class SharedLeaseWearableDeviceMediaControl(
    private val delegate: WearableDeviceMediaControl,
    private val identity: WearableIdentity,
    private val isLeaseActive: () -> Boolean,
) : WearableDeviceMediaControl {
    override val events: Flow<WearableMediaControlEvent> = delegate.events

    override suspend fun sendAvailability(available: Boolean): BleResult<Unit> =
        if (isLeaseActive()) {
            delegate.sendAvailability(available)
        } else {
            releasedFailure("availability")
        }

    override suspend fun sendMediaInfo(info: ProtoMediaInfo): BleResult<Unit> =
        if (isLeaseActive()) {
            delegate.sendMediaInfo(info)
        } else {
            releasedFailure("info")
        }

    override suspend fun sendVolume(volume: Int): BleResult<Unit> =
        if (isLeaseActive()) {
            delegate.sendVolume(volume)
        } else {
            releasedFailure("volume")
        }

    /**
     * The operation name becomes part of a key such as wearable.shared.media.volume.
     */
    private fun releasedFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                BleFailureCode.CLOSED,
                "The shared wearable lease has been released.",
                "wearable.shared.media.$operation",
                identity.address,
            ),
        )
}
