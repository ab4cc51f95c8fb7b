package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.wearable.profile.WearableProduct

/**
 * Records the evidence of a device-name write for a connection and service generation.
 */
public data class WearableDeviceNameWriteReceipt(
    val product: WearableProduct,
    val evidence: WearableDeviceNameWriteEvidence,
    val connectionGeneration: Long,
    val serviceGeneration: Long
)
