/*
 * Feeds a caller-supplied list of drawable ids into a RecyclerView, one large gallery item per id;
 * item count and positions come straight from that list.
 */
package com.fendebex.home.ui.details.minuendo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.viewholders.LargeImagesSliderViewHolder

class LargeImagesSliderAdapter(
    private val imageSlides: List<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detail_gallery_large, parent, false)
        return LargeImagesSliderViewHolder(
            view
        )
    }

    /**
     * The cast relies on onCreateViewHolder returning this holder type for every viewType, and
     * position stays below getItemCount, so indexing imageSlides stays in range.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as LargeImagesSliderViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int = imageSlides.size
}
