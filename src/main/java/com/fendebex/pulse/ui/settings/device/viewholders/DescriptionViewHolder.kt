/*
 * Fills a description row's text. It shows the model label, but swaps in a MIDI incompatibility
 * message when the row is the MIDI item and MIDI is unavailable.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.shopify.sample.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.DeviceUtils
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract

class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val textView: TextView = itemView.findViewById(R.id.textView)

  fun bindView(
    context: Context?,
    item: DeviceSettingModelContract,
    position: Int,
    midiItemPosition: Int,
    midiState: SBMidiStateEnum
  ) {
    // The swap needs both conditions. The position must equal midiItemPosition, and either the
    // state is NOT_SUPPORTED or DeviceUtils reports no MIDI support for the context. The message
    // is the alert title, then ". ", then the OS compatibility message.
    if (position == midiItemPosition && (midiState == SBMidiStateEnum.NOT_SUPPORTED || !DeviceUtils.deviceSupportsMidi(context))) {
      textView.text = ContextUtils.getStringRes(
          context,
          com.fendebex.pulse.R.string.GENERAL_DEVICE_INCOMPATIBILITY_ALERT_TITLE
      ) + ". " + ContextUtils.getStringRes(
          context,
          com.fendebex.pulse.R.string.MIDI_SETTINGS_OS_COMPATIBILITY_ALERT_MESSAGE
      )
    } else {
      // Every other row shows the model label, including the MIDI row when MIDI works. This also
      // overwrites text left from an earlier bind.
      textView.text = item.labelText
    }
  }
}
