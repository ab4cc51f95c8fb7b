/*
 * Fills one video row of the Pulse detail list with cover, title and duration. Taps on the row go
 * to the listener given at construction, along with that row's video link.
 */
package com.fendebex.app.discover.ui.details.pulse.viewholders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.app.discover.ui.details.pulse.view.FendeBexArtistVideoClickListener

/**
 * The ViewHolder for 'Sound Brenner Artists' item in the 'Pulse' detail page
 *
 */
class PulseSBArtistsViewHolder(
    val view: View,
    val listener: FendeBexArtistVideoClickListener
) :
    RecyclerView.ViewHolder(view) {

    fun bind(item: PulseDetailVideoModel) {
        view.findViewById<AppCompatImageView>(R.id.iv_pulse_detail_videos)
            .setImageResource(item.cover)
        view.findViewById<TextView>(R.id.tv_pulse_detail_videos_title).text =
            item.title
        view.findViewById<TextView>(R.id.tv_pulse_detail_videos_timer).text =
            item.duration
        // The click listener is replaced on every bind, so a recycled row reports the link of the
        // item it last showed, not an earlier one.
        view.setOnClickListener {
            listener.onVideoItemClicked(item.videoLink)
        }
    }
}
