package com.fendebex.discover.ui.details.minuendo.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.InboxModel

/*View Holder Class that shows an image and its description from an "InboxModel"*/
class MediumImagesSliderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: InboxModel) {
        // Set directly, not through Glide, so the drawable is decoded on the UI thread during
        // bind.
        view.findViewById<ImageView>(R.id.iv_detail_gallery_meidum).setImageResource(item.image)
        view.findViewById<TextView>(R.id.tv_detail_gallery_medium).text = item.desc
    }
}
