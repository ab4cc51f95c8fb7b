package com.fendebex.pulse.ui.mediacontrol

import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo

/**
 * A simple interface to abstract the transport logic away
 */
interface MediaControlTransport {
    /**
     * Send a message to all available devices with the [info]. This is used
     * for device media info updates
     */
    fun sendMediaInfo(info: ProtoMediaInfo)

    /**
     * Send a message to update the available status of a device
     */
    fun sendAvailability(available: Boolean)

    /**
     * Returns how many devices the transport currently counts as connected.
     */
    fun connectedDeviceCount(): Int

    /**
     * Sends a message notifying devices of volume changes
     */
    fun sendVolume(volume: Int)
}
