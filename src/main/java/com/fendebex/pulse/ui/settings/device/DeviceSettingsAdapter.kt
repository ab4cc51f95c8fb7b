/*
 * Drives a RecyclerView of device settings rows. Each row's layout and view holder come from the
 * item's layout resource, and rows are bound against the current SbDevice. While binding, the
 * adapter records the positions of the header, firmware, lock, vibration, MIDI mapping and
 * device-name rows so that later updates can target them; these indices are only valid after those
 * rows have been bound. The lock switches write lock flags to the device, insert or remove the
 * wheel and tap sub-lock rows below the main lock row, and report the change to the listener.
 * setFirmwareState, updateDevice and setMidiState let the owner push new state in.
 */
package com.fendebex.pulse.ui.settings.device

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.analytics.SBAnalyticsUtils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.TimeLongClickHelper
import com.fendebex.commons.util.inflate
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingDeviceName
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingHeader
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingLockSbDevice
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingLockTap
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingLockWheel
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingMidiMapping
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingPreserverRhythm
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingVibrations
import com.fendebex.pulse.ui.settings.device.viewholders.ButtonViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.DescriptionViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.FirmwareViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.HeaderViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.SeparatorViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.StatusTextViewHolder
import com.fendebex.pulse.ui.settings.device.viewholders.SwitchViewHolder
import java.util.ArrayList

/**
 * itemList is edited in place by the lock switches and by updateDevice, so the caller's list
 * changes along with it.
 */
