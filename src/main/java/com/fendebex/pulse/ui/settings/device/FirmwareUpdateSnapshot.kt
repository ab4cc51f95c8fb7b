/*
 * Cached firmware update lookup result, tied to one firmware revision.
 */
package com.fendebex.pulse.ui.settings.device

import com.parse.ParseObject

data class FirmwareUpdateSnapshot(
    val deviceFirmwareRevision: String,
    val parseObject: ParseObject?,
    val firmwareComparison: Int,
)
