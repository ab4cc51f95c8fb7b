/*
 * Shows the list from PulseDataUtil.getWearItData in a RecyclerView, in the same way as the
 * designed-for-all adapter. The list is built once from the context passed at construction. Each
 * row is inflated from item_pulse_wear_it_anywhere, and each position's WearItModel is handed to
 * PulseWearItAnyWhereViewHolder.
 */
package com.fendebex.app.discover.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.pulse.data.PulseDataUtil
import com.fendebex.app.discover.ui.details.pulse.model.WearItModel
import com.fendebex.app.discover.ui.details.pulse.viewholders.PulseWearItAnyWhereViewHolder

class PulseWearItAnyWhereAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This data source takes the constructor's context, not the parent context used in
     * onCreateViewHolder.
     */
    private val imageSlides: List<WearItModel> = PulseDataUtil.getWearItData(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pulse_wear_it_anywhere,
            parent,
            false
        )
        return PulseWearItAnyWhereViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The hard cast holds because onCreateViewHolder only returns this holder type.
        val mViewHolder = holder as PulseWearItAnyWhereViewHolder
        mViewHolder.bind(imageSlides[position])
    }

    /**
     * The count follows the list fetched at construction; an empty list means no binds happen.
     */
    override fun getItemCount(): Int = imageSlides.size
}
