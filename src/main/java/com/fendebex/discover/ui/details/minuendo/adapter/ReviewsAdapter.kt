/*
 * Shows a caller-supplied list of reviews, one inflated row per entry. The row count follows
 * reviews.size, and each bind passes the entry at that position to ReviewsViewHolder.
 */
package com.fendebex.discover.ui.details.minuendo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.discover.ui.details.minuendo.viewholders.ReviewsViewHolder

class ReviewsAdapter(val context: Context, val reviews: List<ReviewsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return reviews.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReviewsViewHolder).bind(reviews[position])
    }

    /**
     * Passing false to inflate lets RecyclerView attach the row itself, while the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detail_reviews, parent, false)
        return ReviewsViewHolder(view)
    }
}
