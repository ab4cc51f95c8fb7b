/*
 * Binds one MIDI CC row for the mapping list: its title, its label, its enabled look and either a
 * selection checkbox or a pair of toggle buttons. Because RecyclerView reuses holders, each bind
 * sets visibility and alpha and clears or replaces listeners, so nothing is left over from the row
 * type or state of an earlier bind. Taps are reported to the adapter's listener, which drives
 * selection back through the adapter.
 */
package com.fendebex.pulse.ui.settings.app.midi

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R

class MidiMappingRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleTextView = itemView.findViewById<TextView>(R.id.titleTextView)
    private val subtextTextView = itemView.findViewById<TextView>(R.id.subtextView)
    private val checkBox = itemView.findViewById<CheckBox>(R.id.checkBoxView)
    private val toggleButton1 = itemView.findViewById<ToggleButton>(R.id.toggleButton1)
    private val toggleButton2 = itemView.findViewById<ToggleButton>(R.id.toggleButton2)

    /**
     * The arguments come from the adapter on every bind, and mListener may be null, in which case
     * taps change only the local checkbox state.
     */
    fun setupRowUI(
        isMidiMappingEnabled: Boolean,
        typeEnum: MidiMappingConstants.MidiMappingTypeEnum,
        selected: Boolean,
        position: Int,
        mListener: MidiMappingAdapter.Listener?
    ) {

        // A disabled row is not hidden but faded to 15% opacity.
        val alpha = if(isMidiMappingEnabled) 1f else 0.15f
        // The title is one-based, so position 0 shows CC1, while the subtext label is looked up
        // with the zero-based position.
        titleTextView.text = "CC${position + 1}"
        titleTextView.alpha = alpha

        when (typeEnum) {
            MidiMappingConstants.MidiMappingTypeEnum.WITH_CHECKBOX -> {
                toggleButton1.visibility = View.GONE
                toggleButton2.visibility = View.GONE
                checkBox.visibility = View.VISIBLE
                subtextTextView.visibility = View.VISIBLE
                subtextTextView.alpha = alpha
                checkBox.isChecked = selected
                checkBox.alpha = alpha
                // Disabling the row view and the checkbox stops taps on a faded row from reaching
                // the click handlers below.
                itemView.isClickable = isMidiMappingEnabled
                itemView.isEnabled = isMidiMappingEnabled
                checkBox.isClickable = isMidiMappingEnabled
                subtextTextView.text = MidiMappingConstants.getCCStringForPosition(position)
                if (isMidiMappingEnabled) {
                    // The toggle buttons are hidden in this layout; dropping their listeners keeps
                    // a holder reused from a WITH_BUTTONS bind from reporting changes.
                    toggleButton1.setOnCheckedChangeListener(null)
                    toggleButton2.setOnCheckedChangeListener(null)

                    // A tap on an unchecked row checks it and selects it, and a tap on an already
                    // checked row does nothing. Since the checkbox has just been set to true,
                    // onRowClicked always receives false here.
                    itemView.setOnClickListener {
                        if (!checkBox.isChecked) {
                            checkBox.isChecked = !checkBox.isChecked
                            mListener?.onRowClicked(!checkBox.isChecked)
                            mListener?.setSelectedPosition(position)
                        }
                    }
                    // A click toggles the checkbox before this handler runs, so true means the row
                    // has just been selected. It is then reported with id 1 and the position is
                    // sent for selection.
                    checkBox.setOnClickListener {
                        if (checkBox.isChecked) {
                            mListener?.onButtonOrSwitchCheckedChanged(1, true)
                            mListener?.setSelectedPosition(position)
                        } else {
                            // A selected row cannot be unchecked by tapping it again
                            checkBox.isChecked = true
                        }
                    }

                }
            }
            // In this layout the row itself takes no taps; the row listener and the checkbox
            // listener are cleared so a reused holder cannot fire them.
            MidiMappingConstants.MidiMappingTypeEnum.WITH_BUTTONS -> {
                itemView.isClickable = false
                checkBox.visibility = View.GONE
                subtextTextView.visibility = View.GONE
                itemView.setOnClickListener(null)
                checkBox.setOnCheckedChangeListener(null)
                toggleButton1.visibility = View.VISIBLE
                toggleButton2.visibility = View.VISIBLE
                toggleButton1.alpha = alpha
                toggleButton2.alpha = alpha
                // Turning off clickability keeps faded buttons from toggling while mapping is
                // disabled.
                toggleButton1.isClickable = isMidiMappingEnabled
                toggleButton2.isClickable = isMidiMappingEnabled
                if (isMidiMappingEnabled) {
                    // Each button reports its new state with its own id, 2 or 3, and these ids are
                    // distinct from the checkbox's 1.
                    toggleButton1.setOnCheckedChangeListener { _, isChecked ->
                        mListener?.onButtonOrSwitchCheckedChanged(
                            2,
                            isChecked
                        )
                    }
                    toggleButton2.setOnCheckedChangeListener { _, isChecked ->
                        mListener?.onButtonOrSwitchCheckedChanged(
                            3,
                            isChecked
                        )
                    }
                } else {
                    toggleButton1.setOnCheckedChangeListener(null)
                    toggleButton2.setOnCheckedChangeListener(null)
                }

            }
        }
    }
}
