/*
 * Holds a switch row's label and TealSwitchCompat, found once at creation. It has no bind method,
 * so callers set the text and switch state directly.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.shopify.sample.R
import com.fendebex.pulse.ui.common.views.TealSwitchCompat

class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  var textView: TextView = itemView.findViewById(R.id.textView)
  var theSwitch: TealSwitchCompat = itemView.findViewById(R.id.switchView)
}
