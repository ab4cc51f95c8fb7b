/*
 * Shows the in-the-box gallery in a RecyclerView: the image and caption list is built once from
 * the constructor's context, and each position binds one entry into a medium gallery item.
 */
package com.fendebex.home.ui.details.minuendo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.data.MinuendoDetailsDataUtil
import com.fendebex.home.ui.details.minuendo.viewholders.MediumImagesSliderViewHolder

class MediumImagesSliderAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Resolved once at construction, so captions keep the language of that context and are not
     * re-read afterwards; a new adapter is needed to pick up other resources.
     */
    private val imageSlides = MinuendoDetailsDataUtil.getInboxGalleryModel(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detail_gallery_medium, parent, false)
        return MediumImagesSliderViewHolder(
            view
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as MediumImagesSliderViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int = imageSlides.size
}
