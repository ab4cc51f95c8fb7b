/*
 * Shows one ReviewsModel in a list row: the review image is loaded through Glide into the stars
 * ImageView, and the title and review text go into two TextViews.
 */
package com.fendebex.home.ui.details.minuendo.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel

class ReviewsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each call overwrites all three views, so a recycled row keeps nothing from its previous item
     * in them.
     */
    fun bind(item: ReviewsModel) {
        Glide.with(view.context).load(item.reviewImage).into(view.findViewById<ImageView>(R.id.iv_review_stars))
        view.findViewById<TextView>(R.id.tv_review_title).text = item.title
        view.findViewById<TextView>(R.id.tv_review_description).text = item.reviewText
    }
}
