/*
 * Binds one large slide by loading the given image into its gallery image view through Glide.
 */
package com.fendebex.app.discover.ui.details.minuendo.viewholders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fendebex.app.discover.R

class LargeImagesSliderViewHolder(val view: View) :
    RecyclerView.ViewHolder(view) {
    /**
     * The Int goes straight to Glide's load, which treats it as a drawable resource id.
     */
    fun bind(image: Int) {
        // The image view is looked up by id on every bind and is not cached in the holder.
        Glide.with(view.context).load(image).into(view.findViewById<AppCompatImageView>(R.id.iv_detail_gallery_large))
    }
}
