/*
 * Holds the same fields as DeviceSettingsActionItem but is drawn with the red one-action layout,
 * so the two differ only in how they look.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsRedActionItem(
    override val deviceSettingType: DeviceSettingType,
    val context: Context?,
    val imgRes: Int,
    val titleText: String, val subTitleText: String?,
    val actionItemText: String,
    override val labelText: String,
    val onActionClicked: (Int) -> Unit
) : DeviceSettingModelContract {

    override val layoutRes: Int
        get() = R.layout.row_settings_one_action_red

}
