/*
 * Setting row that pairs a label with a DeviceStatusFlag and is drawn with the flag-status layout.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsStatusFlagItem(
    override val deviceSettingType: DeviceSettingType,
    val context: Context?,
    override val labelText: String,
    var statusFlag: DeviceStatusFlag,
    val onActionClicked: (Int) -> Unit
) : DeviceSettingModelContract {

    override val layoutRes: Int
        get() = R.layout.row_settings_flag_status

}
