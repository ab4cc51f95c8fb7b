/*
 * Binds a title-and-value row for the device name, lights, vibrations or MIDI mapping models. The
 * model type picks the value shown and the listener navigation a click triggers. Values are read
 * from the SbDevice.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.shopify.sample.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum
import com.fendebex.pulse.ui.settings.device.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingDeviceName
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingLights
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingMidiMapping
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingVibrations

class StatusTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  /**
   * Both strings are read from the item view's context once, when the holder is created, and every
   * later bind reuses them.
   */
  private val enabledString: String = ContextUtils.getStringRes(itemView.context, com.fendebex.pulse.R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED)
  private val disabledString: String = ContextUtils.getStringRes(itemView.context, com.fendebex.pulse.R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
  var titleView: TextView = itemView.findViewById(R.id.textView)
  var valueView: TextView = itemView.findViewById(com.fendebex.pulse.R.id.valueTextView)

  fun bindView(
    item: DeviceSettingModelContract,
    deviceSettingsListener: DeviceSettingsListener?,
    device: SbDevice,
    midiState: SBMidiStateEnum
  ) {
    titleView.text = item.labelText
    // Alpha is reset to fully opaque on every bind, so only the MIDI mapping row can end up
    // dimmed.
    itemView.alpha = 1.0f

    if (item is DeviceSettingDeviceName) {
      valueView.text = device.name
      itemView.setOnClickListener { view -> deviceSettingsListener?.onDeviceNameNavigation() }
    } else if (item is DeviceSettingLights) {
      val enabled = if (device.isVisualEnabled) enabledString else disabledString

      valueView.text = enabled
      itemView.setOnClickListener { view -> deviceSettingsListener?.onLightColorNavigation() }
    } else if (item is DeviceSettingVibrations) {
      // When metronome modality is unsupported, the value text is not set, so it keeps whatever
      // the layout or an earlier bind left.
      if (device.supportsMetronomeModality) {
        val enabled = if (device.isHapticEnabled) enabledString else disabledString
        valueView.text = enabled
      }
      itemView.setOnClickListener { view -> deviceSettingsListener?.onHapticNavigation() }
    } else if (item is DeviceSettingMidiMapping) {
      // This compares by enum declaration order. Any state at or after ENABLED keeps the row
      // opaque. Earlier states dim it to 0.15, but it stays clickable.
      if (midiState >= SBMidiStateEnum.ENABLED) {
        itemView.alpha = 1.0f
      } else {
        itemView.alpha = 0.15f
      }

      itemView.setOnClickListener { view -> deviceSettingsListener?.onMidiMapping() }
    }
  }
}
