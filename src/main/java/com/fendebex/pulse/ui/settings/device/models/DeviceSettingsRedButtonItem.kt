/*
 * Setting row holding only a label and a click handler, drawn with the red button layout.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsRedButtonItem(
    override val deviceSettingType: DeviceSettingType,
    val context: Context?,
    override val labelText: String,
    val onActionClicked: (Int) -> Unit
) : DeviceSettingModelContract {

    override val layoutRes: Int
        get() = R.layout.row_settings_red_button

}
