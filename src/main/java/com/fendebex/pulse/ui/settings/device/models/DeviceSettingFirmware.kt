/*
 * Describes the firmware settings row, drawn with the firmware row layout; FirmwareViewHolder
 * attaches the software update click only for this type.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingFirmware(override val labelText: String) : DeviceSettingModelContract {
  override val deviceSettingType: DeviceSettingType
    get() = DeviceSettingType.OLD_INVALID

  override val layoutRes: Int
    get() = R.layout.firmware_row
}
