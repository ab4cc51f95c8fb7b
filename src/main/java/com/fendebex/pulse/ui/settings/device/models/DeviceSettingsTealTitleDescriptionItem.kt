/*
 * Describes a settings row with a label and a mutable status string. It has the same fields as
 * DeviceSettingsStatusItem and differs only in the layout resource it names.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsTealTitleDescriptionItem(override val deviceSettingType: DeviceSettingType,
                                             val context: Context?,
                                             override val labelText: String,
                                             var statusText: String,
                                             val onActionClicked: (Int) -> Unit) : DeviceSettingModelContract {
    override val layoutRes = R.layout.row_settings_teal_title_description
}
