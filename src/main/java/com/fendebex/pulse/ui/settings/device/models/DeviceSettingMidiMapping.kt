/*
 * Status-text setting row whose type is always OLD_INVALID, so a caller supplies only the label.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingMidiMapping(
    override val labelText: String
) : DeviceSettingStatusText(
    DeviceSettingType.OLD_INVALID,
    labelText
)
