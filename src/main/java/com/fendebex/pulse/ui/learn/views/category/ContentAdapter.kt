/*
 * Lists the content items of one category, inflating a vertical or a horizontal item layout
 * according to the orientation. getItemCount caps a vertical list at a few items unless the
 * secondary constructor turns the cap off. Each holder looks up its item by position and fills in
 * the thumbnail, title, type icon, metadata, badges and progress. Item clicks go to
 * onClickItemListener, which CategoryItemView sets so the content item is passed upward.
 */
package com.fendebex.pulse.ui.learn.views.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.parse.GetDataCallback
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.ContentType

class ContentAdapter(context: Context,
                     internal var contentRowItems: List<ContentRowItem>,
                     val orientation: CategoryOrientation) : RecyclerView.Adapter<ContentAdapter.ContentViewHolder>() {

    companion object {
        /**
         * The cap that getItemCount applies to vertical lists while isLimitRow is true.
         */
        const val VERTICAL_LIST_MAX_ITEM = 3
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var isLimitRow: Boolean = true
    /**
     * Always vertical; passing false for isLimitRow shows every item instead of at most three.
     */
    constructor(context: Context, contentRowItems: List<ContentRowItem>, isLimitRow: Boolean) : this(context, contentRowItems, CategoryOrientation.VERTICAL) {
        this.isLimitRow = isLimitRow
    }

    var onClickItemListener : ((ContentRowItem) -> Unit?)? = null

    private val thumbnailImageDataInBackground: Unit
        get() {
            for (contentRowItem in contentRowItems) {
                contentRowItem.run {
                    val file = thumbnailImageFile
                    file?.getDataInBackground(GetDataCallback { _, _ -> })
                }
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val itemView = when (orientation) {
            CategoryOrientation.VERTICAL ->  inflater.inflate(R.layout.item_content_vertical, parent, false)
            else -> inflater.inflate(R.layout.item_content_horizontal, parent, false)
        }
        return ContentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        holder.onBindViewHolder(position)
    }

    override fun getItemCount(): Int {
        // For example, a capped vertical list of 5 items shows 3 and one of 2 items shows 2.
        // Horizontal lists and uncapped vertical lists show every item.
        return if (orientation == CategoryOrientation.VERTICAL && isLimitRow) contentRowItems.size.coerceAtMost(VERTICAL_LIST_MAX_ITEM)
        else contentRowItems.size
    }

    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val thumbnailImageView: ImageView
        private val titleTextView: TextView
        private val contentTypeImageView: ImageView
        private val contentDurationAndTagsTextView: TextView
        private val authorsTextview: TextView
        private val newBadgeTextView: TextView
        private val leftPlusBadgeImageView: ImageView
        private val rightPlusBadgeImageView: ImageView
        private val watchedBadgeImageView: ImageView
        private val videoProgressView: View
        private val thumbOverlayView: View

        /**
         * Both item layouts need every one of these ids, because each field is declared non-null.
         */
        init {
            thumbnailImageView = itemView.findViewById(R.id.img_thumbnail)
            titleTextView = itemView.findViewById(R.id.tv_title)
            contentTypeImageView = itemView.findViewById(R.id.iv_content_type)
            contentDurationAndTagsTextView = itemView.findViewById(R.id.tv_content_duration_and_tags)
            authorsTextview = itemView.findViewById(R.id.tv_author)
            newBadgeTextView = itemView.findViewById(R.id.tv_badge_new)
            leftPlusBadgeImageView = itemView.findViewById(R.id.img_plus_badge_left)
            rightPlusBadgeImageView = itemView.findViewById(R.id.img_plus_badge_right)
            watchedBadgeImageView = itemView.findViewById(R.id.img_watched_badge)
            videoProgressView = itemView.findViewById(R.id.view_video_progress)
            thumbOverlayView = itemView.findViewById(R.id.thumbOverlayView)
        }

        fun onBindViewHolder(position: Int) {
            // Falls back to the first item (or nothing) when the position is out of range
            val contentRowItem = if(position in contentRowItems.indices)  contentRowItems[position] else contentRowItems.getOrNull(0)

            contentRowItem?.run {
                // Glide is bound to the item view's context and center-crops the thumbnail into
                // the image view.
                Glide.with(itemView.context)
                    .load(thumbnailImageFile?.url)
                    .centerCrop()
                    .into(thumbnailImageView)

                titleTextView.text = titleText

                // content type icon
                contentTypeImageView.setImageResource(
                    when (contentType) {
                    ContentType.ARTICLE -> R.drawable.ic_article
                    ContentType.VIDEO -> R.drawable.ic_video
                })
                contentDurationAndTagsTextView.text = String.format("       %s | %s", durationText, tagsText)
                authorsTextview.text = authorsText
                newBadgeTextView.visibility = if(isNew) View.VISIBLE else View.GONE

                // Watched items show the watched badge and the overlay. The plus badge appears on
                // the left when the item is watched and on the right otherwise, so at most one
                // plus badge is visible.
                watchedBadgeImageView.visibility = if (watched) View.VISIBLE else View.GONE
                thumbOverlayView.visibility = if (watched) View.VISIBLE else View.GONE
                leftPlusBadgeImageView.visibility = if (showPlusBadge && watched) View.VISIBLE else View.GONE
                rightPlusBadgeImageView.visibility = if (showPlusBadge && !watched) View.VISIBLE else View.GONE
                val layoutParams = videoProgressView.layoutParams as LinearLayout.LayoutParams
                // The progress view's share of space along its parent LinearLayout is this weight
                // relative to the weights of its siblings.
                layoutParams.weight = progressPercentage

                // click item
                itemView.setOnClickListener {
                    // Here this is the bound ContentRowItem from run. The listener is reattached
                    // on every bind, so a recycled view reports its current item.
                    onClickItemListener?.invoke(this)
                }
            }
        }
    }
}
