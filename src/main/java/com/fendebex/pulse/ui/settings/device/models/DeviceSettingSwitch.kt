/*
 * Open base for on/off setting rows, drawn with the text-switch layout; the lock, tap, wheel and
 * preserver rows extend it and fix their type to OLD_INVALID.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

open class DeviceSettingSwitch(
    override val deviceSettingType: DeviceSettingType,
    override val labelText: String
) : DeviceSettingModelContract {

    /**
     * Subclasses inherit this getter and share its layout.
     */
    override val layoutRes: Int
        get() = R.layout.row_app_settings_text_switch

}
