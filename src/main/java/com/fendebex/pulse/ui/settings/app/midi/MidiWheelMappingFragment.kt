/*
 * Shows the wheel MIDI mapping settings screen: a master switch above a list of CC rows with
 * checkboxes, where one row is selected at a time. The fragment builds a MidiMappingAdapter with
 * itself as the listener. A row tap calls back into setSelectedPosition, which the fragment
 * forwards to the adapter so the old row is unchecked. The master switch and the header view above
 * it both feed the switch's checked state into the adapter's enabled flag.
 */
package com.fendebex.pulse.ui.settings.app.midi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.R
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.pulse.databinding.FragmentMidiWheelMappingBinding

class MidiWheelMappingFragment: Fragment(), MidiMappingAdapter.Listener {

    ////////////////////////////////////////////////////////////////////////////////
    // Internal Properties
    ////////////////////////////////////////////////////////////////////////////////
    private var adapter: MidiMappingAdapter? = null
    private var isMidiMappingEnabled = true
    private lateinit var binding: FragmentMidiWheelMappingBinding


    ////////////////////////////////////////////////////////////////////////////////
    // View LifeCycle
    ////////////////////////////////////////////////////////////////////////////////

    companion object {

        @JvmStatic
        fun newInstance(): MidiWheelMappingFragment {
            return MidiWheelMappingFragment()
        }
    }

    /**
     * The cast assumes the host is an AppCompatActivity, and any other host throws
     * ClassCastException. If an action bar exists, it gets an up arrow and this screen's title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = resources.getString(R.string.MIDI_SETTINGS_MAPPING_WHEEL_NAVIGATION_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentMidiWheelMappingBinding.inflate(layoutInflater)

        // Starts with position 0 selected, so the CC1 row is checked when the list first appears.
        adapter = MidiMappingAdapter(isMidiMappingEnabled, MidiMappingConstants.MidiMappingTypeEnum.WITH_CHECKBOX, 0, this)

        binding.midiMappingRecyclerView.setHasFixedSize(true)
        binding.midiMappingRecyclerView.layoutManager = LinearLayoutManager (activity)
        binding.midiMappingRecyclerView.addItemDecoration(DividerDecoration(context, false))
        binding.midiMappingRecyclerView.adapter = adapter

        // Rebinds all rows with the same flag that was already given to the constructor.
        adapter?.setIsMidiMappingEnabled(isMidiMappingEnabled)
        binding.masterSwitchView.isChecked = isMidiMappingEnabled
        // Toggling the switch changes only the adapter's flag, and the adapter then fades or
        // restores every row.
        binding.masterSwitchView.setOnCheckedChangeListener { buttonView, isChecked ->
            adapter?.setIsMidiMappingEnabled(isChecked)
        }
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // performClick toggles the switch, which fires the checked-change listener set in
        // onCreateView, so tapping the header acts like tapping the switch.
        binding.sbSettingsTopView.setOnClickListener {
            binding.masterSwitchView.performClick()
        }
    }

    override fun onRowClicked(selected: Boolean) {

    }

    /**
     * Called from a row's click handlers; forwarding to the adapter lets it refresh the previously
     * selected row.
     */
    override fun setSelectedPosition(position: Int) {
        adapter?.setSelectedPosition(position)
    }



    override fun onButtonOrSwitchCheckedChanged(viewId: Int, checked: Boolean) {

    }


}
