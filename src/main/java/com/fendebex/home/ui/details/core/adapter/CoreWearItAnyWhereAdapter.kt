/*
 * Lists the WearItModel entries that CoreDataUtil builds from the given Context, inflating
 * item_pulse_wear_it_anywhere rows that PulseWearItAnyWhereViewHolder binds.
 */
package com.fendebex.home.ui.details.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.core2.data.CoreDataUtil
import com.fendebex.home.ui.details.pulse.model.WearItModel
import com.fendebex.home.ui.details.pulse.viewholders.PulseWearItAnyWhereViewHolder

class CoreWearItAnyWhereAdapter(val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Built during construction from the constructor's context, while the rows inflate from the
   * parent's context.
   */
  private val imageSlides: List<WearItModel> = CoreDataUtil.getWearItData(context)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val layoutView = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_pulse_wear_it_anywhere, parent, false)
    return PulseWearItAnyWhereViewHolder(layoutView)
  }

  /**
   * The unchecked cast relies on onCreateViewHolder returning only PulseWearItAnyWhereViewHolder,
   * and any other holder would throw ClassCastException.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as PulseWearItAnyWhereViewHolder).bind(imageSlides[position])
  }

  override fun getItemCount() = imageSlides.size

}
