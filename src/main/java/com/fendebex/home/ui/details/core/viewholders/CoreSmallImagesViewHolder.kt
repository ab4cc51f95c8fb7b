/*
 * Shows one drawable, identified by its resource ID, in a recycler row, and hides the row's
 * caption text, so the row is image only.
 */
package com.fendebex.home.ui.details.core.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R

class CoreSmallImagesViewHolder (val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: Int) {
        val imageView = view.findViewById<ImageView>(R.id.iv_pulse_detail_wear_it_any_where)
        imageView.setImageResource(item)

        val textView = view.findViewById<TextView>(R.id.tv_pulse_detail_wear_it_any_where)
        textView.visibility = View.GONE
    }
}
