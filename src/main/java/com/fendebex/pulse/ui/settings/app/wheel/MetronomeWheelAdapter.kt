/*
 * Shows the wheel preferences as a single-choice list whose rows carry an icon, title, lock icon
 * and selection control. selectedPosition starts at the first item flagged isSelected, or -1 when
 * there is none or the list is null, and decides which row is drawn checked. A click on a row or
 * its control reaches selectItem, which rewrites every item's isSelected flag, reports the new
 * item to onClickIconItemListener and rebinds the old row.
 */
package com.fendebex.pulse.ui.settings.app.wheel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.RowWheelSelectionLayoutBinding

class MetronomeWheelAdapter(
    private val wheelSettingList: List<MetronomeWheelPreference>?,
    private var isSubscribed: Boolean = false
) :
    RecyclerView.Adapter<MetronomeWheelAdapter.ViewHolder>() {

    var onClickIconItemListener: ((mWheelSettingItem: MetronomeWheelPreference) -> Unit)? = null

    private var selectedPosition = wheelSettingList?.indexOfFirst { it.isSelected } ?: -1

    class ViewHolder(
        val _binding: RowWheelSelectionLayoutBinding
    ) : RecyclerView.ViewHolder(_binding.root) {

        /**
         * Assigned in bind, so it must not be read before the first bind; onBindViewHolder reads
         * it only after calling bind.
         */
        lateinit var binding: RowWheelSelectionLayoutBinding

        fun bind(
            mWheelSettingItem: MetronomeWheelPreference,
            isSelected: Boolean
        ) {
            binding = _binding
            this.binding.apply {
                ivIcons.setImageDrawable(
                    mWheelSettingItem.iconDrawableRes?.let {
                        AppCompatResources.getDrawable(
                            ivIcons.context,
                            it
                        )
                    }
                )

                //update item title
                tvWheelTitle.text = mWheelSettingItem.name

                //handle item visibility
                if (mWheelSettingItem.isLocked) {
                    //show locked icon
                    ivLocked.visibility = View.VISIBLE
                    // A locked row hides its selection control and shows the lock instead.
                    rbWheel.visibility = View.GONE
                } else {
                    //hide locked icon
                    ivLocked.visibility = View.GONE
                    rbWheel.visibility = View.VISIBLE
                }
                //update selected state
                rbWheel.isChecked = isSelected
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        DataBindingUtil.inflate<RowWheelSelectionLayoutBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_wheel_selection_layout,
            parent,
            false
        )
    )


    /**
     * The list must be non-null once the adapter is attached, since it is dereferenced with !!
     * here.
     */
    override fun getItemCount() = this.wheelSettingList!!.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(wheelSettingList!![position], selectedPosition == position)

        holder.itemView.setOnClickListener {
            // Forwarding to the control sends row clicks and control clicks down the same path
            // into selectItem.
            holder.binding.rbWheel.performClick()
        }

        holder.binding.rbWheel.setOnClickListener {
            // The position is read at click time, so a row that moved since binding reports its
            // current index; when the holder has no adapter position it is -1, which selectItem
            // ignores.
            selectItem(position = holder.bindingAdapterPosition)
        }
    }

    private fun selectItem(position: Int) {
        if (position == -1) return
        val mWheelSettingItem = wheelSettingList?.getOrNull(position) ?: return
        //do not select locked item
        if (mWheelSettingItem.isLocked) {
            return
        }
        if (position == this.selectedPosition) {
            return
        }
        // The items are shared enum entries, so these flags change wherever they are used. E.g.
        // with selectedPosition 1 and a click on 3, only index 3 ends true, selectedPosition
        // becomes 3 and row 1 is rebound.
        for (item in wheelSettingList!!.withIndex()) {
            item.value.isSelected = item.index == position
        }

        val lastSelectedPosition = this.selectedPosition
        selectedPosition = position

        onClickIconItemListener?.invoke(mWheelSettingItem)

        //refresh the previously selected item
        if (lastSelectedPosition != RecyclerView.NO_POSITION) {
            // Only the old row is rebound here; the clicked row is not notified.
            notifyItemChanged(lastSelectedPosition)
        }

    }

}
