/*
 * Shows a caller-supplied list of drawable resource ids in a RecyclerView. Each row inflates the
 * large gallery item layout, and the id at that position goes to the row's view holder.
 */
package com.fendebex.app.discover.ui.details.minuendo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.viewholders.LargeImagesSliderViewHolder

class LargeImagesSliderAdapter(private val imageSlides: List<Int>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = LargeImagesSliderViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_detail_gallery_large, parent, false)
    )

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) = (holder as LargeImagesSliderViewHolder).bind(imageSlides[position])

    override fun getItemCount(): Int = imageSlides.size

}
