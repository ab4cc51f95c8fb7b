/*
 * Lists ReviewsModel entries passed in by the caller. Each entry gets one inflated review row, and
 * the item count is the list's size.
 */
package com.fendebex.app.discover.ui.details.minuendo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.app.discover.ui.details.minuendo.viewholders.ReviewsViewHolder

class ReviewsAdapter(val context: Context, val reviews: List<ReviewsModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = ReviewsViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_detail_reviews, parent, false)
    )

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) = (holder as ReviewsViewHolder).bind(reviews[position])

    override fun getItemCount(): Int = reviews.size

}
