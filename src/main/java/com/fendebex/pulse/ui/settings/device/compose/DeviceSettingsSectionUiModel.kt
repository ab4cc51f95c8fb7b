/*
 * Groups settings rows in list order under an optional title defaulting to null.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DeviceSettingsSectionUiModel(
    val title: String? = null,
    val rows: List<DeviceSettingsRowUiModel>
)
