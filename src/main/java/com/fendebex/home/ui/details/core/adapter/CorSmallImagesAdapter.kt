/*
 * Shows the Int list from CoreDataUtil.getCoreSmallImages, one row per entry, each inflated from
 * item_pulse_wear_it_anywhere and bound by CoreSmallImagesViewHolder.
 */
package com.fendebex.home.ui.details.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R
import com.fendebex.home.ui.details.core.viewholders.CoreSmallImagesViewHolder
import com.fendebex.home.ui.details.core2.data.CoreDataUtil

class CorSmallImagesAdapter(val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Read once when the adapter is built, and used for both the row count and each bind.
   */
  private val imageSlides: List<Int> = CoreDataUtil.getCoreSmallImages()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val layoutView = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_pulse_wear_it_anywhere, parent, false)
    return CoreSmallImagesViewHolder(layoutView)
  }

  /**
   * The cast holds because onCreateViewHolder only creates CoreSmallImagesViewHolder.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as CoreSmallImagesViewHolder).bind(imageSlides[position])
  }

  override fun getItemCount() = imageSlides.size

}
