/*
 * Setting row holding an image, a title, an optional subtitle and an action label, drawn with the
 * one-action layout, with the click handler supplied by whoever builds it.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsActionItem(
    override val deviceSettingType: DeviceSettingType,
    val context: Context?,
    val imgRes: Int,
    val titleText: String, val subTitleText: String?,
    val actionItemText: String,
    override val labelText: String,
    val onActionClicked: (Int) -> Unit
) : DeviceSettingModelContract {

    override val layoutRes: Int
        get() = R.layout.row_settings_one_action

}
