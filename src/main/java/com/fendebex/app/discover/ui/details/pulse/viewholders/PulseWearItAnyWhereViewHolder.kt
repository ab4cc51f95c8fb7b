/*
 * Fills one 'Wear it anywhere' row of the Pulse detail list with an image resource and a
 * description from a WearItModel.
 */
package com.fendebex.app.discover.ui.details.pulse.viewholders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.pulse.model.WearItModel

/**
 * The ViewHolder for 'Wear it anywhere' item in the 'Pulse' detail page
 *
 */
class PulseWearItAnyWhereViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Only sets content; unlike the video row, no click handling is attached here.
     */
    fun bind(item: WearItModel) {
        view.findViewById<AppCompatImageView>(R.id.iv_pulse_detail_wear_it_any_where).setImageResource(
            item.image
        )
        view.findViewById<TextView>(R.id.tv_pulse_detail_wear_it_any_where).text = item.desc
    }
}
