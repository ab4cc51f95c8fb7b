/*
 * Records a device-name write's product and evidence together with the connection and service
 * generation counters attached to it.
 */
package com.fendebex.bluetooth.wearable.settings.name

import com.fendebex.bluetooth.wearable.profile.WearableProduct

data class CoreDeviceNameWriteReceipt(
    val product: WearableProduct,
    val evidence: CoreDeviceNameWriteEvidence,
    val connectionGeneration: Long,
    val serviceGeneration: Long,
)
