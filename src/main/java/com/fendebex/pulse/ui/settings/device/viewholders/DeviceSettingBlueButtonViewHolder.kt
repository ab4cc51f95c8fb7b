/*
 * Shows a blue MaterialButton row labelled from a DeviceSettingsBlueButtonItem and forwards each
 * press to the item with the row's position.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsBlueButtonItem

class DeviceSettingBlueButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<MaterialButton>(R.id.btnTitle)
    private val clParent = itemView.findViewById<ConstraintLayout>(R.id.clParent)

    fun bindView(item: DeviceSettingModelContract) {
        item as DeviceSettingsBlueButtonItem
        tvTitle.text = item.labelText
        // absoluteAdapterPosition is looked up at press time, so it reflects moves since binding;
        // it can be RecyclerView.NO_POSITION while the row is being removed.
        tvTitle.setOnClickListener {
            item.onActionClicked(absoluteAdapterPosition)
        }
    }
}
