/*
 * Binds the shared button row. One Button view gets its click action from the concrete model type,
 * so the disconnect and setup tutorial rows reuse a single holder.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingButtonTypeDisconnect
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingButtonTypeSetup
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract

class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val button: Button = itemView.findViewById(R.id.button)

  fun bindView(item: DeviceSettingModelContract, deviceSettingsListener: DeviceSettingsListener?) {
    // Other model types set no listener here, so the button keeps whatever listener it was last
    // given.
    when (item) {
      is DeviceSettingButtonTypeDisconnect ->
        this.button.setOnClickListener { view -> deviceSettingsListener?.onDisconnect() }
      is DeviceSettingButtonTypeSetup ->
        this.button.setOnClickListener { view -> deviceSettingsListener?.onSetupTutorial() }
    }

  }
}
