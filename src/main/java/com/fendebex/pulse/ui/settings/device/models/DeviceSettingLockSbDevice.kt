/*
 * Switch setting row whose type is always OLD_INVALID, so a caller supplies only the label text.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingLockSbDevice(
    override val labelText: String
) : DeviceSettingSwitch(
    DeviceSettingType.OLD_INVALID,
    labelText
)
