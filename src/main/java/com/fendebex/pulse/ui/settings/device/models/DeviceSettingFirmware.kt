package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R

/**
 * Row model. Only this type makes a firmware row open the software update on click.
 */
class DeviceSettingFirmware(override val labelText: String) : DeviceSettingModelContract {
  override val layoutRes: Int
    get() = R.layout.firmware_row
}
