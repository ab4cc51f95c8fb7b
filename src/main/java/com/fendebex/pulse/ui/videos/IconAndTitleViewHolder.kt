package com.fendebex.pulse.ui.videos

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R

/** Holds the icon and the title of a row_settings_details_icon_text row. */
class IconAndTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.iconImageView)
    val textView: TextView = itemView.findViewById(R.id.textView)
}
