/*
 * Binds musician cards to a RecyclerView from a caller-supplied list or, when none is passed, from
 * the built-in list in CoreDataUtil. Each row inflates one layout and is bound by
 * PulseDesignedForAllViewHolder.
 */
package com.fendebex.discover.ui.details.core2.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.core2.data.CoreDataUtil
import com.fendebex.discover.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.discover.ui.details.pulse.viewholders.PulseDesignedForAllViewHolder

class CoreDesignedForAllAdapter(
    val context: Context,
    val items: List<DesignedForAllMusiciansModel>? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null items argument falls back to the five entries of getDesignedForAllData, while an
     * empty list is kept as it is and shows no rows.
     */
    private val imageSlides = items ?: CoreDataUtil.getDesignedForAllData()

    override fun getItemCount(): Int {
        return imageSlides.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PulseDesignedForAllViewHolder).bind(imageSlides[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pulse_designed_for_all, parent, false)
        return PulseDesignedForAllViewHolder(view)
    }
}
