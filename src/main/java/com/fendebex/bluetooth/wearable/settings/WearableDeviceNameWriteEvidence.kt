package com.fendebex.bluetooth.wearable.settings

/**
 * Describes what was proved when a device-name write returned.
 *
 * [WRITE_RESPONSE_ACKNOWLEDGED] means the write was acknowledged with a write response.
 *
 * [TRANSPORT_ACCEPTED_UNVERIFIED] means the transport accepted the write without the peripheral
 * acknowledging it.
 */
public enum class WearableDeviceNameWriteEvidence {
    /**
     * Ordered weakest evidence first; reordering changes ordinal and compareTo results.
     */
    TRANSPORT_ACCEPTED_UNVERIFIED,
    WRITE_RESPONSE_ACKNOWLEDGED
}
