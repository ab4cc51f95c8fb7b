/*
 * Binds one InboxModel to a medium gallery item by putting its image resource into the image view
 * and its description into the text view.
 */
package com.fendebex.app.discover.ui.details.minuendo.viewholders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.model.InboxModel

class MediumImagesSliderViewHolder(val view: View) :
    RecyclerView.ViewHolder(view) {
    fun bind(item: InboxModel) {
        // The image is set at once with setImageResource, unlike the large-slide and review
        // holders, which load through Glide.
        view.findViewById<AppCompatImageView>(R.id.iv_detail_gallery_meidum).setImageResource(item.image)
        view.findViewById<TextView>(R.id.tv_detail_gallery_medium).setText(item.desc)
    }
}
