package com.fendebex.bluetooth.wearable.settings.core

/** Write-with-response acknowledgement means GATT transport accepted the write. */
enum class CoreDeviceSettingsCommandEvidence {
    /**
     * The only evidence kind. It records acceptance by the GATT transport, not a reply from the
     * device.
     */
    WRITE_WITH_RESPONSE_TRANSPORT_ACKNOWLEDGED,
}
