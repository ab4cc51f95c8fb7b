/*
 * Fills a fixed list of six press quotes. Each position maps to one quote string and one logo
 * drawable, and for four of the positions the logo depends on whether the system is in light mode.
 * The adapter keeps no data of its own: onCreateViewHolder inflates the same row layout for every
 * position, getItemCount reports the constant count, and onBindViewHolder picks the content from
 * the position index alone.
 */
package com.fendebex.discover.ui.details.pulse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.discover.R

class PulsePressQuotesAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The theme check reads the app-wide context on every bind, not the row's own context, so a
     * row that is rebound after the system theme changes gets the matching logo. Both views are
     * looked up again on each bind because the holder caches nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is PulsePressQuoteViewHolder || holder.itemView == null) return
        val isLightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)
        val textView = holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
        val imageView = holder.itemView.findViewById<ImageView>(R.id.iv_press_quotes)
        // The cases must stay in step with NUMBER_OF_ITEMS, with one case for each of positions 0
        // to 5, so adding a quote means raising the constant and adding a case here. Positions 0
        // and 2 use the same logo in both themes.
        when(position) {
            0 -> {
                textView.setText(com.fendebex.commons.R.string.PRESS_REVIEW_ROLLING_STONE)
                imageView.setImageResource(R.drawable.ic_pulse_press_rolling)
            }
            1 -> {
                textView.setText(com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_AMAZON)
                imageView.setImageResource(
                    if (isLightTheme) R.drawable.ic_pulse_amazon_light else R.drawable.ic_pulse_amazon
                )
            }
            2 -> {
                textView.setText(com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_NAMM)
                imageView.setImageResource(R.drawable.ic_pulse_namm)
            }
            3 -> {
                textView.setText(com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_GUITARPLAYER)
                imageView.setImageResource(
                    if (isLightTheme) R.drawable.ic_pulse_guitarplayer_light else R.drawable.ic_pulse_guitar
                )
            }
            4 -> {
                textView.setText(com.fendebex.commons.R.string.PRESS_REVIEW_PULSE_DRUM)
                imageView.setImageResource(
                    if (isLightTheme) R.drawable.ic_pulse_drum_light else R.drawable.ic_pulse_drum_white
                )
            }
            5 -> {
                textView.setText(com.fendebex.commons.R.string.PRESS_REVIEW_TECHCRUNCH)
                imageView.setImageResource(
                    if (isLightTheme) R.drawable.ic_pulse_techcrunch_light else R.drawable.ic_pulse_techcrunch
                )
            }
            else -> null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pulse_press_quotes, parent, false
        )
        return PulsePressQuoteViewHolder(view)
    }

    override fun getItemCount(): Int {
        return NUMBER_OF_ITEMS
    }

    private inner class PulsePressQuoteViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
    companion object {
        const val NUMBER_OF_ITEMS = 6
    }
}
