/*
 * Fills a plain action row of the device settings list from a DeviceSettingsActionItem: title,
 * subtitle, icon and action label, with taps on the label sent back through the item's
 * onActionClicked.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsActionItem

class DeviceSettingActionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivAction = itemView.findViewById<ImageView>(R.id.ivAction)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
    private val tvActionTitle = itemView.findViewById<TextView>(R.id.tvActionTitle)
    fun bindView(item: DeviceSettingModelContract) {
        // Any other item type throws ClassCastException here.
        item as DeviceSettingsActionItem
        tvTitle.text = item.titleText
        ivAction.setImageResource(item.imgRes)
        tvSubTitle.text = item.subTitleText
        tvActionTitle.text = item.actionItemText
        // Rebinding swaps the listener, so a recycled row calls back the item it now shows.
        tvActionTitle.setOnClickListener {
            item.onActionClicked(absoluteAdapterPosition)
        }
    }
}
