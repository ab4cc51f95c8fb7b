/*
 * Binds one ReviewsModel to a review row. The image is loaded through Glide into the stars view,
 * and the reviewer and review text fill the title and description views.
 */
package com.fendebex.app.discover.ui.details.minuendo.viewholders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.model.ReviewsModel

class ReviewsViewHolder(val view: View) :
    RecyclerView.ViewHolder(view) {
    fun bind(item: ReviewsModel) {
        // reviewImage is loaded as a drawable resource id through Glide, tied to the view's
        // context.
        Glide.with(view.context).load(item.reviewImage).into(view.findViewById<AppCompatImageView>(R.id.iv_review_stars))
        // The reviewer name goes into the view with the title id, since the row has no separate
        // name field.
        view.findViewById<TextView>(R.id.tv_review_title).setText(item.reviewer)
        view.findViewById<TextView>(R.id.tv_review_description).setText(item.reviewText)
    }
}
