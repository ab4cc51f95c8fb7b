/*
 * Shows the wear-it placements in a RecyclerView. The list is built once from CoreDataUtil with
 * the adapter's context, and each row inflates one layout bound through
 * PulseWearItAnyWhereViewHolder.
 */
package com.fendebex.discover.ui.details.core2.adapter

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
     * The four labels are resolved through the context once, at construction, so a later change of
     * locale is not reflected until a new adapter is created.
     */
    private val imageSlides: List<WearItModel> = CoreDataUtil.getWearItData(context)

    override fun getItemCount(): Int {
        return imageSlides.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseWearItAnyWhereViewHolder).bind(imageSlides[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pulse_wear_it_anywhere, parent, false)
        return PulseWearItAnyWhereViewHolder(view)
    }
}
