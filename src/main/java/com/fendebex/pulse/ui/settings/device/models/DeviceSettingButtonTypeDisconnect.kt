package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R

/**
 * Row model. ButtonViewHolder sends its clicks to onDisconnect on the listener.
 */
class DeviceSettingButtonTypeDisconnect(override val labelText: String) : DeviceSettingModelContract {
  override val layoutRes: Int
    get() = R.layout.row_disconnect_button
}
