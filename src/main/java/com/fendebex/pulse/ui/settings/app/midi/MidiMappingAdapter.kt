/*
 * Feeds a fixed list of MIDI CC rows to a RecyclerView and hands the drawing of each row to
 * MidiMappingRowViewHolder, together with the shared enabled flag, the row type and the one
 * selected position. The listener is passed to every row unchanged, so row taps reach the hosting
 * screen, which then calls setSelectedPosition back on this adapter.
 */
package com.fendebex.pulse.ui.settings.app.midi

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R

class MidiMappingAdapter(
    private var isMidiMappingEnabled: Boolean,
    private val type: MidiMappingConstants.MidiMappingTypeEnum,
    private var selectedPosition: Int,
    val mListener: Listener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A row is drawn as selected only when its position equals selectedPosition, so at most one
     * row shows as selected.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MidiMappingRowViewHolder).setupRowUI(
            isMidiMappingEnabled,
            type,
            position == selectedPosition,
            position,
            mListener
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MidiMappingRowViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.row_midi_mapping, parent, false))
    }

    override fun getItemCount(): Int {
        // The count comes from the constant and not from a data list, so there is one row for each
        // position from 0 to 126.
        return MidiMappingConstants.numberOfCCValues
    }


    interface Listener {
        fun onRowClicked(selected: Boolean)
        fun setSelectedPosition(position: Int)
        fun onButtonOrSwitchCheckedChanged(viewId: Int, checked: Boolean)
    }

    fun setIsMidiMappingEnabled(enabled: Boolean) {
        this.isMidiMappingEnabled = enabled
        // The flag changes the alpha and clickability of every row, so all rows are rebound.
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        if (selectedPosition != position) {
            val lastSelectedPosition = selectedPosition
            selectedPosition = position
            // Only the previously selected row is refreshed, which clears its check. The newly
            // selected row is not notified, because the tap that led to this call has already
            // checked its checkbox.
            notifyItemChanged(lastSelectedPosition)
        }
    }



}
