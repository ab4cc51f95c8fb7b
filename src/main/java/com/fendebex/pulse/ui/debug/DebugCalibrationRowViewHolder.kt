/*
 * Keeps the row's TextView plus the colour and gravity it was inflated with, so reset can undo
 * per-position changes before each rebind.
 */
package com.fendebex.pulse.ui.debug

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R

class DebugCalibrationRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.textView)

    private val defaultTextColors: ColorStateList = textView.textColors
    private val defaultGravity = textView.gravity

    fun reset() {
        textView.setTextColor(defaultTextColors)
        textView.gravity = defaultGravity
        textView.text = null
        itemView.setOnClickListener(null)
        // Setting even a null listener marks the view clickable, so clickability is cleared
        // afterwards.
        itemView.isClickable = false
    }

}
