/*
 * Shows a fixed list of reviews in a RecyclerView: the adapter inflates one review row layout per
 * item and hands the model at each position to ReviewsWithProfileViewHolder, which fills in the
 * row.
 */
package com.fendebex.discover.ui.details.wave.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel

class ReviewsWithProfileAdapter(val context: Context, val reviews: List<ReviewsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return reviews.size
    }
    /**
     * The cast always holds because onCreateViewHolder returns only ReviewsWithProfileViewHolder,
     * and there is a single view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReviewsWithProfileViewHolder).bind(reviews[position])
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reviews_with_profile, parent, false)
        return ReviewsWithProfileViewHolder(view)
    }
}
