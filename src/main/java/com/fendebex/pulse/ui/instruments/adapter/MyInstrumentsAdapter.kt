/*
 * Drives a RecyclerView list of instrument rows in which row 0 acts as an "add instrument" entry
 * and the other rows can carry a user selection. Selection lives in two places that the methods
 * keep in step: the selectedPosition index and each model's isSelectedByUser flag. Taps reach the
 * view holder's click handler, which either forwards them to the listener or calls selectItem; the
 * public set… methods let callers select programmatically. Each change calls notifyItemChanged so
 * bindInstrument redraws the tick for the affected rows.
 */
package com.fendebex.pulse.ui.instruments.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.databinding.ItemInstrumentBinding
import com.fendebex.pulse.ui.instruments.instrument_interface.OnInstrumentClickListener
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel

import java.util.Locale

@Suppress("LongParameterList")
class MyInstrumentsAdapter(private val listOfMyInstruments: List<MyInstrumentsModel>, val isMyInstrument: Boolean = false, val instrumentSelectorListener: OnInstrumentClickListener? = null, private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the row last selected, or -1 when none is; it can point at a row whose flag has
     * since been toggled off.
     */
    var selectedPosition = -1

    fun clearSelection() {
        // Scans every row rather than trusting selectedPosition, so any stray flagged rows are
        // also cleared and redrawn.
        listOfMyInstruments.forEachIndexed { index, item ->
            if (item.isSelectedByUser) {
                item.isSelectedByUser = false
                notifyItemChanged(index)
            }
        }
        instrumentSelectorListener?.fadeOutClearSelectionButton()

        selectedPosition = -1
    }

    override fun getItemCount(): Int {
        return listOfMyInstruments.size
    }

    /**
     * Returns a model only when an index is stored and that row's flag is still true; after
     * selectItem toggles the same row off, this yields null.
     */
    val selectedItem: MyInstrumentsModel? get() {
        if (selectedPosition != -1 && listOfMyInstruments[selectedPosition].isSelectedByUser) return listOfMyInstruments[selectedPosition] else return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyInstrumentsViewHolder).bindInstrument(
            listOfMyInstruments[position],
            instrumentSelectorListener
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding =
            ItemInstrumentBinding.inflate(LayoutInflater.from(parent.context))
        return MyInstrumentsViewHolder(binding)
    }

    /**
     * Out-of-range positions are ignored. Example: with selectedPosition 2, selecting 5 flips row
     * 5's flag from false to true and redraws it, then clears and redraws row 2.
     */
    fun selectItem(absoluteAdapterPosition: Int, myInstrumentItem: MyInstrumentsModel) {
        if (absoluteAdapterPosition >= 0 && absoluteAdapterPosition < listOfMyInstruments.size) {
            val previousSelectedPosition = selectedPosition
            selectedPosition = absoluteAdapterPosition
            // Toggles rather than sets, so a row that is already flagged becomes unflagged.
            myInstrumentItem.isSelectedByUser = !myInstrumentItem.isSelectedByUser
            notifyItemChanged(selectedPosition)

            if (previousSelectedPosition >= 0 && previousSelectedPosition < listOfMyInstruments.size && previousSelectedPosition != selectedPosition) {
                listOfMyInstruments[previousSelectedPosition].isSelectedByUser = false
                notifyItemChanged(previousSelectedPosition)
            }
        }
    }

    /**
     * Needs a non-empty list, since lastIndex is -1 on an empty one; it sets the flag without
     * clearing any earlier selected row.
     */
    fun setLastItemAsSelection() {
        selectedPosition = listOfMyInstruments.lastIndex
        listOfMyInstruments[listOfMyInstruments.lastIndex].isSelectedByUser = true
        notifyItemChanged(selectedPosition)
        instrumentSelectorListener?.onInstrumentSelected()
        instrumentSelectorListener?.moveToPosition(listOfMyInstruments.lastIndex)
    }

    /**
     * -1 is ignored. A different earlier row at selectedPosition has its selection flag cleared.
     */
    fun setSelectedItemByUser(position: Int) {
        if (position != -1) {
            if (selectedPosition >= 0 && selectedPosition < listOfMyInstruments.size && selectedPosition != position) {
                listOfMyInstruments[selectedPosition].isSelectedByUser = false
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = position
            listOfMyInstruments[position].isSelectedByUser = true
            notifyItemChanged(selectedPosition)
            instrumentSelectorListener?.onInstrumentSelected()
            instrumentSelectorListener?.moveToPosition(position)
        }
    }

    /**
     * Unlike setSelectedItemByUser, this leaves an earlier selected row's flag as it is and
     * scrolls the view itself instead of calling moveToPosition.
     */
    fun setSelectedItemByUserAndMoveToPosition(position: Int) {
        selectedPosition = position
        listOfMyInstruments[position].isSelectedByUser = true
        notifyItemChanged(selectedPosition)
        instrumentSelectorListener?.onInstrumentSelected()

        Log.d("MC_", "moving recyclerView to $position")

        // Scroll in a posted block rather than right away
        recyclerView.post {
            recyclerView.layoutManager?.scrollToPosition(position)
        }
    }

    inner class MyInstrumentsViewHolder(val binding: ItemInstrumentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Captured once when the holder is built, so a recycled holder can drop the highlight
         * colour and restore the original colours.
         */
        private val defaultTitleColors = binding.tvInstrumentTitle.textColors

        fun bindInstrument(
            myInstrumentItem: MyInstrumentsModel,
            listener: OnInstrumentClickListener?
        ) {

            binding.rbInstrumentTick.visibility = if (absoluteAdapterPosition == 0) View.GONE else View.VISIBLE

            // A non-empty custom name wins; otherwise the default instrument's name is looked up
            // by the device language code, such as "en", and may be null.
            val title =
                if (!myInstrumentItem.customName.isNullOrEmpty()) {
                    myInstrumentItem.customName
                } else {
                    myInstrumentItem.defaultInstrument?.name?.get(Locale.getDefault().language)
                }
            binding.tvInstrumentTitle.text = title

            // Highlight the add instrument title
            if (title == binding.tvInstrumentTitle.context.resources.getString(R.string.ADD_INSTRUMENT_TITLE) && absoluteAdapterPosition == 0) {
                binding.tvInstrumentTitle.setTextColor(binding.tvInstrumentTitle.resources.getColor(R.color.defaultHighlightColorDark))
            } else {
                binding.tvInstrumentTitle.setTextColor(defaultTitleColors)
            }

            // A custom image takes precedence over the default instrument's image.
            ParseUtils().loadParseImageFromServer(
                myInstrumentItem.customImage ?: myInstrumentItem.defaultInstrument?.image,
                binding.ivInstrumentsIcon
            )

            // Set placeholder image icon if no custom image is set
            if (myInstrumentItem.customImage == null && absoluteAdapterPosition != 0) {
                binding.ivInstrumentsIcon.setImageResource(com.fendebex.pulse.R.drawable.ic_instruments_no_image_place_holder)
            }

            // Holders are reused, so all three optional labels are hidden first and then shown
            // only for non-empty values.
            binding.tvInstrumentNickname.gone()
            binding.tvInstrumentBrandName.gone()
            binding.tvInstrumentModelName.gone()
            myInstrumentItem.nickname?.let {
                if (it.isNotEmpty()) {
                    binding.tvInstrumentNickname.visible()
                    binding.tvInstrumentNickname.text = myInstrumentItem.nickname
                }
            }
            myInstrumentItem.brand?.let {
                if (it.isNotEmpty()) {
                    binding.tvInstrumentBrandName.visible()
                    binding.tvInstrumentBrandName.text = myInstrumentItem.brand
                }
            }
            myInstrumentItem.model?.let {
                if (it.isNotEmpty()) {
                    binding.tvInstrumentModelName.visible()
                    binding.tvInstrumentModelName.text = myInstrumentItem.model
                }
            }

            if (!isMyInstrument) {
                binding.rbInstrumentTick.gone()
            } else {
                binding.rbInstrumentTick.isChecked = myInstrumentItem.isSelectedByUser
            }

            // Manage item click and callbacks
            itemView.apply {
                setOnClickListener {
                    if (absoluteAdapterPosition == 0) {
                        listener?.onAddInstrumentClicked()
                    } else if (!isMyInstrument) {
                        instrumentSelectorListener?.onInstrumentSelectedFromSettings(
                            myInstrumentItem.objectID
                        )
                    } else {
                        // Tapping the row that is already selected does not toggle it off; the
                        // selection stays and the callback below still fires.
                        if (selectedPosition != absoluteAdapterPosition) {
                            selectItem(absoluteAdapterPosition, myInstrumentItem)
                        }
                        // Calls onInstrumentSelected once for each flagged row; after selectItem
                        // this is normally at most one call, and none if no row is flagged.
                        for (item in listOfMyInstruments) {
                            if (item.isSelectedByUser) {
                                listener?.onInstrumentSelected()
                            }
                        }
                    }
                }
            }
        }
    }
}
