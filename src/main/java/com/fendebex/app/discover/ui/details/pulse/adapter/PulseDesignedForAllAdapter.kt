/*
 * Shows the list from PulseDataUtil.getDesignedForAllData in a RecyclerView. The list is fetched
 * once when the adapter is built. Each row is inflated from item_pulse_designed_for_all, and each
 * position's model is handed to PulseDesignedForAllViewHolder.
 */
package com.fendebex.app.discover.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.pulse.data.PulseDataUtil
import com.fendebex.app.discover.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.app.discover.ui.details.pulse.viewholders.PulseDesignedForAllViewHolder

class PulseDesignedForAllAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once at construction and kept for the adapter's lifetime; its size sets the row count.
     */
    private val imageSlides: List<DesignedForAllMusiciansModel> =
        PulseDataUtil.getDesignedForAllData()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pulse_designed_for_all,
            parent,
            false
        )
        return PulseDesignedForAllViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The hard cast holds because onCreateViewHolder only ever returns this holder type,
        // whatever the view type; any other holder would throw ClassCastException.
        val mViewHolder = holder as PulseDesignedForAllViewHolder
        mViewHolder.bind(imageSlides[position])
    }

    /**
     * An empty list gives zero rows, so onBindViewHolder is never called and indexing cannot run
     * out of range.
     */
    override fun getItemCount(): Int = imageSlides.size
}
