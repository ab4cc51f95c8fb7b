/*
 * Fills a fixed six-row list of press quotes, each pairing a quote string with a publication logo.
 * Every row is inflated from item_pulse_press_quotes and wrapped in a private holder that has no
 * fields, so onBindViewHolder looks up the text and image views by id on every bind. Row content
 * is chosen only by position. Four of the six logos switch to a light variant when the stored
 * light_theme preference is true. Adding or removing rows means changing NUMBER_OF_ITEMS and the
 * when block together.
 */
package com.fendebex.app.discover.ui.details.pulse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.commons.util.SharedPreferencesUtils

class PulsePressQuotesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Caches no views and keeps no state; all row content is set in onBindViewHolder.
     */
    private inner class PulsePressQuoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * getItemCount returns this fixed count, which matches the positions the when block
         * below handles.
         */
        const val NUMBER_OF_ITEMS = 6
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pulse_press_quotes,
            parent,
            false
        )
        return PulsePressQuoteViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The as? cast gives null for any other holder type, and the check below then skips
        // binding instead of throwing.
        val holder = viewHolder as? PulsePressQuoteViewHolder
        // For a constructed holder itemView is non-null, so in effect this only filters out a
        // failed cast.
        if (holder?.itemView != null) {
            // The preference is read from the row's context on each bind and defaults to false
            // when missing, so a theme change shows the next time a row is rebound.
            val themeLights = SharedPreferencesUtils.getBoolean(
                holder.itemView.context,
                "light_theme",
                false
            )
            // Each position maps to one fixed string and logo. For example, position 1 shows
            // PRESS_REVIEW_PULSE_AMAZON with ic_pulse_amazon_light when light_theme is true and
            // ic_pulse_amazon when it is false.
            when (position) {
                // Positions 0 and 2 use the same logo whatever the theme.
                0 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
                        .setText(R.string.PRESS_REVIEW_ROLLING_STONE)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.iv_press_quotes)
                        .setImageResource(R.drawable.ic_pulse_press_rolling)
                }

                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
                        .setText(R.string.PRESS_REVIEW_PULSE_AMAZON)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.iv_press_quotes)
                        .setImageResource(if (themeLights) R.drawable.ic_pulse_amazon_light else R.drawable.ic_pulse_amazon)
                }

                2 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
                        .setText(R.string.PRESS_REVIEW_PULSE_NAMM)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.iv_press_quotes)
                        .setImageResource(R.drawable.ic_pulse_namm)
                }

                3 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
                        .setText(R.string.PRESS_REVIEW_PULSE_GUITARPLAYER)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.iv_press_quotes)
                        .setImageResource(if (themeLights) R.drawable.ic_pulse_guitarplayer_light else R.drawable.ic_pulse_guitar)
                }

                4 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
                        .setText(R.string.PRESS_REVIEW_PULSE_DRUM)
                    // In the dark case this row uses the drawable with the _white suffix, not a
                    // plain one.
                    holder.itemView.findViewById<AppCompatImageView>(R.id.iv_press_quotes)
                        .setImageResource(if (themeLights) R.drawable.ic_pulse_drum_light else R.drawable.ic_pulse_drum_white)
                }

                // Position 5 is NUMBER_OF_ITEMS minus one. Any position outside 0 to 5 falls to
                // the empty else and leaves the row unchanged.
                5 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_press_quotes)
                        .setText(R.string.PRESS_REVIEW_TECHCRUNCH)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.iv_press_quotes)
                        .setImageResource(if (themeLights) R.drawable.ic_pulse_techcrunch_light else R.drawable.ic_pulse_techcrunch)
                }

                else -> {}
            }
        }
    }

    override fun getItemCount(): Int = NUMBER_OF_ITEMS
}
