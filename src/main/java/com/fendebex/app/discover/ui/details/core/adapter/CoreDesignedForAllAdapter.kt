/*
 * Shows the five musician cards from CoreDataUtil.getDesignedForAllData. It reuses the pulse
 * designed-for-all layout and PulseDesignedForAllViewHolder, so those must accept the same model
 * this data supplies.
 */
package com.fendebex.app.discover.ui.details.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.core.data.CoreDataUtil
import com.fendebex.app.discover.ui.details.pulse.viewholders.PulseDesignedForAllViewHolder

class CoreDesignedForAllAdapter (val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Captured once at construction; later changes to the data function reach only adapters built
   * afterwards.
   */
  private val imageSlides = CoreDataUtil.getDesignedForAllData()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pulse_designed_for_all, parent, false)
    return PulseDesignedForAllViewHolder(view)
  }

  /**
   * The cast holds because onCreateViewHolder creates only PulseDesignedForAllViewHolder.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
    (holder as PulseDesignedForAllViewHolder).bind(imageSlides[position])

  override fun getItemCount(): Int = imageSlides.size
}
