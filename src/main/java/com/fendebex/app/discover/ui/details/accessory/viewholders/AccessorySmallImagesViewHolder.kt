/*
 * Fills one recycled strap row with the model's image and title, and passes taps on the whole row
 * to the listener along with that same model.
 */
package com.fendebex.app.discover.ui.details.accessory.viewholders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.app.discover.ui.details.accessory.model.StrapModel

class AccessorySmallImagesViewHolder(
  val view: View,
  val listener: AccessoryItemClick
) : RecyclerView.ViewHolder(view) {
  fun bind(item: StrapModel) {
    // The safe call skips the image when the layout has no such view; the title lookup below has
    // no guard, so that view must exist.
    view.findViewById<AppCompatImageView>(R.id.iv_accessory_straps)?.setImageResource(item.strapImage)
    view.findViewById<TextView>(R.id.tv_accessory_straps).text = item.title

    // The listener is set again on every bind, so a recycled holder reports the item it shows now.
    view.setOnClickListener {
      listener.onAccessoryItemClicked(item)
    }
  }
}
