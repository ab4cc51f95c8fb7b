/*
 * A RecyclerView adapter that shows one icon-and-text row per string in items. Icons are picked by
 * position and fall back to the first icon. Taps are passed to an optional listener as the row's
 * adapter position.
 */
package com.fendebex.commons.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R

class SbBottomSheetDialogAdapter(
    val rowIconResIds: Array<Int>,
    val items: List<String>,
    val listener: SbBottomSheetDialogClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_settings_details_icon_text, parent, false)
        return BottomSheetRowViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bottomSheetRowViewHolder: BottomSheetRowViewHolder = holder as BottomSheetRowViewHolder
        // For example, with 2 icons and 4 items, positions 2 and 3 reuse icon 0. The array must be
        // non-empty whenever a row is bound.
        val iconResId: Int =
            if (position > rowIconResIds.size - 1) rowIconResIds.first() else rowIconResIds[position]
        bottomSheetRowViewHolder.iconView.setImageResource(iconResId)
        bottomSheetRowViewHolder.textView.text = items[position]
        // The click listener is replaced on every bind. It reads the holder's position at tap
        // time, so it reports where the row is now rather than where it was bound. That position
        // can be NO_POSITION while the row is being removed.
        bottomSheetRowViewHolder.itemView.setOnClickListener {
            if (listener != null) listener.onBottomSheetRowClicked(holder.getAdapterPosition())
        }
    }

    /**
     * Each holder looks up its two child views once, when it is created.
     */
    private inner class BottomSheetRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var iconView: ImageView
        internal var textView: TextView

        init {
            iconView = itemView.findViewById(R.id.iconImageView)
            textView = itemView.findViewById(R.id.textView)
        }
    }

    interface SbBottomSheetDialogClickListener {
        fun onBottomSheetRowClicked(position: Int)
    }
}