class DeviceSettingsAdapter constructor(
    val context: Context?,
    private val deviceSettingsListener: DeviceSettingsListener?,
    var device: SbDevice,
    private var itemList: ArrayList<DeviceSettingModelContract>,
    )
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to the status text and description holders on bind. setMidiState changes it without
     * notifying, so rows only show the new value on their next bind.
     */
    private var midiState: SBMidiStateEnum = SBMidiStateEnum.UNKNOWN
    /**
     * Given to the header and firmware holders. It stays -1 until setFirmwareState is called, and
     * a value of 0 enables the long-click handler in the firmware row.
     */
    private var firmwareState: Int = -1

    /**
     * Adapter positions captured during binding. Each stays 0 until its row is bound, so any
     * notification aimed at one before then hits row 0.
     */
    private var headerItemIndex: Int = 0
    private var firmwareItemIndex: Int = 0
    private var vibrationItemIndex: Int = 0
    private var midiMappingIndex: Int = 0
    private var deviceLockItemIndex: Int = 0
    private var deviceNameItemIndex: Int = 0
    private var isSubLocksAddedToView: Boolean = false
    /**
     * Assigned in onCreateViewHolder, which runs before any bind can attach the lock listener that
     * inserts these items.
     */
    private lateinit var wheelLockItem: DeviceSettingModelContract
    private lateinit var tapLockItem: DeviceSettingModelContract

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].getLayoutRes()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val context: Context = parent.context
        val itemView: View = parent.inflate(viewType, false)

        wheelLockItem  = DeviceSettingLockWheel(
            ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_LOCK_DEVICE_WHEEL))
        tapLockItem = DeviceSettingLockTap(
            ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_LOCK_DEVICE_TAP))

        return when(viewType) {
            R.layout.row_header_device_settings -> HeaderViewHolder(itemView)
            R.layout.row_separator -> SeparatorViewHolder(itemView)
            R.layout.row_app_settings_text_switch -> {
                SwitchViewHolder(itemView)
            }
            R.layout.row_description -> {
                DescriptionViewHolder(itemView)
            }
            R.layout.row_app_settings_status_text -> {
                StatusTextViewHolder(itemView)
            }
            R.layout.row_disconnect_button,
            R.layout.row_setup_tutorial_button
                -> {
                ButtonViewHolder(itemView)
            }
            R.layout.firmware_row -> FirmwareViewHolder(itemView)
            else -> {
                // TODO. Is it ok to return HeaderViewHolder??
                return HeaderViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val context = holder.itemView.context
        val item = itemList[position]

        when(holder) {
            is HeaderViewHolder -> {
                // Recorded so that updateDevice and setFirmwareState can find the header row.
                headerItemIndex = holder.adapterPosition
                holder.bindView(item, firmwareState, device.colorAccent1, deviceSettingsListener)
            }
            is SwitchViewHolder -> {
                holder.textView.text = item.getLabelText()
                // The listener is cleared before any state is set, so that setting isChecked on a
                // recycled holder below does not fire the previous row's callback.
                holder.theSwitch.setOnCheckedChangeListener(null)
                // Enabled state and alpha are reset because holders are recycled between item
                // types; only the preserve-rhythm row dims itself.
                holder.theSwitch.isEnabled = true
                holder.itemView.alpha = 1f
                when(item) {
                    is DeviceSettingPreserverRhythm -> {
                        // Devices without retain-settings support get a disabled, inactive switch
                        // at 15% opacity.
                        if(!device.supportsRetainMetronomeSettings){
                            holder.theSwitch.isEnabled = false
                            holder.theSwitch.isActivated = false
                            holder.itemView.alpha = 0.15f
                        } else {
                            holder.theSwitch.isEnabled = true
                            holder.theSwitch.isActivated = true
                            holder.itemView.alpha = 1f
                        }

                        holder.theSwitch.isChecked = device.retainPulseMetronomeSettings

                        (holder.theSwitch).setOnCheckedChangeListener { _, state ->
                            deviceSettingsListener?.onRetainPulseMetronomeSettings(state)
                        }
                    }
                    is DeviceSettingLockSbDevice -> {
                        deviceLockItemIndex = holder.adapterPosition
                        // isChecked is set before the listener is attached, so restoring the saved
                        // state does not add or remove the sub-lock rows.
                        holder.theSwitch.isChecked = device.isLocked
                        holder.theSwitch.setOnCheckedChangeListener { _, state ->

                            device.isWheelLocked = state
                            device.isTapLocked = state

                            if(state) {
                                // Inserts the wheel row and then the tap row directly below the
                                // lock row. For example, with the lock row at 5, the wheel row
                                // goes to 6 and the tap row to 7.
                                addSubLockSwitches(deviceLockItemIndex)
                            } else {
                                removeSubLockSwitches(deviceLockItemIndex)
                            }

                            deviceSettingsListener?.onInteractionLock(device.isTapLocked,
                                device.isWheelLocked)

                            //Analytics
                            SBAnalyticsUtils.setUserLockSwitch("allSwitch", state)
                        }
                    }
                    is DeviceSettingLockTap -> {
                        // Here the listener is attached before isChecked is set. The assignment
                        // below can therefore fire it when the recycled switch's checked state
                        // differs, which reports the same lock values again.
                        holder.theSwitch.setOnCheckedChangeListener { _, state ->
                            device.isTapLocked = state
                            deviceSettingsListener?.onInteractionLock(device.isTapLocked,
                                device.isWheelLocked)

                            SBAnalyticsUtils.setUserLockSwitch("tap", state)
                        }

                        holder.theSwitch.isChecked = device.isTapLocked
                    }
                    is DeviceSettingLockWheel -> {
                        holder.theSwitch.setOnCheckedChangeListener { _, state ->
                            device.isWheelLocked = state
                            deviceSettingsListener?.onInteractionLock(device.isTapLocked,
                                device.isWheelLocked)

                            SBAnalyticsUtils.setUserLockSwitch("wheel", state)
                        }

                        holder.theSwitch.isChecked = device.isWheelLocked
                    }
                }
            }
            is FirmwareViewHolder -> {
                // Recorded so that setFirmwareState can refresh this row.
                firmwareItemIndex = holder.adapterPosition
                holder.bindView(context, item, firmwareState, deviceSettingsListener)

                if(firmwareState == 0){
                    // While firmwareState is 0, a long click handled by TimeLongClickHelper sets
                    // the firmware revision to 1.0.15, moves the state to 1 and redraws this row.
                    TimeLongClickHelper(holder.itemView).setOnLongClickListener {
                        device.firmwareRevision = SemanticVersion("1.0.15")
                        setFirmwareState(1)
                        notifyItemChanged(holder.adapterPosition)
                    }
                }
            }
            is StatusTextViewHolder -> {
                // Only these three row types record their position; other status rows bind without
                // doing so.
                when(item) {
                    is DeviceSettingVibrations -> {
                        vibrationItemIndex = holder.adapterPosition
                    }
                    is DeviceSettingMidiMapping -> {
                        midiMappingIndex = holder.adapterPosition
                    }
                    is DeviceSettingDeviceName -> {
                        deviceNameItemIndex = holder.adapterPosition
                    }
                }

                holder.bindView(item, deviceSettingsListener, device, midiState)
            }
            is DescriptionViewHolder -> {
                // Description rows receive midiMappingIndex, which stays 0 until the MIDI mapping
                // row has been bound.
                holder.bindView(context, item, position, midiMappingIndex, midiState)
            }
            is ButtonViewHolder -> {
                holder.bindView(item, deviceSettingsListener)
            }
        }
    }

    /**
     * Uses the position that was captured when the lock row was bound.
     */
    private fun addSubLockSwitches(deviceLockIndex: Int) {
        addItemAtIndex(deviceLockIndex+1, wheelLockItem)
        addItemAtIndex(deviceLockIndex+2, tapLockItem)
        isSubLocksAddedToView = true
    }

    private fun removeSubLockSwitches(deviceLockIndex: Int) {
        // Removing at the same index twice works because the first removal shifts the tap row into
        // the wheel row's slot.
        removeItemAtIndex(deviceLockIndex+1)
        removeItemAtIndex(deviceLockIndex+1)
        isSubLocksAddedToView = false
    }

    private fun removeItemAtIndex(position: Int){
        // A position at or past the end of the list is skipped without notifying.
        if(position < itemList.size) {
            itemList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    private fun addItemAtIndex(position: Int, item: DeviceSettingModelContract){
        // A position of 0 or less inserts nothing.
        if(position > 0) {
            itemList.add(position, item)
            notifyItemInserted(position)
        }
    }

    /**
     * Refreshes the header and firmware rows, since both bind with firmwareState.
     */
    fun setFirmwareState(state: Int) {
        firmwareState = state

        notifyItemChanged(headerItemIndex)
        notifyItemChanged(firmwareItemIndex)
    }

    fun updateDevice(device: SbDevice) {


        // The header row is rebuilt only when the battery, name, firmware or charging state
        // differs from the stored device.
        if(this.device.batteryPercentage != device.batteryPercentage
            || this.device.name != device.name
            || this.device.firmwareRevision != device.firmwareRevision
            || this.device.isCharging != device.isCharging){

            // Replaces the item at the recorded header position, so the header must already have
            // been bound for this to target the right row.
            itemList.removeAt(headerItemIndex)
            itemList.add(headerItemIndex, DeviceSettingHeader(
                context,
                device.name,
                device.firmwareRevision,
                device.isCharging,
                device.batteryPercentage
            ))

            notifyItemRangeChanged(headerItemIndex, headerItemIndex + 2)

            notifyItemChanged(headerItemIndex + 1)
        }

        // The vibration row is looked up by type rather than by its recorded index. A result of
        // -1, when the row is absent, skips the update.
        val vibrationIndex = itemList.indexOfFirst { it is DeviceSettingVibrations }
        if(this.device.isHapticEnabled != device.isHapticEnabled && vibrationIndex >= 0) {
            // Keeps the existing label and swaps in only the new haptic flag.
            val contactItemText = itemList[vibrationIndex].getLabelText()
            itemList.removeAt(vibrationIndex)

            itemList.add(vibrationIndex, DeviceSettingVibrations(
                contactItemText,
                device.isHapticEnabled))

            notifyItemChanged(vibrationIndex)
        }

        // Stored last, because both checks above compare the old device with the new one.
        this.device = device
    }

    fun setMidiState(midiState: SBMidiStateEnum) {
        // No redraw is requested; rows pick up the new state when they are next bound.
        this.midiState = midiState
    }
}
