/*
 * Shows body placements as a RecyclerView carousel. Their labels are resolved through the given
 * context when the adapter is built, and each row, inflated from item_pulse_wear_it_anywhere, is
 * bound by PulseWearItAnyWhereViewHolder.
 */
package com.fendebex.home.ui.details.core2.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.ui.details.core2.data.CoreDataUtil
import com.fendebex.home.ui.details.pulse.model.WearItModel
import com.fendebex.home.ui.details.pulse.viewholders.PulseWearItAnyWhereViewHolder

class CoreWearItAnyWhereAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once at construction, so the four labels stay in the language the context had then; a
     * later locale change needs a new adapter.
     */
    private val imageSlides: List<WearItModel> = CoreDataUtil.getWearItData(context)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(com.fendebex.home.R.layout.item_pulse_wear_it_anywhere, parent, false)
        return PulseWearItAnyWhereViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseWearItAnyWhereViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int {
        return imageSlides.size
    }
}
