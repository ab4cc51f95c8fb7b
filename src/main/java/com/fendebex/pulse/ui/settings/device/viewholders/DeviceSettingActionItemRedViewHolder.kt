/*
 * Fills a red-styled action row of the device settings list from a DeviceSettingsRedActionItem and
 * sends taps on its action label back to that item, passing the row's adapter position.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsRedActionItem

class DeviceSettingActionItemRedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivAction = itemView.findViewById<ImageView>(R.id.ivAction)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)

    private val tvActionTitle = itemView.findViewById<TextView>(R.id.tvActionTitle)
    fun bindView(item: DeviceSettingModelContract) {
        // Any other item type throws ClassCastException here.
        item as DeviceSettingsRedActionItem
        tvTitle.text = item.titleText
        ivAction.setImageResource(item.imgRes)
        tvSubTitle.text = item.subTitleText
        tvActionTitle.text = item.actionItemText
        // The position is read when the tap happens, not at bind time, so it stays correct after
        // rows move.
        tvActionTitle.setOnClickListener {
            item.onActionClicked(absoluteAdapterPosition)
        }
    }
}
