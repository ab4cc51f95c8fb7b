/*
 * Holds the values that a firmware update screen draws.
 */
package com.fendebex.pulse.ui.dfu.compose

/**
 * Only mode and descriptionText are required. The other fields default to empty text, zero
 * progress, no rows and an enabled action.
 */
data class FirmwareUpdateUiState(
    val mode: FirmwareUpdateScreenMode,
    val descriptionText: String,
    val firmwareVersion: String = "",
    val progressLabel: String = "",
    val progressPercent: Int = 0,
    val changeLogRows: List<String> = emptyList(),
    val isActionEnabled: Boolean = true
)
