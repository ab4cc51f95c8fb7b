/*
 * Binds a red MaterialButton row from a DeviceSettingsRedButtonItem: the button shows labelText,
 * and each press calls onActionClicked with the holder's absolute adapter position.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsRedButtonItem

class DeviceSettingRedButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<MaterialButton>(R.id.btnTitle)
    private val clParent = itemView.findViewById<ConstraintLayout>(R.id.clParent)
    fun bindView(item: DeviceSettingModelContract) {
        item as DeviceSettingsRedButtonItem
        tvTitle.text = item.labelText
        // A new listener is set on every bind, replacing the one from the item this recycled
        // holder showed before.
        tvTitle.setOnClickListener {
            item.onActionClicked(absoluteAdapterPosition)
        }
    }
}
