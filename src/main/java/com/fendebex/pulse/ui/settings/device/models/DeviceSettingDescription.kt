package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R

/**
 * Row model. Its label is shown unless this row sits at the MIDI position and MIDI is unsupported.
 */
class DeviceSettingDescription(override val labelText: String) : DeviceSettingModelContract {
  override val layoutRes: Int
    get() = R.layout.row_description
}
