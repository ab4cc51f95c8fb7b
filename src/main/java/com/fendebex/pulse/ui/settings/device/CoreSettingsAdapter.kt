/*
 * Feeds the device-settings RecyclerView from a list of DeviceSettingModelContract rows. Each
 * row's layoutRes doubles as its view type. onCreateViewHolder inflates that layout and picks the
 * matching holder class, falling back to a plain text holder, and onBindViewHolder passes the
 * row's contract to whichever holder it receives. getLabelRawSequenceNo lets callers find a row's
 * position from its label.
 */
package com.fendebex.pulse.ui.settings.device

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.util.inflate
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingActionItemRedViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingActionItemViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingBlueButtonViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingGrayButtonViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingRedButtonViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingStatusFlagViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingStatusViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingSwitchNDescriptionViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingSwitchViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingTealTextViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingTealTitleDescriptionViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DeviceSettingTextViewHolder

/**
 * Positions, view types and bound contracts are all read from itemList, so indices returned by
 * getLabelRawSequenceNo refer to this list.
 */
class CoreSettingsAdapter(val context: Context?, var device: SbDevice,
                          private var itemList: ArrayList<DeviceSettingModelContract>
    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var firmwareState = -1

    override fun getItemCount() = itemList.size

    /**
     * Two rows share a view type, and can reuse each other's holders, exactly when they name the
     * same layout resource.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].layoutRes
    }

    /**
     * Scans from the front and returns the index of the first row whose labelText equals the
     * argument, or -1 if none does. For an empty list, size is -1 and the range 0..-1 is empty, so
     * the result is -1. For example, labels [A, B, B] searched for B give 1.
     */
    fun getLabelRawSequenceNo(
        labelText: String): Int {
        val size = itemList.size-1
        for (i in 0..size){
            if (itemList[i].labelText == labelText){
                return i
            }
        }
        return -1
    }

    /**
     * Binding is chosen by the holder's runtime class, checked in the order written; a holder
     * matching none of these classes is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contract = itemList[position]
        if (holder is DeviceSettingActionItemViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingStatusViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingStatusFlagViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingSwitchNDescriptionViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingTealTextViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingTextViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingSwitchViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingGrayButtonViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingBlueButtonViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingRedButtonViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingActionItemRedViewHolder){
            holder.bindView(contract)
        } else if (holder is DeviceSettingTealTitleDescriptionViewHolder){
            holder.bindView(contract)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // The layout named by viewType is inflated before the holder is chosen, so even the
        // fallback holder wraps a view built from that layout.
        val view = parent.inflate(viewType)
        // Each branch maps one row layout to its holder class. Adding a new row layout needs a
        // branch here and a matching check in onBindViewHolder.
        when (viewType){
            R.layout.row_settings_one_action -> {
                return DeviceSettingActionItemViewHolder(view)
            }
            R.layout.row_settings_status -> {
                return DeviceSettingStatusViewHolder(view)
            }
            R.layout.row_settings_flag_status -> {
                return DeviceSettingStatusFlagViewHolder(view)
            }
            R.layout.row_settings_switch_description -> {
                return DeviceSettingSwitchNDescriptionViewHolder(view)
            }
            R.layout.row_settings_teal_text -> {
                return DeviceSettingTealTextViewHolder(view)
            }
            R.layout.row_settings_text -> {
                return DeviceSettingTextViewHolder(view)
            }
            R.layout.row_settings_switch -> {
                return DeviceSettingSwitchViewHolder(view)
            }
            R.layout.row_settings_gray_button -> {
                return DeviceSettingGrayButtonViewHolder(view)
            }
            R.layout.row_settings_blue_button -> {
                return DeviceSettingBlueButtonViewHolder(view)
            }
            R.layout.row_settings_red_button -> {
                return DeviceSettingRedButtonViewHolder(view)
            }
            R.layout.row_settings_one_action_red -> {
                return DeviceSettingActionItemRedViewHolder(view)
            }
            R.layout.row_settings_teal_title_description -> {
                return DeviceSettingTealTitleDescriptionViewHolder(view)
            }
        }
        // A viewType outside these twelve layouts gets a text holder around whatever view was
        // inflated for it.
        return DeviceSettingTextViewHolder(view)
    }

}
