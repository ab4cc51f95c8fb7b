/*
 * Status-text row that also records whether vibration is on, with its type fixed to OLD_INVALID.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingVibrations(
    override val labelText: String,
    val isVibrating: Boolean
) : DeviceSettingStatusText(
    DeviceSettingType.OLD_INVALID,
    labelText
)
