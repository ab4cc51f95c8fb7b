/*
 * Fills one wear-it card from a WearItModel, setting its image by resource id and its description
 * text.
 */
package com.fendebex.home.ui.details.pulse.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.pulse.model.WearItModel

class PulseWearItAnyWhereViewHolder(val view: View):
    RecyclerView.ViewHolder(view) {
    /**
     * Both views are looked up again on every bind, and each id must exist in the bound layout.
     */
    fun bind(item: WearItModel) {
        view.findViewById<ImageView>(R.id.iv_pulse_detail_wear_it_any_where).setImageResource(item.image)
        view.findViewById<TextView>(R.id.tv_pulse_detail_wear_it_any_where).text = item.desc
    }
}
