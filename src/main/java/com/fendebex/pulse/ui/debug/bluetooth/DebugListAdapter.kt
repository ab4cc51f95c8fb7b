/*
 * Shows a list of debug items in a RecyclerView, one row per item, using four row layouts.
 * getItemViewType picks a view type from the item's class, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder fills the row through the holder's bind methods and wires
 * its clicks and switches to the listener. The listener gets the row's current adapter position
 * and the item's debug type. setData and prependToData change the list itself, while the two
 * update methods change one stored item in place and then notify that row so it is bound again.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.fendebex.commons.R
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.databinding.BluetoothDebugListItemButtonAndSwitchBinding
import com.fendebex.pulse.databinding.BluetoothDebugListItemButtonBinding
import com.fendebex.pulse.databinding.BluetoothDebugListItemHeaderBinding
import com.fendebex.pulse.databinding.BluetoothDebugListItemSwitchBinding
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * The listener may be null, and every callback uses a safe call, so without one rows do nothing on
 * tap except record pendingReadOperation.
 */
class DebugListAdapter(private val debugItemListener: DebugItemActionListener?) : RecyclerView.Adapter<DebugListAdapter.DebugItemViewHolder>() {
    /**
     * Holds the caller's item objects themselves, so the update methods change those same objects.
     */
    private var mutableList: MutableList<DebugItemContract> = mutableListOf()
    /**
     * Set only when a DebugItemButton is tapped, after the listener has been called. Nothing in
     * this adapter clears it.
     */
    var pendingReadOperation: SbBleDebugType? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DebugItemViewHolder {
        // viewType is a DebugItemType ordinal produced by getItemViewType, or one past the last
        // ordinal for firmware buttons, and unknown values fall back to the button layout. Both
        // sides use ordinal, so reordering the enum keeps them in
        // step.
        val binding = when (viewType) {
            DebugItemType.HEADER.ordinal -> BluetoothDebugListItemHeaderBinding.inflate(LayoutInflater.from(parent.context))
            DebugItemType.BUTTON.ordinal -> BluetoothDebugListItemButtonBinding.inflate(LayoutInflater.from(parent.context))
            DebugItemType.SWITCH.ordinal -> BluetoothDebugListItemSwitchBinding.inflate(LayoutInflater.from(parent.context))
            DebugItemType.BUTTON_AND_SWITCH.ordinal -> BluetoothDebugListItemButtonAndSwitchBinding.inflate(LayoutInflater.from(parent.context))
            else -> BluetoothDebugListItemButtonBinding.inflate(LayoutInflater.from(parent.context))
        }
        // The holder keeps the binding as a plain ViewBinding, and each bind method casts it back,
        // so the bind call must match the layout inflated here for that view type.
        return DebugItemViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    override fun onBindViewHolder(holder: DebugItemViewHolder, position: Int) {
        // The switch and button-and-switch rows are bound without a cast check, so their view type
        // must match the classes used in getItemViewType.
        val item = mutableList[position]
        when (item) {
            is DebugItemHeader -> {
                holder.bindHeader(item.title, item.subtitle)
            }
            is DebugItemButton -> {
                holder.bindButton(item.title, item.subtitle)
                holder.itemView.setOnClickListener {
                    // The item is looked up again at tap time by the current adapter position, so
                    // the row reports its current index even after rows were inserted above it.
                    val debugItem = mutableList[holder.adapterPosition]
                    debugItemListener?.triggerForDebugKind(holder.adapterPosition, debugItem.sbBleDebugType)
                    pendingReadOperation = debugItem.sbBleDebugType
                }
            }
            is FirmwareDebugItemButton -> {
                holder.bindFirmwareButton(item.title)
                holder.itemView.setOnClickListener {
                    // This uses the item captured at bind time, while DebugItemButton looks its
                    // item up again by position.
                    debugItemListener?.triggerForDebugKind(holder.adapterPosition, item.sbBleDebugType)
                }
            }
            is DebugItemSwitch -> {
                // The old listener is removed before isChecked is set. Otherwise a recycled row's
                // listener would fire setValueForDebugKind for the previous item during binding.
                holder.bindSwitch(item.title, item.subtitle)
                (holder.binding as BluetoothDebugListItemSwitchBinding).switchView.setOnCheckedChangeListener(null)
                (holder.binding as BluetoothDebugListItemSwitchBinding).switchView.isChecked = item.initialValue
                (holder.binding as BluetoothDebugListItemSwitchBinding).switchView.setOnCheckedChangeListener { _, isChecked ->
                    debugItemListener?.setValueForDebugKind(holder.adapterPosition, mutableList[holder.adapterPosition].sbBleDebugType, isChecked)
                }
            }
            is DebugItemButtonAndSwitch -> {
                holder.bindNavigationButton(item.buttonText)
                (holder.binding as BluetoothDebugListItemButtonAndSwitchBinding).btnNavigation.setOnClickListener {
                    // Only PUSH_NOTIFICATIONS rows react to the navigation button, and taps on any
                    // other type are ignored.
                    when (item.sbBleDebugType) {
                        SbBleDebugType.PUSH_NOTIFICATIONS -> {
                            debugItemListener?.triggerForDebugKind(holder.adapterPosition, item.sbBleDebugType)
                        }
                        else -> {}
                    }
                }
                (holder.binding as BluetoothDebugListItemButtonAndSwitchBinding).tvTitle.text = item.title
                (holder.binding as BluetoothDebugListItemButtonAndSwitchBinding).tvSubtitle.text = item.subtitle
                (holder.binding as BluetoothDebugListItemButtonAndSwitchBinding).switchView.isChecked = item.initialValue
                (holder.binding as BluetoothDebugListItemButtonAndSwitchBinding).switchView.setOnCheckedChangeListener { _, isChecked ->
                    debugItemListener?.setValueForDebugKind(holder.adapterPosition, mutableList[holder.adapterPosition].sbBleDebugType, isChecked)
                }
            }
        }
    }

    /**
     * Firmware buttons get their own view type, one past the last ordinal. RecyclerView pools
     * holders by view type, so a restyled firmware row is never reused for a plain button row,
     * which bindButton would not restyle back.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mutableList[position]) {
            is DebugItemHeader -> DebugItemType.HEADER.ordinal
            is DebugItemButton -> DebugItemType.BUTTON.ordinal
            is FirmwareDebugItemButton -> DebugItemType.values().size
            is DebugItemSwitch -> DebugItemType.SWITCH.ordinal
            is DebugItemButtonAndSwitch -> DebugItemType.BUTTON_AND_SWITCH.ordinal
            else -> DebugItemType.BUTTON.ordinal
        }
    }

    /**
     * Stores the new checked state and, for two types, a new subtitle, then rebinds the row. An
     * empty list with a negative position does nothing. A positive position past the end is not
     * checked and must be valid. For example, position -1 with five items updates index 4.
     */
    fun updateDataAtPosForSwitch(position: Int, sbBleDebugType: SbBleDebugType, isChecked: Boolean, context: Context?) {
        // A negative position targets the last item
        val forcedPosition = if (position < 0) mutableList.lastIndex else position
        if (forcedPosition >= 0) {
            val oldContract = mutableList[forcedPosition]
            when (oldContract) {
                is DebugItemSwitch -> {
                    // The row is drawn from initialValue, so keeping it here makes the switch show
                    // the new state when the row is bound again.
                    oldContract.initialValue = isChecked
                    when (sbBleDebugType) {
                        SbBleDebugType.WRIST_PLACEMENT -> {
                            // If context is null, the subtitle becomes an empty string instead of
                            // a text for the value.
                            oldContract.subtitle = context?.let {
                                BluetoothDebugUtils.getStringForWristPlacementValue(
                                    it,
                                    isChecked
                                )
                            } ?: ""
                        }
                        SbBleDebugType.LIGHTS_SWITCH -> {
                            oldContract.subtitle = context?.let {
                                BluetoothDebugUtils.getStringForMetronomeLights(
                                    it,
                                    isChecked
                                )
                            } ?: ""
                        }
                        else -> {}
                    }
                    // The rebind sets isChecked with the listener removed, so this update does not
                    // call setValueForDebugKind again.
                    notifyItemChanged(forcedPosition)
                }

                is DebugItemButtonAndSwitch -> {
                    // Unlike the switch case, a type mismatch here leaves the row unchanged and
                    // skips the notify.
                    if (oldContract.sbBleDebugType != sbBleDebugType) return
                    oldContract.initialValue = isChecked
                    when (sbBleDebugType) {
                        SbBleDebugType.PUSH_NOTIFICATIONS -> {
                            // The checks run in order: missing notification access wins over a
                            // background location request. With both fine, the texts are cleared,
                            // and an empty buttonText hides the button when the row is bound.
                            if (!SbPermissionUtils.notificationAccessPermissionIsGranted(context)) {
                                oldContract.buttonText =
                                    ContextUtils.getStringRes(
                                        context,
                                        R.string.ONBOARDING_STATUS_NOTIFICATIONS_NEXT_BUTTON_TITLE
                                    )
                                oldContract.subtitle =
                                    ContextUtils.getStringRes(
                                        context,
                                        R.string.SETTINGS_SMARTWATCH_NOTIFICATIONS_CELL_ERROR
                                    )
                            } else if (SbPermissionUtils.shouldRequestBackgroundLocationPermission(
                                    context
                                )
                            ) {
                                oldContract.buttonText =
                                    ContextUtils.getStringRes(
                                        context,
                                        R.string.ENABLE_LOCATION_PERMISSION_POSITIVE
                                    )
                                oldContract.subtitle =
                                    ContextUtils.getStringRes(
                                        context,
                                        R.string.SETTINGS_SMARTWATCH_NOTIFICATIONS_CELL_ERROR_2
                                    )
                            } else {
                                // An empty buttonText makes bindNavigationButton hide the button.
                                oldContract.buttonText = ""
                                oldContract.subtitle = ""
                            }
                        }
                        else -> {}
                    }
                    notifyItemChanged(forcedPosition)
                }
                else -> {
                    return
                }
            }
        }
    }

    /**
     * Unlike the switch update, a negative position is not handled here and must be a valid index.
     * Only SELECT_LANGUAGE and NAME_CHANGE change the subtitle, but every DebugItemButton row is
     * still notified.
     */
    fun updateDataAtPosForButton(position: Int, sbBleDebugType: SbBleDebugType, subtitle: String) {
        val oldContract = mutableList[position]
        when (oldContract) {
            is DebugItemButton -> {
                when (sbBleDebugType) {
                    SbBleDebugType.SELECT_LANGUAGE, SbBleDebugType.NAME_CHANGE -> {
                        oldContract.subtitle = subtitle
                    }
                    else -> {}
                }
                notifyItemChanged(position)
            }
            else -> {}
        }
    }

    /**
     * A null list clears the adapter. The items are added by reference, so later updates change
     * the caller's objects.
     */
    fun setData(items: List<DebugItemContract>?) {
        mutableList.clear()
        items?.forEach { mutableList.add(it) }
        // Every row is bound again, because no change details are given.
        notifyDataSetChanged()
    }

    // Inserts the item right below the first entry
    fun prependToData(item: DebugItemContract) {
        // Index 1 requires at least one existing item, because add(1, ...) on an empty list
        // throws.
        mutableList.add(1, item)
        notifyItemInserted(1)
    }

    class DebugItemViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindHeader(title: String, subtitle: String) {
            (binding as BluetoothDebugListItemHeaderBinding).tvTitle.text = title
            // After the cast on the line above, binding is smart-cast, so no second cast is
            // needed.
            binding.tvSubtitle.text = subtitle
        }

        fun bindButton(title: String, subtitle: String) {
            (binding as BluetoothDebugListItemButtonBinding).tvTitle.text = title
            binding.tvSubtitle.text = subtitle
        }

        fun bindFirmwareButton(title: String) {
            (binding as BluetoothDebugListItemButtonBinding).tvTitle.text = title
            // These style changes are never undone, which is safe only because firmware rows have
            // their own view type.
            binding.tvSubtitle.visibility = View.GONE
            binding.root.setBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context,
                    R.color.SBTeal
                )
            )
            binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
            // The title's text size is set in sp, so it follows the user's font scale.
            binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            (binding.tvTitle.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        }

        fun bindSwitch(title: String, subtitle: String) {
            (binding as BluetoothDebugListItemSwitchBinding).tvTitle.text = title
            binding.tvSubtitle.text = subtitle
        }

        fun bindNavigationButton(buttonText: String) {
            (binding as BluetoothDebugListItemButtonAndSwitchBinding).btnNavigation.text =
                buttonText
            // Text that is empty or only whitespace hides the button, and any other text shows it
            // again for recycled rows.
            if (buttonText.isEmpty() || buttonText.isBlank()) {
                binding.btnNavigation.gone()
            } else {
                binding.btnNavigation.visible()
            }
        }
    }

}
