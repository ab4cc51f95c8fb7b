/*
 * Fills one review row: bind copies the text fields of a ReviewsModel into four TextViews and has
 * Glide load the rating image and the reviewer portrait into two ImageViews.
 */
package com.fendebex.home.ui.details.wave.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel

class ReviewsWithProfileViewHolder(val view: View) :
    RecyclerView.ViewHolder(view) {
    fun bind(item: ReviewsModel) {
        // Views are looked up on every bind rather than cached; Glide replaces any earlier request
        // on the same ImageView, so a recycled row does not keep the previous review's image.
        Glide.with(view.context).load(item.reviewImage)
            .into(view.findViewById<ImageView>(R.id.iv_review_stars))
        view.findViewById<TextView>(R.id.tv_review_title).text = item.title
        view.findViewById<TextView>(R.id.tv_review_description).text = item.reviewText
        view.findViewById<TextView>(R.id.tvName).text = item.reviewerName
        view.findViewById<TextView>(R.id.tvLocation).text = item.reviewerLocation
        Glide.with(view.context).load(item.profilePicture)
            .into(view.findViewById<ImageView>(R.id.ivProfile))
    }
}
