/*
 * Fills one video row from a PulseDetailVideoModel and forwards taps to the listener given at
 * construction, passing the row's video link, so the holder itself never opens the video.
 */
package com.fendebex.home.ui.details.pulse.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.home.ui.details.pulse.view.FendeBexArtistVideoClickListener

class PulseSBArtistsViewHolder(
    val view:View,
    val listener: FendeBexArtistVideoClickListener
):
    RecyclerView.ViewHolder(view) {
    fun bind(item: PulseDetailVideoModel) {
        view.findViewById<ImageView>(R.id.iv_pulse_detail_videos).setImageResource(item.cover)
        view.findViewById<TextView>(R.id.tv_pulse_detail_videos_title).text = item.title
        // The duration string is shown exactly as stored, with no formatting here.
        view.findViewById<TextView>(R.id.tv_pulse_detail_videos_timer).text = item.duration
        // Each bind replaces the view's click listener, so a recycled row reports the link of the
        // item bound to it last.
        view.setOnClickListener {
            listener.onVideoItemClicked(item.videoLink)
        }
    }
}
