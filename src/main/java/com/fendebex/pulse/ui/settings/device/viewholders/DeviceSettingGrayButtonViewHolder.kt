/*
 * Follows the same pattern as the blue and red button rows, but the label is looked up as a plain
 * TextView; it is filled from a DeviceSettingsGrayButtonItem whose onActionClicked receives each
 * tap.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsGrayButtonItem

class DeviceSettingGrayButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.btnTitle)
    private val clParent = itemView.findViewById<ConstraintLayout>(R.id.clParent)

    fun bindView(item: DeviceSettingModelContract) {
        // Throws ClassCastException if the adapter passes a different model type.
        item as DeviceSettingsGrayButtonItem
        tvTitle.text = item.labelText
        tvTitle.setOnClickListener {
            item.onActionClicked(absoluteAdapterPosition)
        }
    }
}
