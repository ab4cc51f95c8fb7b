/*
 * Shows one drawable resource in a large gallery image view using Glide.
 */
package com.fendebex.discover.ui.details.minuendo.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendebex.discover.R

/*Large Images Slider View*/
class LargeImagesSliderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Finds the ImageView again on every bind, and Glide loads the image in the background, tied
     * to the view's context.
     */
    fun bind(image: Int) {
        Glide.with(view.context)
            .load(image)
            .into(view.findViewById<ImageView>(R.id.iv_detail_gallery_large))
    }
}
