/*
 * Binds one image into a large gallery ImageView, loading it through Glide with the view's
 * context.
 */
package com.fendebex.home.ui.details.minuendo.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendebex.home.R

class LargeImagesSliderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looks up the ImageView again on every bind instead of caching it; Glide loads the resource
     * id asynchronously.
     */
    fun bind(image: Int) {
        Glide.with(view.context).load(image).into(view.findViewById<ImageView>(R.id.iv_detail_gallery_large))
    }
}
