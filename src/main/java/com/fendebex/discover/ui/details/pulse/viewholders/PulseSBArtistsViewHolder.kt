/*
 * Binds a PulseDetailVideoModel into a RecyclerView item and passes taps to the listener given at
 * construction. Each bind sets the cover, title and duration, then replaces the click handler on
 * the whole item view, so a recycled holder reports the link of the item it now shows.
 */
package com.fendebex.discover.ui.details.pulse.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.discover.ui.details.pulse.view.FendeBexArtistVideoClickListener

class PulseSBArtistsViewHolder(
    val view: View,
    val listener: FendeBexArtistVideoClickListener
) : RecyclerView.ViewHolder(view) {

    fun bind(item: PulseDetailVideoModel) {
        view.findViewById<ImageView>(R.id.iv_pulse_detail_videos)
            .setImageResource(item.cover)
        view.findViewById<TextView>(R.id.tv_pulse_detail_videos_title).text = item.title
        view.findViewById<TextView>(R.id.tv_pulse_detail_videos_timer).text = item.duration

        // The lambda captures this bind's item, so the listener gets that item's videoLink string
        // unchanged.
        view.setOnClickListener { listener.onVideoItemClicked(videoLink = item.videoLink) }
    }
}
