/*
 * Feeds a RecyclerView from a list of haptic settings items, showing each as a header row or a
 * selectable vibration row depending on its element type. getItemViewType turns that type into its
 * ordinal, onCreateViewHolder picks the layout from it, and onBindViewHolder fills the row.
 * Vibration rows whose haptic effect ordinal equals hapticOrdinalIndex are marked selected. Taps
 * reach onClickVibrationItemListener as positions; the adapter never changes hapticOrdinalIndex
 * itself, so the caller must update it and refresh the rows.
 */
package com.fendebex.pulse.ui.settings.device.devicehep

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.pulse.databinding.RawTextSemibold12HeaderBinding
import com.fendebex.pulse.databinding.RowSettingsVibrationListingBinding
import com.fendebex.pulse.ui.settings.device.devicehaptic.HapticListType
import com.fendebex.pulse.ui.settings.device.devicehaptic.HapticSettingsItem

class DeviceVibrationsAdapter (val hapticSettingsList: ArrayList<HapticSettingsItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Ordinal of the haptic effect shown as selected; e.g. 2 ticks every vibration row whose
     * hapticEffect.ordinal is 2, and none if no effect matches.
     */
    var hapticOrdinalIndex = 0
    var onClickVibrationItemListener: ((index: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return when {
            // A null or empty list both give zero rows, so the !! accesses in onBindViewHolder are
            // reached only with a non-null list.
            hapticSettingsList !=null && hapticSettingsList.size > 0 -> hapticSettingsList.size
            else -> 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item: HapticSettingsItem? = hapticSettingsList?.get(position)

        // Items with no element type report view type 0.
        return if (item?.elementType != null) {
            item.elementType?.ordinal!!
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows always bind with no selection; only vibration rows compare against
        // hapticOrdinalIndex.
        if (holder is HapticItemViewHolder) {
            val isSelected =
                (hapticSettingsList?.get(position)?.hapticEffect?.ordinal == hapticOrdinalIndex)
            holder.bind(hapticSettingsList!![position], isSelected)

            // Reports layoutPosition at tap time rather than the bound position, so the index
            // stays correct if rows shift after binding.
            holder.itemView.setOnClickListener {
                onClickVibrationItemListener?.let { l ->
                    l(holder.layoutPosition)
                }
            }
        } else if (holder is HeaderItemViewHolder) {
            (holder as HeaderItemViewHolder).bind(hapticSettingsList!![position],false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the HAPTIC_ITEM ordinal gets the vibration layout; every other view type gets the
        // header layout.
        if (viewType == HapticListType.HAPTIC_ITEM.ordinal) {
            val binding = RowSettingsVibrationListingBinding.inflate(
                LayoutInflater.from(parent.context)
            )
            return HapticItemViewHolder(binding)
        } else {
            val binding = RawTextSemibold12HeaderBinding.inflate(
                LayoutInflater.from(parent.context)
            )
            return HeaderItemViewHolder(binding)
        }
    }

    class HeaderItemViewHolder(val _binding: RawTextSemibold12HeaderBinding) :
        RecyclerView.ViewHolder(_binding.root) {
        /**
         * Assigned in bind; reading it before the first bind throws.
         */
        lateinit var binding: RawTextSemibold12HeaderBinding

        fun bind(mHapticItem: HapticSettingsItem, isSelected: Boolean) {
            binding = _binding
            binding.tvTitle1.text = mHapticItem.textToDisplay
        }
    }

    class HapticItemViewHolder(val _binding: RowSettingsVibrationListingBinding) :
        RecyclerView.ViewHolder(_binding.root) {
        lateinit var binding: RowSettingsVibrationListingBinding

        fun bind(mHapticItem: HapticSettingsItem, isSelected: Boolean) {
            binding = _binding

            binding.tvVibrationName.text = mHapticItem.textToDisplay
            binding.ivHaptic.setImageResource(mHapticItem.vibrationResId)

            binding.ivSelection.visibility = if (isSelected) View.VISIBLE else View.GONE

            // The icon is tinted white when the system is light and black otherwise; SRC_ATOP
            // paints that color over the drawable's opaque pixels only.
            val imageColor = if (ColorsUtil.isSystemLight(CommonAppContext.context)) {
                Color.WHITE
            } else {
                Color.BLACK
            }

            binding.ivHaptic.drawable.setColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP)
        }

    }
}
