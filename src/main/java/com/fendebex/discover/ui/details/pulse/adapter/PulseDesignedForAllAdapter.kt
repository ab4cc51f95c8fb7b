/*
 * Feeds the list from PulseDataUtil.getDesignedForAllData to a RecyclerView, with one inflated
 * item view per entry, bound in list order.
 */
package com.fendebex.discover.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.pulse.data.PulseDataUtil
import com.fendebex.discover.ui.details.pulse.viewholders.PulseDesignedForAllViewHolder

/**
 * Shows the fixed list from PulseDataUtil.getDesignedForAllData.
 */
class PulseDesignedForAllAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once when the adapter is built and held for its lifetime.
     */
    private val imageSlides = PulseDataUtil.getDesignedForAllData()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pulse_designed_for_all, parent, false)
        return PulseDesignedForAllViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates PulseDesignedForAllViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseDesignedForAllViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int = imageSlides.size
}
