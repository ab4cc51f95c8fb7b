/*
 * Turns the placement entries from PulseDataUtil.getWearItData into RecyclerView rows. The list is
 * built once, at construction, with its labels resolved through the constructor's context. Each
 * row is inflated from item_pulse_wear_it_anywhere into a PulseWearItAnyWhereViewHolder, and
 * binding passes the entry at that position to the holder's bind.
 */
package com.fendebex.home.ui.details.pulse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.home.R
import com.fendebex.home.ui.details.pulse.data.PulseDataUtil
import com.fendebex.home.ui.details.pulse.model.WearItModel
import com.fendebex.home.ui.details.pulse.viewholders.PulseWearItAnyWhereViewHolder

class PulseWearItAnyWhereAdapter(val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val imageSlides: List<WearItModel> = PulseDataUtil.getWearItData(context)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(
      R.layout.item_pulse_wear_it_anywhere,
      parent,
      false
    )
    return PulseWearItAnyWhereViewHolder(itemView)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as PulseWearItAnyWhereViewHolder).bind(imageSlides[position])
  }

  override fun getItemCount(): Int {
    return imageSlides.size
  }
}
