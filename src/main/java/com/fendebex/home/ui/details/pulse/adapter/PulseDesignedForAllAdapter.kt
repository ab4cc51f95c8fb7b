/*
 * Turns the fixed musician list from PulseDataUtil.getDesignedForAllData into RecyclerView rows.
 * The list is built once, when the adapter is created. onCreateViewHolder inflates
 * item_pulse_designed_for_all into a PulseDesignedForAllViewHolder, and onBindViewHolder passes
 * the entry at each position to that holder's bind.
 */
package com.fendebex.home.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.R
import com.fendebex.home.ui.details.pulse.data.PulseDataUtil
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.home.ui.details.pulse.viewholders.PulseDesignedForAllViewHolder

class PulseDesignedForAllAdapter(val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val imageSlides: List<DesignedForAllMusiciansModel> =
    PulseDataUtil.getDesignedForAllData()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(
      R.layout.item_pulse_designed_for_all,
      parent,
      false
    )
    return PulseDesignedForAllViewHolder(itemView)
  }

  /**
   * The cast holds because onCreateViewHolder makes every holder. The index stays in range because
   * getItemCount returns the size of this same list.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as PulseDesignedForAllViewHolder).bind(imageSlides[position])
  }

  override fun getItemCount(): Int {
    return imageSlides.size
  }
}
