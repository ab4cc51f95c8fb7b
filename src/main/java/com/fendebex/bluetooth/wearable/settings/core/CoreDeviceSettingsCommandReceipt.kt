/*
 * Records a settings command, its product and evidence, and the connection and service generation
 * numbers stored with it.
 */
package com.fendebex.bluetooth.wearable.settings.core

import com.fendebex.bluetooth.wearable.profile.WearableProduct

data class CoreDeviceSettingsCommandReceipt(
    val command: CoreDeviceSettingsCommand,
    val product: WearableProduct,
    val evidence: CoreDeviceSettingsCommandEvidence,
    val connectionGeneration: Long,
    val serviceGeneration: Long
)
