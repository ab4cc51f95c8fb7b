/*
 * Fills one recycled row with an AccessoryModel. It sets the strap image and the title text, hides
 * the title when it has no text, and sends taps on the whole row to the AccessoryItemClick
 * listener given at construction.
 */
package com.fendebex.discover.ui.details.accessory.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.discover.ui.details.accessory.model.AccessoryModel

class AccessorySmallImagesViewHolder(
    val view: View,
    val listener: AccessoryItemClick,
) :
    RecyclerView.ViewHolder(view) {


    fun bind(item: AccessoryModel) {
        view.findViewById<ImageView>(R.id.iv_accessory_straps)?.setImageResource(item.strapImage)
        view.findViewById<TextView>(R.id.tv_accessory_straps).text = item.title

        // A null or empty title is hidden with gone(), so the row shows no empty caption; any
        // other title is shown again.
        if (!item.title.isNullOrEmpty())
            view.findViewById<TextView>(R.id.tv_accessory_straps).visible()
        else
            view.findViewById<TextView>(R.id.tv_accessory_straps).gone()

        // The click handler is set again on every bind, so a recycled holder reports the item it
        // now shows.
        view.setOnClickListener {
            listener.onAccessoryItemClicked(item)
        }

    }
}
