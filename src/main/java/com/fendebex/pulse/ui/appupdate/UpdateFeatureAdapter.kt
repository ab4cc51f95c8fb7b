/*
 * Shows a list of update feature strings in a RecyclerView, where each string starts with a
 * three-character category prefix such as "(f)", "(n)" or "(u)" followed by its description. The
 * secondary constructor supplies the strings, the themed flag, the context and an inflater built
 * from that context, and row creation and icon lookup both read those fields. getItemViewType
 * picks the row kind per position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder splits each string into its prefix and body. The prefix is mapped to an icon
 * and a category word. Video row holders send taps on their thumbnail, play button and duration
 * label to a VideoClickedListener.
 */
package com.fendebex.pulse.ui.appupdate

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R

/**
 * There is one row per string, so the item count is simply the size of the list.
 */
class UpdateFeatureAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * After trimming, each entry is expected to begin with a three-character prefix, and the
     * characters after it are shown as the description.
     */
    private var text: List<String> = mutableListOf()
    /**
     * These view type ids are returned by getItemViewType and matched in onCreateViewHolder.
     */
    private val firmwareUpdateType = 0x1
    private val appUpdateTitleType = 0x2
    private val appUpdateTextType = 0x3
    private val appUpdateVideoType = 0x4
    /**
     * This value is shown unchanged in the duration label of every video row.
     */
    val AppUpdateWhatsNew = "10:36"

    /**
     * When false, every row uses the firmware layout. When true, rows are split into title and
     * text rows by prefix changes.
     */
    private var themed: Boolean = false
    private var context: Context? = null
    private var inflater: LayoutInflater? = null
    /**
     * This may be null, in which case video taps do nothing.
     */
    private var videoClickedListener: VideoClickedListener? = null

    /**
     * The inflater is built from the same context here, so onCreateViewHolder and
     * getDrawableForText rely on this constructor having run.
     */
    constructor(context: Context, text: List<String>, themed: Boolean, videoClickedListener: VideoClickedListener?) : this() {
        this.text = text
        this.themed = themed
        this.context = context
        this.inflater = LayoutInflater.from(context)
        this.videoClickedListener = videoClickedListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == firmwareUpdateType) {
            return FirmwareRowViewHolder(if (inflater != null) inflater!!.inflate(R.layout.row_firmware_feature, parent, false) else null!!)
        } else if (viewType == appUpdateVideoType) {
            return AppUpdateVideoRowType(if (inflater != null) inflater!!.inflate(R.layout.row_app_update_feature_video, parent, false) else null!!)
        } else if (viewType == appUpdateTitleType) {
            return AppUpdateTitleRowViewHolder(if (inflater != null) inflater!!.inflate(R.layout.row_app_update_feature_title, parent, false) else null!!)
        } else if (viewType == appUpdateTextType) {
            return AppUpdateTextRowViewHolder(if (inflater != null) inflater!!.inflate(R.layout.row_app_update_feature_text, parent, false) else null!!)
        } else {
            // Any view type not matched above gets the firmware row layout.
            return FirmwareRowViewHolder(if (inflater != null) inflater!!.inflate(R.layout.row_firmware_feature, parent, false) else null!!)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FirmwareRowViewHolder) {
            // The trim lambda strips spaces and control characters. Example: "  (u) Faster sync"
            // becomes "(u) Faster sync", the prefix "(u)" picks the updated icon, and the text "
            // Faster sync" is shown with the space after the prefix kept.
            val featureImage = this.getDrawableForText(text[position].trim { it <= ' ' }.subSequence(0, 3).toString())
            (holder as FirmwareRowViewHolder).imageView.setImageDrawable(featureImage)
            holder.textView.text = text[position].trim { it <= ' ' }.subSequence(3, text[position].trim { it <= ' ' }.length).toString()
        } else if (holder is AppUpdateTitleRowViewHolder) {
            // This length test uses the untrimmed string. An entry of three or fewer characters
            // hides the icon, the category word and the text.
            if (text[position].length > 3) {
                val featureImage = this.getDrawableForText(text[position].trim { it <= ' ' }.subSequence(0, 3).toString())
                (holder as AppUpdateTitleRowViewHolder).imageView.setImageDrawable(featureImage)
                // Visibility is set back to VISIBLE because a recycled holder may have been hidden
                // by the else branch for an earlier position.
                holder.imageView.visibility = View.VISIBLE
                holder.titleTextView.visibility = View.VISIBLE
                holder.textView.visibility = View.VISIBLE
                holder.titleTextView.text = this.getCategoryTitleForText(text[position].trim { it <= ' ' }.subSequence(0, 3).toString())
                holder.textView.text = text[position].trim { it <= ' ' }.subSequence(3, text[position].trim { it <= ' ' }.length).toString()
            } else {
                (holder as AppUpdateTitleRowViewHolder).imageView.visibility = View.GONE
                holder.titleTextView.visibility = View.GONE
                holder.textView.visibility = View.GONE
            }
        } else if (holder is AppUpdateTextRowViewHolder) {
            if (text[position].length > 3) {
                (holder as AppUpdateTextRowViewHolder).textView.text = text[position].trim { it <= ' ' }.subSequence(3, text[position].trim { it <= ' ' }.length).toString()
            }
        } else if (holder is AppUpdateVideoRowType) {
            (holder as AppUpdateVideoRowType).videoDurationTextView.text = AppUpdateWhatsNew
            // All three views in a video row call the same callback. The listener is read when the
            // click happens, not when the row is bound.
            holder.videoThumbnailImageView.setOnClickListener {
                if (videoClickedListener != null) {
                    videoClickedListener!!.onVideoClicked()
                }
            }
            holder.videoPlayButtonImageView.setOnClickListener {
                if (videoClickedListener != null) {
                    videoClickedListener!!.onVideoClicked()
                }
            }
            holder.videoDurationTextView.setOnClickListener {
                if (videoClickedListener != null) {
                    videoClickedListener!!.onVideoClicked()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return text.size
    }

    /**
     * Maps a prefix to its icon. "(f)" gives the fix icon and "(u)" the updated icon, while "(n)"
     * and any unrecognised prefix give the new icon.
     */
    private fun getDrawableForText(text: String): Drawable {
        val drawableId: Drawable = when (text) {
            "(f)" -> {
                ContextCompat.getDrawable(context!!, R.drawable.ic_firmware_feature_fix)!!
            }
            "(n)" -> {
                ContextCompat.getDrawable(context!!, R.drawable.ic_firmware_feature_new)!!
            }
            "(u)" -> {
                ContextCompat.getDrawable(context!!, R.drawable.ic_firmware_feature_updated)!!
            }
            else -> {
                ContextCompat.getDrawable(context!!, R.drawable.ic_firmware_feature_new)!!
            }
        }

        return drawableId
    }

    /**
     * Returns the section word for a prefix. Unrecognised prefixes fall back to "New", matching
     * the icon fallback in getDrawableForText.
     */
    private fun getCategoryTitleForText(text: String): String {
        var categoryTitle: String = "New"
        when (text) {
            "(f)" -> {
                categoryTitle = "Fixed"
            }
            "(n)" -> {
                categoryTitle = "New"
            }
            "(u)" -> {
                categoryTitle = "Updated"
            }
        }
        return categoryTitle
    }

    /**
     * In themed mode a heading appears only where the prefix changes, so the list has to be
     * grouped by category for each category to get a single heading. Example: the prefixes (n),
     * (n), (n), (f) give title, title, text, title rows, since position 1 is forced to be a title
     * and position 2 matches the row before it.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!themed) {
            firmwareUpdateType
        } else {
            // The first two rows are always title rows
            if (position == 0) {
                return appUpdateTitleType // Title text type
            }
            if (position == 1) {
                return appUpdateTitleType
            }
            // A row whose category prefix differs from the previous row starts a new section
            if (text[position].trim { it <= ' ' }.subSequence(0, 3).toString() != text[position - 1].trim { it <= ' ' }.subSequence(0, 3).toString()) {
                return appUpdateTitleType // Title text type
            }
            appUpdateTextType // Normal text type
        }
    }

    /**
     * The host implements this to react when any part of a video row is tapped.
     */
    interface VideoClickedListener {
        fun onVideoClicked()
    }

    /**
     * Holds the three views of the video row, and onBindViewHolder gives all of them the same
     * click handler.
     */
    inner class AppUpdateVideoRowType(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val videoThumbnailImageView: ImageView = itemView.findViewById(R.id.videoThumbnailImageView)
        internal val videoPlayButtonImageView: ImageView = itemView.findViewById(R.id.videoPlayButtonImageView)
        internal val videoDurationTextView: TextView = itemView.findViewById(R.id.videoDurationTextView)
    }

    /**
     * This is the only row layout used when the list is not themed, showing the prefix icon next
     * to the description.
     */
    inner class FirmwareRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var imageView: ImageView = itemView.findViewById(R.id.imageView)
        internal var textView: TextView = itemView.findViewById(R.id.textView)
    }

    // Title row of the themed App Update list
    inner class AppUpdateTitleRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var imageView: ImageView = itemView.findViewById(R.id.imageView)
        internal var titleTextView: TextView = itemView.findViewById(R.id.titleView)
        internal var textView: TextView = itemView.findViewById(R.id.textView)
    }

    // Normal text row of the themed App Update list
    inner class AppUpdateTextRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var textView: TextView = itemView.findViewById(R.id.textView)
    }
}
