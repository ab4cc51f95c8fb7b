/*
 * Setting row drawn as a separator; unlike the status-text and switch subclasses, it lets the
 * caller choose its setting type.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingSeparator(
    override val deviceSettingType: DeviceSettingType,
    override val labelText: String
) : DeviceSettingModelContract {

    /**
     * A getter with no backing field, so every instance reports the same separator layout.
     */
    override val layoutRes: Int
        get() = R.layout.row_separator
}
