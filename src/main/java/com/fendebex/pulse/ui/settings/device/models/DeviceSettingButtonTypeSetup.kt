/*
 * Describes a settings list row drawn with the setup tutorial button layout, carrying only a label
 * and reporting the OLD_INVALID setting type.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingButtonTypeSetup(override val labelText: String) : DeviceSettingModelContract {
  override val deviceSettingType: DeviceSettingType
    get() = DeviceSettingType.OLD_INVALID

  override val layoutRes: Int
    get() = R.layout.row_setup_tutorial_button
}
