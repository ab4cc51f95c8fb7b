package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsSwitchItem
import com.fendebex.pulse.ui.settings.device.models.DeviceStatusFlag

/** Switch row: ON checks the switch, DISABLED dims the row and blocks the switch. */
class DeviceSettingSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val swStatus = itemView.findViewById<SwitchCompat>(R.id.swStatus)

    fun bindView(item: DeviceSettingModelContract) {
        item as DeviceSettingsSwitchItem
        tvTitle.text = item.labelText
        bindSwitch(itemView, swStatus, item.deviceStatusFlag) { item.onActionClicked(absoluteAdapterPosition) }
    }
}

/** Shared by both switch rows; the listener is cleared before the state is set. */
internal fun bindSwitch(itemView: View, switch: SwitchCompat, flag: DeviceStatusFlag, onClick: () -> Unit) {
    switch.setOnCheckedChangeListener(null)
    switch.isChecked = flag == DeviceStatusFlag.ON
    val enabled = flag != DeviceStatusFlag.DISABLED
    switch.isEnabled = enabled
    itemView.alpha = if (enabled) 1f else 0.15f
    switch.setOnClickListener { onClick() }
}
