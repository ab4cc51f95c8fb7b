/*
 * Fills a medium gallery cell from an InboxModel, putting its resource id into an ImageView and
 * its desc into a TextView.
 */
package com.fendebex.home.ui.details.minuendo.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.InboxModel

class MediumImagesSliderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Sets the image synchronously with setImageResource, unlike the Glide loading in the other
     * holders, and repeats both findViewById lookups on every bind.
     */
    fun bind(item: InboxModel) {
        view.findViewById<ImageView>(R.id.iv_detail_gallery_meidum).setImageResource(item.image)
        view.findViewById<TextView>(R.id.tv_detail_gallery_medium).text = item.desc
    }
}
