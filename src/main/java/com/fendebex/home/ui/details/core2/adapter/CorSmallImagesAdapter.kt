/*
 * Shows a fixed carousel of drawable images in a RecyclerView. The adapter reads three resource
 * IDs from CoreDataUtil.getCoreSmallImages once, inflates item_pulse_wear_it_anywhere for every
 * row and hands each ID to CoreSmallImagesViewHolder.bind.
 */
package com.fendebex.home.ui.details.core2.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.ui.details.core2.data.CoreDataUtil
import com.fendebex.home.ui.details.core2.viewholders.CoreSmallImagesViewHolder

class CorSmallImagesAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val imageSlides: List<Int> = CoreDataUtil.getCoreSmallImages()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(com.fendebex.home.R.layout.item_pulse_wear_it_anywhere, parent, false)
        return CoreSmallImagesViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates CoreSmallImagesViewHolder;
     * adding a second view type would need a type check here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CoreSmallImagesViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int {
        return imageSlides.size
    }
}
