/*
 * Binds a settings row that has only a label and forwards a tap on its parent layout to the item,
 * with the holder's position at the time of the tap.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsTextItem

/** Label-only row (row_settings_text); a tap on the row reports its position. */
class DeviceSettingTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val clParent = itemView.findViewById<ConstraintLayout>(R.id.clParent)

    fun bindView(item: DeviceSettingModelContract) {
        // The cast throws ClassCastException if the adapter routes another item type to this
        // holder.
        item as DeviceSettingsTextItem
        tvTitle.text = item.labelText
        // Each bind replaces the listener, so a recycled holder never calls a previous item's
        // callback.
        clParent.setOnClickListener { item.onActionClicked(absoluteAdapterPosition) }
    }
}
