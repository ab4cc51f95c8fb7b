/*
 * Renders a fixed list of reviews, each position binding one ReviewsModel into an inflated review
 * item.
 */
package com.fendebex.home.ui.details.minuendo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel
import com.fendebex.home.ui.details.minuendo.viewholders.ReviewsViewHolder

class ReviewsAdapter(val context: Context, val reviews: List<ReviewsModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Inflated with attachToRoot false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detail_reviews, parent, false)
        return ReviewsViewHolder(
            view
        )
    }

    /**
     * The cast relies on onCreateViewHolder returning ReviewsViewHolder for every viewType; adding
     * another item type would require changing both methods together.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as ReviewsViewHolder).bind(reviews[position])
    }

    override fun getItemCount(): Int = reviews.size
}
