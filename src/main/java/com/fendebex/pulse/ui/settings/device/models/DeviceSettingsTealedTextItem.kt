/*
 * Describes a label-only settings row with an action callback and no mutable state, so the look of
 * the row comes only from its layout resource.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingsTealedTextItem(override val deviceSettingType: DeviceSettingType,
                                   val context: Context?,
                                   override val labelText: String,
                                   val onActionClicked: (Int) -> Unit) : DeviceSettingModelContract {
    /**
     * Every instance shares this layout.
     */
    override val layoutRes = R.layout.row_settings_teal_text
}
