/*
 * Switch setting row whose type is always OLD_INVALID, so a caller passes only its label.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingLockWheel(
    override val labelText: String
) : DeviceSettingSwitch(
    DeviceSettingType.OLD_INVALID,
    labelText
)
