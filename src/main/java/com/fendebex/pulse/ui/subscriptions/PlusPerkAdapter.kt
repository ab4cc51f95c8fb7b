/*
 * RecyclerView adapter that shows one text row per string in a nullable perk list, with every row
 * using one shared text size that can be changed. Each bind looks up the row's TextView, sets its
 * text and applies the current size.
 */
package com.fendebex.pulse.ui.subscriptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.pulse.R

class PlusPerkAdapter(val perkList: List<String>?) : RecyclerView.Adapter<PlusPerkAdapter.ViewHolder>() {
    var textSize: Float = 18f

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_plus_perk, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindViewHolder(position)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so binding never indexes into it.
        return perkList?.size ?: 0
    }

    fun applyTextSize(value: Float) {
        this.textSize = value
        // Rebinds every row so rows already on screen pick up the new size, not just newly bound
        // ones.
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {
        lateinit var perkTitleTextView: TextView
        fun onBindViewHolder(position: Int) {
            perkTitleTextView = view.findViewById(R.id.perkTitleTextView)
            // The empty-string fallback covers a null list; the position always lies within the
            // range that getItemCount reported.
            perkTitleTextView.setText(perkList?.get(position) ?: "")
            perkTitleTextView.textSize = textSize
        }
    }
}
