/*
 * Feeds the Minuendo in-the-box gallery into a RecyclerView. The item list is built once from
 * MinuendoDetailsDataUtil when the adapter is created, so its size is fixed for the adapter's
 * life. Each row is inflated from the medium gallery layout, and binding hands one InboxModel to
 * its holder.
 */
package com.fendebex.discover.ui.details.minuendo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.data.MinuendoDetailsDataUtil
import com.fendebex.discover.ui.details.minuendo.viewholders.MediumImagesSliderViewHolder

class MediumImagesSliderAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val imageSlides = MinuendoDetailsDataUtil.getInboxGalleryModel(context)

    override fun getItemCount(): Int {
        return imageSlides.size
    }

    /**
     * The cast holds because onCreateViewHolder builds only MediumImagesSliderViewHolder; adding a
     * second view type would make it throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MediumImagesSliderViewHolder).bind(imageSlides[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detail_gallery_medium, parent, false)
        return MediumImagesSliderViewHolder(view)
    }
}
