/*
 * Puts one drawable resource into a gallery item layout, showing the image and hiding that
 * layout's caption text.
 */
package com.fendebex.app.discover.ui.details.core.viewholders

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.app.discover.R

class CoreSmallImagesViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: Int) {
        with(view) {
            findViewById<AppCompatImageView>(R.id.iv_pulse_detail_wear_it_any_where).setImageResource(item)
            // GONE rather than INVISIBLE, so the unused caption takes no space.
            findViewById<TextView>(R.id.tv_pulse_detail_wear_it_any_where).visibility = View.GONE
        }
    }
}
