/*
 * Feeds a fixed list of PulseDetailVideoModel to a RecyclerView. onCreateViewHolder inflates each
 * item view and passes the listener to its holder, and onBindViewHolder hands the holder the model
 * at its position.
 */
package com.fendebex.home.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.R
import com.fendebex.home.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.home.ui.details.pulse.view.FendeBexArtistVideoClickListener
import com.fendebex.home.ui.details.pulse.viewholders.PulseSBArtistsViewHolder

/**
 * Lists the given artist videos in order; a tap on one reaches the listener through its holder.
 */
class PulseSBArtistsAdapter(
    val context: Context,
    val items: List<PulseDetailVideoModel>,
    val listener: FendeBexArtistVideoClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * The cast holds because onCreateViewHolder returns PulseSBArtistsViewHolder for every
     * viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseSBArtistsViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated against parent for its layout params but not attached; RecyclerView adds the
        // view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pulse_detail_videos, parent, false)
        return PulseSBArtistsViewHolder(view, listener)
    }
}
