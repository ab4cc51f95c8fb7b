/*
 * Binds a firmware status row: a title from the model, and a value text whose wording, colour and
 * visibility follow an integer firmwareState. Each bind first resets the progress bar, the value
 * visibility and the colour, then applies the state. Only firmware models then get the software
 * update click handler.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.shopify.sample.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.invisible
import com.fendebex.commons.util.visible
import com.fendebex.pulse.ui.settings.device.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingFirmware
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract

class FirmwareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val titleView: TextView = itemView.findViewById(R.id.textView)
  val valueView: TextView = itemView.findViewById(com.fendebex.pulse.R.id.valueTextView)
  val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
  /**
   * Captured once at construction, so each bind can restore the layout's original value colours
   * after state 1 tints them.
   */
  private val defaultValueTextColors = valueView.textColors

  fun bindView(
    context: Context,
    item: DeviceSettingModelContract,
    firmwareState: Int,
    deviceSettingsListener: DeviceSettingsListener?
  ) {
    titleView.text = item.labelText

    // These resets run before the state switch because holders are reused. Without them, a tint or
    // a hidden value from an earlier bind would carry over.
    progressBar.gone()
    valueView.visible()
    valueView.setTextColor(defaultValueTextColors)

    // States -1 and 4 hide the value but keep its space. A state outside -1..4 keeps the visible
    // value with whatever text it last had.
    when (firmwareState) {
      -1 -> {
        valueView.invisible()
      }
      0 -> {
        valueView.text = ContextUtils.getStringRes(context, com.fendebex.pulse.R.string.DEVICE_FIRMWARE_STATUS_UP_TO_DATE)
        valueView.setBackgroundResource(0)
      }
      1 -> {
        valueView.text = "1"
        valueView.setTextColor(ContextCompat.getColor(context, com.fendebex.pulse.R.color.SBPrimaryColorDark))
      }
      2 -> valueView.text = ContextUtils.getStringRes(
          context,
          com.fendebex.pulse.R.string.DEVICES_FIRMWARE_STATUS_RECOMMENDED
      )
      3 -> valueView.text = ContextUtils.getStringRes(
          context,
          com.fendebex.pulse.R.string.DEVICE_FIRMWARE_STATUS_NECESSARY
      )
      4 -> valueView.invisible()
    }

    if (item is DeviceSettingFirmware) {
      itemView.setOnClickListener { view -> deviceSettingsListener?.onSoftwareUpdate() }
    }
  }
}
