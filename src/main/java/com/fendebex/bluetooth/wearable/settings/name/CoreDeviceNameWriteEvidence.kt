/*
 * Lists the kinds of proof a device-name write can carry; only transport acknowledgement exists.
 */
package com.fendebex.bluetooth.wearable.settings.name

enum class CoreDeviceNameWriteEvidence {
    WRITE_WITH_RESPONSE_TRANSPORT_ACKNOWLEDGED,
}
