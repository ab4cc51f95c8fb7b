/*
 * Describes a plain label-only settings row. It has the same fields as
 * DeviceSettingsTealedTextItem and differs only in the layout it points to.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsTextItem(override val deviceSettingType: DeviceSettingType,
                             val context: Context?,
                             override val labelText: String,
                             val onActionClicked: (Int) -> Unit) : DeviceSettingModelContract {
    override val layoutRes = R.layout.row_settings_text
}
