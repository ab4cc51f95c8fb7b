/*
 * Describes one settings row that shows a label with a status string and holds an Int callback for
 * its action.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsStatusItem(override val deviceSettingType: DeviceSettingType,
                               val context: Context?,
                               override val labelText: String,
                               var statusText: String,
                               val onActionClicked: (Int) -> Unit) : DeviceSettingModelContract {
    /**
     * Fixed per class, so every status item uses this same row layout.
     */
    override val layoutRes = R.layout.row_settings_status
}
