/*
 * Lists musician cards in a RecyclerView, taken from the caller or, by default, from
 * CoreDataUtil.getDesignedForAllData. Each row is inflated from item_pulse_designed_for_all and
 * filled by PulseDesignedForAllViewHolder.bind with the model at its position.
 */
package com.fendebex.home.ui.details.core2.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.R
import com.fendebex.home.ui.details.core2.data.CoreDataUtil
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.home.ui.details.pulse.viewholders.PulseDesignedForAllViewHolder

class CoreDesignedForAllAdapter(
    val context: Context,
    val items: List<DesignedForAllMusiciansModel>? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only a null items falls back to the five built-in entries; an empty list is kept and shows
     * no rows.
     */
    private val imageSlides: List<DesignedForAllMusiciansModel> =
        items ?: CoreDataUtil.getDesignedForAllData()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pulse_designed_for_all, parent, false)
        return PulseDesignedForAllViewHolder(view)
    }

    /**
     * The cast matches the sole holder type that onCreateViewHolder creates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseDesignedForAllViewHolder).bind(imageSlides[position])
    }

    override fun getItemCount(): Int {
        return imageSlides.size
    }
}
