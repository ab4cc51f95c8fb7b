/*
 * Feeds a list of StrapModel items into a RecyclerView: each row is an
 * AccessorySmallImagesViewHolder built from the row_accessory_straps layout and given the shared
 * click listener, and onBindViewHolder hands it the item at that position.
 */
package com.fendebex.app.discover.ui.details.accessory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.app.discover.ui.details.accessory.model.StrapModel
import com.fendebex.app.discover.ui.details.accessory.viewholders.AccessorySmallImagesViewHolder

class AccessorySmallImageAdapter(
    val context: Context, val imageSlides: List<StrapModel>,
    val listener: AccessoryItemClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return imageSlides.size
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView, not the inflater, adds the row to the
     * parent. viewType is ignored because every row uses the same holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AccessorySmallImagesViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_accessory_straps, parent, false), listener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates no other holder type.
        val accessoryImagesViewHolder = holder as AccessorySmallImagesViewHolder
        accessoryImagesViewHolder.bind(imageSlides[position])
    }
}
