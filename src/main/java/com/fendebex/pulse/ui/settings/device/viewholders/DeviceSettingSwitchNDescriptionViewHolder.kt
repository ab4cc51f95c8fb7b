/*
 * Binds a switch row that has a subtitle. It casts the model, sets label and subtitle, and lets
 * the shared bindSwitch set the switch state and route clicks to the item.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsSwitchNDescriptionItem

/** Switch row with a subtitle under its label. */
class DeviceSettingSwitchNDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvSubtitle = itemView.findViewById<TextView>(R.id.tvSubtitle)
    private val swStatus = itemView.findViewById<SwitchCompat>(R.id.swStatus)

    fun bindView(item: DeviceSettingModelContract) {
        // Throws ClassCastException if the adapter binds any other model type to this holder.
        item as DeviceSettingsSwitchNDescriptionItem
        tvTitle.text = item.labelText
        tvSubtitle.text = item.subTitleText
        // bindSwitch removes any old checked-change listener before setting the state, so a
        // recycled view does not fire another item's callback. The tap reports the position the
        // holder has at click time.
        bindSwitch(itemView, swStatus, item.deviceStatusFlag) { item.onActionClicked(absoluteAdapterPosition) }
    }
}
