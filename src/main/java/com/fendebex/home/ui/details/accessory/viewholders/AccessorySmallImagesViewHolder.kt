/*
 * Fills a recycled list row from an AccessoryModel and hands row clicks to the listener along with
 * that item.
 */
package com.fendebex.home.ui.details.accessory.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.home.R
import com.fendebex.home.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.home.ui.details.accessory.model.AccessoryModel

class AccessorySmallImagesViewHolder(
  val view: View,
  val listener: AccessoryItemClick,
) : RecyclerView.ViewHolder(view) {

  fun bind(item: AccessoryModel) {
    view.findViewById<ImageView>(R.id.iv_accessory_straps)?.setImageResource(item.strapImage)
    view.findViewById<TextView>(R.id.tv_accessory_straps).text = item.title
    // Both branches set the visibility, since a recycled row may keep the state left by an earlier
    // item.
    if (item.title.isNullOrEmpty()) {
      view.findViewById<View>(R.id.tv_accessory_straps).gone()
    } else {
      view.findViewById<View>(R.id.tv_accessory_straps).visible()
    }
    // Each bind replaces the listener, so a click reports the item bound last.
    view.setOnClickListener {
      listener.onAccessoryItemClicked(item)
    }
  }
}
