/*
 * Shows the WearItModel list that CoreDataUtil builds from a Context. It reuses the pulse screen's
 * row layout and its PulseWearItAnyWhereViewHolder.
 */
package com.fendebex.discover.ui.details.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.core2.data.CoreDataUtil
import com.fendebex.discover.ui.details.pulse.model.WearItModel
import com.fendebex.discover.ui.details.pulse.viewholders.PulseWearItAnyWhereViewHolder

class CoreWearItAnyWhereAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Built once at construction from the constructor's context, so the item count is fixed before
     * the first layout.
     */
    private val imageSlides: List<WearItModel> = CoreDataUtil.getWearItData(context)

    override fun getItemCount() = imageSlides.size

    /**
     * The cast holds only while onCreateViewHolder returns PulseWearItAnyWhereViewHolder; any
     * other holder throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseWearItAnyWhereViewHolder).bind(
            imageSlides[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pulse_wear_it_anywhere, parent, false)
        return PulseWearItAnyWhereViewHolder(view)
    }
}
