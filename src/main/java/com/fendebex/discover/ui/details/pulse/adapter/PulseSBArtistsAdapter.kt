/*
 * Shows a list of video entries. Each entry goes to a PulseSBArtistsViewHolder, which renders it
 * and reports taps through the listener passed to this adapter.
 */
package com.fendebex.discover.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.discover.ui.details.pulse.view.FendeBexArtistVideoClickListener
import com.fendebex.discover.ui.details.pulse.viewholders.PulseSBArtistsViewHolder

class PulseSBArtistsAdapter(
    val context: Context,
    val items: List<PulseDetailVideoModel>,
    val listener: FendeBexArtistVideoClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder creates only this holder type. items is indexed
     * directly, so the list must not shrink while the view is showing it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseSBArtistsViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pulse_detail_videos,
            parent,
            false
        )
        return PulseSBArtistsViewHolder(view, listener)
    }
}
