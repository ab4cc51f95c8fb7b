/*
 * Binds one drawable resource id into a recycled row and hides that row's caption text.
 */
package com.fendebex.discover.ui.details.core2.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R

class CoreSmallImagesViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(model: Int) {
        view.findViewById<ImageView>(R.id.iv_pulse_detail_wear_it_any_where).setImageResource(model)
        // GONE rather than INVISIBLE, so the hidden caption leaves no empty gap under the image.
        view.findViewById<TextView>(R.id.tv_pulse_detail_wear_it_any_where).visibility = View.GONE
    }
}
