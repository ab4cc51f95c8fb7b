/*
 * Reuses the wear-it-anywhere row to show only a picture.
 */
package com.fendebex.discover.ui.details.core.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R

class CoreSmallImagesViewHolder(
    val view: View,
) :
    RecyclerView.ViewHolder(view) {


    /**
     * item is a resource id passed straight to setImageResource.
     */
    fun bind(item: Int) {
        view.findViewById<ImageView>(R.id.iv_pulse_detail_wear_it_any_where)
            .setImageResource(item)

        // Hidden on every bind, since this row type carries no text.
        view.findViewById<TextView>(R.id.tv_pulse_detail_wear_it_any_where).visibility = View.GONE

    }
}
