/*
 * Shows the wearing-position slides, each an image with a localized label, by loading them once
 * from PulseDataUtil and binding them through PulseWearItAnyWhereViewHolder.
 */
package com.fendebex.discover.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.pulse.data.PulseDataUtil
import com.fendebex.discover.ui.details.pulse.viewholders.PulseWearItAnyWhereViewHolder

class PulseWearItAnyWhereAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The slides are built once, when the adapter is constructed, using the given context. The
     * labels are therefore resolved in that context's language, and the count stays at the six
     * entries that getWearItData returns.
     */
    private val imageSlides = PulseDataUtil.getWearItData(context)

    override fun getItemCount(): Int {
        return imageSlides.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseWearItAnyWhereViewHolder).bind(imageSlides[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pulse_wear_it_anywhere, parent, false
        )
        return PulseWearItAnyWhereViewHolder(view)
    }
}
