/*
 * Shows six press quotes, each made of a text string and a logo image, without any backing list.
 * The item count is the constant NUMBER_OF_ITEMS, and onBindViewHolder picks the string and
 * drawable for each position in a when block. For four of the six positions the logo depends on
 * whether the system theme is light. That check goes through ColorsUtil.isSystemLight on every
 * bind.
 */
package com.fendebex.home.ui.details.pulse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.home.R

class PulsePressQuotesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    /**
     * Matches positions 0 through 5 in onBindViewHolder. The when block has no else branch, so any
     * position above 5 would get no text or image set.
     */
    const val NUMBER_OF_ITEMS = 6
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(
      R.layout.item_pulse_press_quotes,
      parent,
      false
    )
    return PulsePressQuoteViewHolder(itemView)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The as? cast gives null for any other holder type, and the null check below then skips the
    // whole bind.
    val pulsePressQuoteViewHolder = holder as? PulsePressQuoteViewHolder
    if (pulsePressQuoteViewHolder?.itemView != null) {
      // Evaluated on each bind against the app-wide context rather than the parent's. It only
      // decides the drawable for positions 1, 3, 4 and 5.
      val isLight = ColorsUtil.isSystemLight(CommonAppContext.context)
      val tvPressQuote =
        holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
      val ivPressQuote =
        holder.itemView.findViewById<ImageView>(R.id.iv_press_quotes)

      // Example: position 4 gets the drum review string in either theme. Its image is
      // ic_pulse_drum_light when the system is light and ic_pulse_drum_white otherwise.
      when (position) {
        0 -> {
          tvPressQuote.setText(com.fendebex.commons.R.string.PRESS_REVIEW_ROLLING_STONE)
          ivPressQuote.setImageResource(R.drawable.ic_pulse_press_rolling)
        }
        1 -> {
          tvPressQuote.setText(com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_AMAZON)
          ivPressQuote.setImageResource(
            if (isLight) {
              R.drawable.ic_pulse_amazon_light
            } else {
              R.drawable.ic_pulse_amazon
            }
          )
        }
        2 -> {
          tvPressQuote.setText(com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_NAMM)
          ivPressQuote.setImageResource(R.drawable.ic_pulse_namm)
        }
        3 -> {
          tvPressQuote.setText(
            com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_GUITARPLAYER
          )
          ivPressQuote.setImageResource(
            if (isLight) {
              R.drawable.ic_pulse_guitarplayer_light
            } else {
              R.drawable.ic_pulse_guitar
            }
          )
        }
        4 -> {
          tvPressQuote.setText(com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_DRUM)
          ivPressQuote.setImageResource(
            if (isLight) {
              R.drawable.ic_pulse_drum_light
            } else {
              R.drawable.ic_pulse_drum_white
            }
          )
        }
        5 -> {
          tvPressQuote.setText(com.fendebex.commons.R.string.PRESS_REVIEW_TECHCRUNCH)
          ivPressQuote.setImageResource(
            if (isLight) {
              R.drawable.ic_pulse_techcrunch_light
            } else {
              R.drawable.ic_pulse_techcrunch
            }
          )
        }
      }
    }
  }

  override fun getItemCount(): Int {
    return NUMBER_OF_ITEMS
  }

  /**
   * The holder has no fields of its own, so both views are looked up with findViewById on every
   * bind.
   */
  private inner class PulsePressQuoteViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
}
