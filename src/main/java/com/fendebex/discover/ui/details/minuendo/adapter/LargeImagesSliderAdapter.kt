package com.fendebex.discover.ui.details.minuendo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.viewholders.LargeImagesSliderViewHolder

/**
 * Shows one large gallery image per drawable resource id.
 */
class LargeImagesSliderAdapter(private val imageSlides: List<Int>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_detail_gallery_large, parent, false)
        return LargeImagesSliderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LargeImagesSliderViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int = imageSlides.size
}
