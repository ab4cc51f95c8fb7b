/*
 * Lists the DesignedForAllMusiciansModel entries from CoreDataUtil, each row inflated from
 * item_pulse_designed_for_all and bound by PulseDesignedForAllViewHolder from the pulse package.
 */
package com.fendebex.home.ui.details.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.core2.data.CoreDataUtil
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.home.ui.details.pulse.viewholders.PulseDesignedForAllViewHolder

class CoreDesignedForAllAdapter(val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Fetched once when the adapter is built, and position p binds entry p, so the row count equals
   * the list size.
   */
  private val imageSlides: List<DesignedForAllMusiciansModel> = CoreDataUtil.getDesignedForAllData()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val layoutView = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_pulse_designed_for_all, parent, false)
    return PulseDesignedForAllViewHolder(layoutView)
  }

  /**
   * The cast holds because viewType is ignored and only one holder type is created.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as PulseDesignedForAllViewHolder).bind(imageSlides[position])
  }

  override fun getItemCount() = imageSlides.size

}
