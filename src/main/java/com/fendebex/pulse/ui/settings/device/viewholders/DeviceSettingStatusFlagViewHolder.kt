/*
 * Renders an on/off status row of the device settings list. bindView casts the item to
 * DeviceSettingsStatusFlagItem, sets the title, then derives the status text, colour, opacity and
 * click handling from statusFlag: any non-DISABLED flag keeps the row fully opaque and tappable,
 * while DISABLED dims it and removes its listener.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsStatusFlagItem
import com.fendebex.pulse.ui.settings.device.models.DeviceStatusFlag

class DeviceSettingStatusFlagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
    private val clParent = itemView.findViewById<ConstraintLayout>(R.id.clParent)

    fun bindView(item: DeviceSettingModelContract) {
        item as DeviceSettingsStatusFlagItem
        tvTitle.text = item.labelText
        if (item.statusFlag != DeviceStatusFlag.DISABLED) {
            // Alpha must be reset here because a recycled holder may still carry the 0.15 dimming
            // from a DISABLED item.
            itemView.alpha = 1f
            when (item.statusFlag) {
                DeviceStatusFlag.ON -> {
                    tvStatus.text = itemView.context.getText(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED)
                    tvStatus.setTextColor(getTextSelectedColor(itemView.context))
                }
                else -> {
                    tvStatus.text = itemView.context.getText(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
                    tvStatus.setTextColor(
                        getTextColor(itemView.context)
                    )
                }
            }

            clParent.setOnClickListener {
                absoluteAdapterPosition
                item.onActionClicked(absoluteAdapterPosition)
            }
        } else {
            // Disabled entries are shown dimmed
            itemView.alpha = 0.15f
            tvStatus.text = itemView.context.getText(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
            tvStatus.setTextColor(getTextColor(itemView.context))
            // Clearing the listener stops a recycled holder from still firing the callback of an
            // enabled item it showed earlier.
            clParent.setOnClickListener(null)
        }
    }

    private fun getTextColor(context: Context) = TypedValue().let { typedValue ->
        context.theme.resolveAttribute(com.fendebex.commons.R.attr.SBFourthColor, typedValue, true)
        typedValue.data
    }

    private fun getTextSelectedColor(context: Context?) = context?.let {
        ContextCompat.getColor(it, com.fendebex.commons.R.color.defaultHighlightColorDark)
    } ?: Color.WHITE
}
