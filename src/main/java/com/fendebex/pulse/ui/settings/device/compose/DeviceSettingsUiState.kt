/*
 * Bundles one screen's header, banners and sections with an isBusy flag that defaults to false.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DeviceSettingsUiState(
    val header: DeviceSettingsHeaderUiState,
    val banners: List<DeviceSettingsBannerUiModel>,
    val sections: List<DeviceSettingsSectionUiModel>,
    val isBusy: Boolean = false
)
