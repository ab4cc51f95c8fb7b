/*
 * Describes a settings row with a label and a switch whose state is a DeviceStatusFlag, kept
 * mutable so it can change after the item is built.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsSwitchItem(override val deviceSettingType: DeviceSettingType,
                               val context: Context?,
                               override val labelText: String,
                               var deviceStatusFlag: DeviceStatusFlag,
                               val onActionClicked: (Int) -> Unit) : DeviceSettingModelContract {
    /**
     * This row layout is shared by every switch item.
     */
    override val layoutRes = R.layout.row_settings_switch
}
