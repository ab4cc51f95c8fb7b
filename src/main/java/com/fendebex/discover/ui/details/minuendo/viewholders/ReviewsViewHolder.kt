/*
 * Binds a ReviewsModel into a review row with a stars image, a title and a description.
 */
package com.fendebex.discover.ui.details.minuendo.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel

/*View Holder Class that shows a review from a "ReviewsModel"*/
class ReviewsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Only reviewImage, title and reviewText are shown, so the nullable reviewer fields never
     * reach the view.
     */
    fun bind(item: ReviewsModel) {
        // Glide loads the stars image in the background, so the text set below can appear first.
        Glide.with(view.context)
            .load(item.reviewImage)
            .into(view.findViewById<ImageView>(R.id.iv_review_stars))
        view.findViewById<TextView>(R.id.tv_review_title).text = item.title
        view.findViewById<TextView>(R.id.tv_review_description).text = item.reviewText
    }
}
