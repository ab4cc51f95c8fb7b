/*
 * Binds a drawable resource id into a list item's image and hides its caption on every bind, so a
 * recycled view never keeps a visible caption.
 */
package com.fendebex.home.ui.details.core2.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.home.R

class CoreSmallImagesViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(item: Int) {
        view.findViewById<ImageView>(R.id.iv_pulse_detail_wear_it_any_where)
            .setImageResource(item)
        view
            .findViewById<TextView>(R.id.tv_pulse_detail_wear_it_any_where)
            .visibility = View.GONE
    }
}
