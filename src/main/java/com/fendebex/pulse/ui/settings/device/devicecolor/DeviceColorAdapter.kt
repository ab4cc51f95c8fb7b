/*
 * Shows colour entries as rows, each with the colour's drawable and name, and puts a tick on the
 * row at selectedIndex. onCreateViewHolder inflates a row binding, and onBindViewHolder passes the
 * item at that position to ViewHolder.bind, together with whether the position equals
 * selectedIndex. It also attaches a tap handler that reports the row's position to
 * onClickColorItemListener. A null or empty list gives zero rows, so no row is ever bound.
 */
package com.fendebex.pulse.ui.settings.device.devicecolor

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.RowSettingsLightColorBinding

class DeviceColorAdapter(val colorSettingsList: ArrayList<ColorSettingsItem>?) :
    RecyclerView.Adapter<DeviceColorAdapter.ViewHolder>() {

    /**
     * Row at this position gets the selected tick. Setting it does not redraw rows by itself;
     * it only shows once rows are bound again.
     */
    var selectedIndex = 0
    /**
     * Receives the tapped row's position; while it is null, taps do nothing.
     */
    var onClickColorItemListener: ((Int) -> Unit)? = null

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the non-null assertion in onBindViewHolder is never
        // reached for a missing list.
        return if (colorSettingsList != null && colorSettingsList.size > 0) {
            colorSettingsList.size
        } else 0
    }

    class ViewHolder(val _binding: RowSettingsLightColorBinding) : RecyclerView.ViewHolder(_binding.root) {
        lateinit var binding: RowSettingsLightColorBinding

        fun bind(mColorSettingsItem: ColorSettingsItem, isSelected: Boolean) {
            // binding is copied from the constructor value on every bind, so reading it before the
            // first bind call throws.
            binding = _binding

            if (isSelected) {
                binding.ivLightIndicator.setImageResource(mColorSettingsItem.colorDrawable)
                // The tick over the wheel's top end marks the selected colour; a recycled row drops it.
                binding.ivLightIndicator.foreground = ContextCompat.getDrawable(binding.root.context, R.drawable.ic_selected_tick)
                binding.ivLightIndicator.foregroundGravity = Gravity.TOP or Gravity.END
            } else {
                binding.ivLightIndicator.setImageResource(mColorSettingsItem.colorDrawable)
                binding.ivLightIndicator.foreground = null
            }
            binding.tvColor.text = mColorSettingsItem.colorName
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The tick goes only on the row whose position equals selectedIndex, for example only row
        // 0 by default.
        holder.bind(colorSettingsList!![position], selectedIndex == position)
        holder.itemView.setOnClickListener {
            if (onClickColorItemListener != null) {
                // Reads layoutPosition when the tap happens instead of capturing the bound
                // position, so the reported index is the row's current place in the layout.
                onClickColorItemListener!!(holder.layoutPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RowSettingsLightColorBinding.inflate(
            LayoutInflater.from(parent.context)
        )
        return ViewHolder(binding)
    }
}
