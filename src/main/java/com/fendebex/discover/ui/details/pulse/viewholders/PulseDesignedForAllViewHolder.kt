/*
 * Binds a DesignedForAllMusiciansModel into a RecyclerView item, filling two image views from its
 * resource ids and two text views from its strings.
 */
package com.fendebex.discover.ui.details.pulse.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.pulse.model.DesignedForAllMusiciansModel

class PulseDesignedForAllViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looks up each view by id on every call, so the item layout must contain all four ids, or the
     * lookup returns null and the call throws.
     */
    fun bind(item: DesignedForAllMusiciansModel) {
        view.findViewById<ImageView>(R.id.iv_pulse_detail_designed_for_all)
            .setImageResource(item.image)
        view.findViewById<ImageView>(R.id.iv_pulse_detail_designed_for_all_profile)
            .setImageResource(item.profilePic)
        // userName goes into the view whose id ends in _id, and name into the one ending in _name.
        view.findViewById<TextView>(R.id.tv_pulse_detail_designed_for_all_id).text =
            item.userName
        view.findViewById<TextView>(R.id.tv_pulse_detail_designed_for_all_name).text =
            item.name

    }
}
