/*
 * Shows the in-box gallery. At construction it builds its items from MinuendoDetailsDataUtil, then
 * for each row inflates the medium gallery layout and binds the InboxModel at that position.
 */
package com.fendebex.app.discover.ui.details.minuendo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.data.MinuendoDetailsDataUtil
import com.fendebex.app.discover.ui.details.minuendo.model.InboxModel
import com.fendebex.app.discover.ui.details.minuendo.viewholders.MediumImagesSliderViewHolder

class MediumImagesSliderAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once when the adapter is created, so captions are looked up with the constructor's
     * context and the list never changes afterwards; with the current data it holds eight items.
     */
    private val imageSlides: List<InboxModel> = MinuendoDetailsDataUtil.getInboxGalleryModel(context)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = MediumImagesSliderViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_detail_gallery_medium, parent, false)
    )

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) = (holder as MediumImagesSliderViewHolder).bind(imageSlides[position])

    override fun getItemCount(): Int = imageSlides.size

}
