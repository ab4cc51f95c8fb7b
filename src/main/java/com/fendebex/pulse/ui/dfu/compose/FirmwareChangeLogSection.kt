/*
 * Pairs a change-log category with the text lines listed under it.
 */
package com.fendebex.pulse.ui.dfu.compose

internal data class FirmwareChangeLogSection(
    val type: FirmwareChangeLogType,
    val items: List<String>
)
