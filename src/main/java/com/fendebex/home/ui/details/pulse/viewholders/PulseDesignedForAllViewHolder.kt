/*
 * Fills one musician card from a DesignedForAllMusiciansModel, setting two images by resource id
 * and two text labels.
 */
package com.fendebex.home.ui.details.pulse.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel

class PulseDesignedForAllViewHolder(val view: View): RecyclerView.ViewHolder(view) {
    /**
     * Each call looks up all four child views again, so the bound layout must contain every id or
     * the lookup yields null and the call throws.
     */
    fun bind(item: DesignedForAllMusiciansModel){
        view.findViewById<ImageView>(R.id.iv_pulse_detail_designed_for_all).setImageResource(item.image)
        view.findViewById<ImageView>(R.id.iv_pulse_detail_designed_for_all_profile).setImageResource(item.profilePic)
        // userName goes to the view ending in _id, and name goes to the one ending in _name.
        view.findViewById<TextView>(R.id.tv_pulse_detail_designed_for_all_id).text = item.userName
        view.findViewById<TextView>(R.id.tv_pulse_detail_designed_for_all_name).text = item.name
    }
}
