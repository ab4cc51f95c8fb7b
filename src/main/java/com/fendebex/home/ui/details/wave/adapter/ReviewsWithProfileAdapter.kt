/*
 * Shows a fixed list of reviews in a RecyclerView: each row is inflated from the
 * reviews-with-profile layout, wrapped in ReviewsWithProfileViewHolder, and filled by its bind
 * method with the review at that position.
 */
package com.fendebex.home.ui.details.wave.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel

class ReviewsWithProfileAdapter(
    val context: Context,
    val reviews: List<ReviewsModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reviews_with_profile, parent, false)
        return ReviewsWithProfileViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = reviews[position]
        (holder as ReviewsWithProfileViewHolder).bind(item)
    }

    override fun getItemCount(): Int {
        return reviews.size
    }

}
