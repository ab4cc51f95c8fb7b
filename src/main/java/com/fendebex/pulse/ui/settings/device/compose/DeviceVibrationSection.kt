/*
 * Groups vibration options under an optional title; with both defaults the section is untitled and
 * empty.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DeviceVibrationSection(
    val title: String? = null,
    val options: List<DeviceVibrationOption> = emptyList()
)
