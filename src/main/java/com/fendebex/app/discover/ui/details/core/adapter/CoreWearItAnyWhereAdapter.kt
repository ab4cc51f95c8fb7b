/*
 * Shows the four body positions from CoreDataUtil.getWearItData, one row each. Rows use the pulse
 * wear-it-anywhere layout and PulseWearItAnyWhereViewHolder, so the core screen shares that
 * holder's binding with the pulse screen.
 */
package com.fendebex.app.discover.ui.details.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.core.data.CoreDataUtil
import com.fendebex.app.discover.ui.details.pulse.viewholders.PulseWearItAnyWhereViewHolder

class CoreWearItAnyWhereAdapter (val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Labels are resolved from the given context once, at construction, so they keep the language in
   * force at that moment.
   */
  private val imageSlides = CoreDataUtil.getWearItData(context)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pulse_wear_it_anywhere, parent, false)
    return PulseWearItAnyWhereViewHolder(view)
  }

  /**
   * The cast holds because onCreateViewHolder creates only PulseWearItAnyWhereViewHolder.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
    (holder as PulseWearItAnyWhereViewHolder).bind(imageSlides[position])

  override fun getItemCount(): Int = imageSlides.size
}
