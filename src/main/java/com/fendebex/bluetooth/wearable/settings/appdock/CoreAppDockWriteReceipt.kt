/*
 * Records a confirmed app dock write: the product, the evidence, and the connection and service
 * generations it happened under.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

import com.fendebex.bluetooth.wearable.profile.WearableProduct

data class CoreAppDockWriteReceipt(
    val product: WearableProduct,
    val evidence: CoreAppDockWriteEvidence,
    val connectionGeneration: Long,
    val serviceGeneration: Long,
)
