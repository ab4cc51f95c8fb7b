/*
 * Binds one status row of the device settings list. It casts the generic model, fills in the label
 * and status text, and forwards a tap anywhere on the row to the item along with the holder's
 * position.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsStatusItem

/** Label with its status text (row_settings_status); a tap on the row reports its position. */
class DeviceSettingStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
    private val clParent = itemView.findViewById<ConstraintLayout>(R.id.clParent)

    fun bindView(item: DeviceSettingModelContract) {
        // Throws ClassCastException if the adapter binds any other model type to this holder.
        item as DeviceSettingsStatusItem
        tvTitle.text = item.labelText
        tvStatus.text = item.statusText
        // The position is read when the tap happens, not at bind time, so it stays correct after
        // rows move. It is NO_POSITION (-1) once the holder has left the adapter.
        clParent.setOnClickListener { item.onActionClicked(absoluteAdapterPosition) }
    }
}
