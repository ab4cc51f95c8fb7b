/*
 * Describes a switch settings row that adds a fixed subtitle to the label. Its DeviceStatusFlag is
 * the only mutable field, so later updates can change only the switch state.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsSwitchNDescriptionItem(override val deviceSettingType: DeviceSettingType,
                                           val context: Context?,
                                           override val labelText: String,
                                           val subTitleText: String,
                                           var deviceStatusFlag: DeviceStatusFlag,
                                           val onActionClicked: (Int) -> Unit) : DeviceSettingModelContract {
    /**
     * This layout resource is what sets it apart from the plain switch item's layout.
     */
    override val layoutRes = R.layout.row_settings_switch_description
}
