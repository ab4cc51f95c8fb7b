/*
 * Fills one review row from a ReviewsModel: Glide loads the star image and the profile picture
 * into their ImageViews, and the title, review text, name and location are set as text.
 */
package com.fendebex.discover.ui.details.wave.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel

class ReviewsWithProfileViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up by id on each bind, and every field is overwritten, so a recycled row
     * keeps nothing from its previous item.
     */
    fun bind(item : ReviewsModel) {
        Glide.with(view.context).load(item.reviewImage).into(view.findViewById<ImageView>(R.id.iv_review_stars))
        view.findViewById<TextView>(R.id.tv_review_title).text = item.title
        view.findViewById<TextView>(R.id.tv_review_description).text = item.reviewText
        view.findViewById<TextView>(R.id.tvName).text = item.reviewerName
        view.findViewById<TextView>(R.id.tvLocation).text = item.reviewerLocation
        Glide.with(view.context).load(item.profilePicture).into(view.findViewById<ImageView>(R.id.ivProfile))
    }
}
