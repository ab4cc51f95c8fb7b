/*
 * Three tones a settings row can take: normal, teal or red.
 */
package com.fendebex.pulse.ui.settings.device.compose

enum class DeviceSettingsRowTone {
    NORMAL,
    TEAL,
    RED
}
