/*
 * Binds each ContentRowItem to an item_trending card. The card shows the title, a
 * duration-and-tags line, the authors, a Glide-loaded thumbnail, an article or video icon, badges
 * and a progress bar. There is a single view type, so every holder is a MyHolder whose views are
 * looked up once when it is created. The caller sets the click callback as a property after
 * construction.
 */
package com.fendebex.pulse.ui.learn.views.trending

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.ContentType

class TrendingAdapter(
    private val context: Context,
    internal var data: List<ContentRowItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var onClickItemListener: ((ContentRowItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_trending, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as MyHolder

        // A position outside the list falls back to the first item. With an empty list, getOrNull
        // yields null.
        val dataItem = if (position >= 0 && position < data.size) {
            data[position]
        } else {
            data.getOrNull(0)
        }

        // Setting data
        myHolder.title?.text = dataItem?.titleText
        // Joins the two fields with a bar: a duration of A and tags of B give "A | B".
        myHolder.info?.text = "${dataItem?.durationText} | ${dataItem?.tagsText}"
        myHolder.author?.text = dataItem?.authorsText

        myHolder.thumbnail?.let {
            Glide.with(it)
                .load(dataItem?.thumbnailImageFile?.url)
                .centerCrop()
                .into(it)
        }

        myHolder.type?.let {
            // Any content type other than ARTICLE, including a null type, gets the video icon.
            it.setImageResource(
                if (dataItem?.contentType == ContentType.ARTICLE) {
                    R.drawable.ic_article
                } else {
                    R.drawable.ic_video
                }
            )
        }

        // Badges
        myHolder.newBadgeTextView?.isVisible = dataItem?.isNew!!

        // Badge visibility follows the item's boolean flags directly.
        myHolder.watchedBadgeImageView?.isVisible = dataItem?.watched!!

        // The plus badge sits on the left for watched items and on the right otherwise, so at most
        // one of the two shows. For example, showPlusBadge true with watched false shows only the
        // right badge.
        myHolder.leftPlusBadgeImageView?.isVisible = dataItem?.showPlusBadge!! && dataItem.watched

        myHolder.rightPlusBadgeImageView?.isVisible =
            dataItem?.showPlusBadge!! && !dataItem.watched

        // Show progress
        (myHolder.videoProgressView?.layoutParams as LinearLayout.LayoutParams).let {
            // Sets the progress view's LinearLayout weight to progressPercentage, so its share of
            // the row's width follows the item's progress. The cast requires the view's parent to
            // be a LinearLayout.
            it.weight = dataItem?.progressPercentage!!
        }

        // The lambda captures the item from this binding, so a recycled holder reports the item it
        // was most recently bound to.
        myHolder.root?.setOnClickListener {
            dataItem?.let { onClickItemListener?.invoke(it) }
        }
    }

    override fun getItemCount() = data.size

    /**
     * Every view is looked up once here and kept in a nullable field, because findViewById returns
     * null for an id missing from the layout.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var thumbnail: ImageView? = itemView.findViewById(R.id.img_thumbnail)
        var title: MaterialTextView? = itemView.findViewById(R.id.tv_title)
        var info: MaterialTextView? = itemView.findViewById(R.id.tv_info_video)
        var author: MaterialTextView? = itemView.findViewById(R.id.tv_author)
        var type: ImageView? = itemView.findViewById(R.id.img_type_trending)

        var newBadgeTextView: TextView? = itemView.findViewById(R.id.tv_status)
        var leftPlusBadgeImageView: ImageView? = itemView.findViewById(R.id.img_plus_badge_left)
        var rightPlusBadgeImageView: ImageView? = itemView.findViewById(R.id.img_plus_badge_right)
        var watchedBadgeImageView: ImageView? = itemView.findViewById(R.id.img_watched_badge)

        var videoProgressView: View? = itemView.findViewById(R.id.view_video_progress)

        var root: LinearLayout? = itemView.findViewById(R.id.ln_root)
    }
}
