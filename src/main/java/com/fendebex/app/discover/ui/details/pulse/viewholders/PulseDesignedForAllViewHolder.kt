/*
 * Fills one 'Designed for all' row of the Pulse detail list from a DesignedForAllMusiciansModel,
 * using two image resources and two text fields.
 */
package com.fendebex.app.discover.ui.details.pulse.viewholders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.pulse.model.DesignedForAllMusiciansModel

/**
 * The ViewHolder for 'Designed for all' item in the 'Pulse' detail page
 *
 */
class PulseDesignedForAllViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each call looks up the four child views again with findViewById, so nothing is cached
     * between rebinds. item.image and item.profilePic are passed to setImageResource as resource
     * ids.
     */
    fun bind(item: DesignedForAllMusiciansModel) {

        view.findViewById<AppCompatImageView>(R.id.iv_pulse_detail_designed_for_all)
            .setImageResource(item.image)
        view.findViewById<AppCompatImageView>(R.id.iv_pulse_detail_designed_for_all_profile)
            .setImageResource(item.profilePic)
        view.findViewById<TextView>(R.id.tv_pulse_detail_designed_for_all_id).text =
            item.userName
        view.findViewById<TextView>(R.id.tv_pulse_detail_designed_for_all_name).text = item.name
    }
}
