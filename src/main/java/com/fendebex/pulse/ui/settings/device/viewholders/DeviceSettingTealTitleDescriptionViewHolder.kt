/*
 * Binds a settings row that shows a label and a status text, and hands a tap anywhere on the row
 * back to the item. The views are looked up once per holder. Each bindView sets the texts and the
 * click listener again, so a recycled holder drops the previous item's callback.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsTealTitleDescriptionItem

/** Label with its status text (row_settings_teal_title_description); a tap on the row reports its position. */
class DeviceSettingTealTitleDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
    private val clParent = itemView.findViewById<ConstraintLayout>(R.id.clParent)

    fun bindView(item: DeviceSettingModelContract) {
        // The cast throws ClassCastException if the adapter routes any other
        // DeviceSettingModelContract to this holder, so the adapter's view-type mapping must send
        // only this item type here.
        item as DeviceSettingsTealTitleDescriptionItem
        tvTitle.text = item.labelText
        tvStatus.text = item.statusText
        // The position is read when the tap happens, not at bind time, so it follows moves made
        // since binding.
        clParent.setOnClickListener { item.onActionClicked(absoluteAdapterPosition) }
    }
}
