/*
 * One banner, tied to an action; the tint attribute defaults to null.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DeviceSettingsBannerUiModel(
    val action: DeviceSettingsAction,
    val iconRes: Int,
    val title: String,
    val description: String,
    val buttonText: String,
    val iconTintAttr: Int? = null
)
