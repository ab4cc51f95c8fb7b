/*
 * Shows one card per title in a HowToVideosInfo, filling each card's title, duration and thumbnail
 * from arrays at the same position. Taps on the thumbnail or the play button pass the video id at
 * that position to the CardsListener. The row count comes only from titles, so durations,
 * thumbnail ids and youtubeIds must each hold at least as many entries. Every holder this adapter
 * creates is a CardViewHolder.
 */
package com.fendebex.pulse.ui.videos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R

/**
 * Class that manages the functionality of the RecyclerView
 */
class HowToVideosAdapter(
    context: Context,
    private val listener: CardsListener,
    private val videosInfo: HowToVideosInfo
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        // Null titles give zero rows.
        return videosInfo.titles?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardViewHolder) { //This is the card
            holder.videoTitleTextView.text = videosInfo.titles?.get(position) ?: ""
            // Indexed by position without a bounds check, so a durations array shorter than titles
            // throws here.
            holder.videoDurationTextView.text = videosInfo.durations[position]

            // getThumbnailIds builds a new array on every bind.
            holder.thumbnailImageView.setImageResource(videosInfo.getThumbnailIds()[position])
            // The lambda captures this bind's position; rebinding a recycled holder replaces the
            // listener.
            holder.thumbnailImageView.setOnClickListener {
                listener.onCardClicked(videosInfo.youtubeIds[position])
            }

            // Both the thumbnail and the play button open the same video.
            holder.videoPlayButtonImageView.setOnClickListener {
                listener.onCardClicked(videosInfo.youtubeIds[position])
            }
        }
    }

    /**
     * Inflates the card layout and returns the view holder for it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        return CardViewHolder(inflater.inflate(R.layout.card_how_to_video, parent, false))
    }

    /**
     * Class for reference to the views of each card's data item.
     */
    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var videoTitleTextView: TextView = itemView.findViewById(R.id.videoTitleTextView)
        var videoDurationTextView: TextView = itemView.findViewById(R.id.videoDurationTextView)
        var thumbnailImageView: ImageView = itemView.findViewById(R.id.videoThumbnailImageView)
        var videoPlayButtonImageView: ImageView = itemView.findViewById(R.id.videoPlayButtonImageView)


    }

    class SeparatorViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)

    interface CardsListener {
        /**
         * Open youtube video card
         */
        fun onCardClicked(videoId: String)
    }
}
