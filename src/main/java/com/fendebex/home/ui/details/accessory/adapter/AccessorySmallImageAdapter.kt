/*
 * Feeds a RecyclerView one row per AccessoryModel in imageSlides. Each holder gets the
 * row_accessory_straps layout and the model at its position. All holders share the one listener,
 * so taps are reported to the caller rather than handled here.
 */
package com.fendebex.home.ui.details.accessory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.R
import com.fendebex.home.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.home.ui.details.accessory.model.AccessoryModel
import com.fendebex.home.ui.details.accessory.viewholders.AccessorySmallImagesViewHolder

class AccessorySmallImageAdapter(
    val context: Context,
    val imageSlides: List<AccessoryModel>,
    val listener: AccessoryItemClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false lets RecyclerView attach the row itself while the parent still supplies
        // layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_accessory_straps, parent, false)
        return AccessorySmallImagesViewHolder(view, listener)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates AccessorySmallImagesViewHolder,
     * whatever the viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AccessorySmallImagesViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int {
        return imageSlides.size
    }
}
