/*
 * Shows a bottom sheet where the song length is picked as a bar count or as minutes and seconds,
 * with a first tab that turns the limit off. Each tab or picker change is written to
 * contextMenuManager and then reported to the optional listener. The sheet height comes from the
 * arguments bundle and is applied in onStart, after onCreateView has inflated the binding that the
 * other methods use.
 */
package com.fendebex.pulse.ui.metronome.contextmenu.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout
import com.fendebex.commons.R
import com.fendebex.pulse.databinding.DialogSongDurationBinding
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseContextMenuBottomSheetDialog
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseListener
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.utilities.FontUtils

/**
 * Bottom sheet for the song length, set either in bars or in minutes and seconds. Instances are
 * meant to come from newInstance, which puts the sheet height into the
 * arguments.
 */
class SongDurationDialog : BaseContextMenuBottomSheetDialog<SongDurationDialog.SongDurationListener>() {

    /**
     * Callbacks fired right after the matching contextMenuManager field is updated, each carrying
     * the new picker value.
     */
    interface SongDurationListener : BaseListener {
        fun onBarChanged(bars: Int)
        fun onMinuteChanged(minute: Int)
        fun onSecondChanged(second: Int)
    }

    private lateinit var binding: DialogSongDurationBinding

    companion object {
        @JvmStatic
        fun newInstance(windowHeight: Int) = SongDurationDialog().apply {
            arguments = Bundle().apply {
                putInt(DIALOG_WINDOW_HEIGHT, windowHeight)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // With no arguments the root keeps its inflated height; if the bundle lacks the key,
        // getInt yields 0.
        arguments?.apply {
            binding.root.layoutParams = binding.root.layoutParams.apply {
                height = getInt(DIALOG_WINDOW_HEIGHT)
            }
            binding.root.requestLayout()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSongDurationBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initView() {
        binding.byBarView.barPicker.apply {
            typeface = FontUtils.getTypeface(context, FontUtils.FontStyle.SEMI_BOLD)
            setSelectedTypeface(typeface)
            // Bars run from 1 to 999; the range is set before the stored count so the value is
            // placed within the final bounds.
            minValue = 1
            maxValue = 999
            value = contextMenuManager.durationBars
        }
        binding.byTimeView.minPicker.apply {
            typeface = FontUtils.getTypeface(context, FontUtils.FontStyle.SEMI_BOLD)
            setSelectedTypeface(typeface)
            minValue = 0
            maxValue = 59
            value = contextMenuManager.durationMinutes
        }
        binding.byTimeView.secPicker.apply {
            typeface = FontUtils.getTypeface(context, FontUtils.FontStyle.SEMI_BOLD)
            setSelectedTypeface(typeface)
            minValue = 0
            maxValue = 59
            value = contextMenuManager.durationSeconds
        }

        // The stored option's value doubles as the tab index, so tab order must match
        // ContextMenuOption's values; an out-of-range index gives null and no tab is selected.
        binding.layoutOptions.tabLayout.getTabAt(contextMenuManager.songDurationOption.value)?.select()
        showTabContent(contextMenuManager.songDurationOption.value)

        updateBarLabelView(contextMenuManager.durationBars)
    }

    override fun initAction() {
        binding.layoutOptions.tabLayout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    showTabContent(it.position)
                    contextMenuManager.songDurationOption =
                        ContextMenuOption.fromInt(tab.position)
                    // Only tab 0 clears the modifier; tabs 1 and 2 both set SONG_DURATION, and
                    // songDurationOption tells the bar mode from the time mode.
                    contextMenuManager.modifierType =
                        if (tab.position == 0) MetronomeModifierType.NONE
                        else MetronomeModifierType.SONG_DURATION
                    listener?.onOptionChanged(ContextMenuOption.fromInt(tab.position))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Each change updates the manager first, then the listener, then the label, so a listener
        // reading contextMenuManager sees the new bar count.
        binding.byBarView.barPicker.setOnValueChangedListener { _, _, newVal ->
            contextMenuManager.durationBars = newVal
            listener?.onBarChanged(newVal)
            updateBarLabelView(newVal)
        }
        binding.byTimeView.minPicker.setOnValueChangedListener { _, _, newVal ->
            contextMenuManager.durationMinutes = newVal
            listener?.onMinuteChanged(newVal)
        }
        binding.byTimeView.secPicker.setOnValueChangedListener { _, _, newVal ->
            contextMenuManager.durationSeconds = newVal
            listener?.onSecondChanged(newVal)
        }
        binding.doneButton.setOnClickListener { dismiss() }
    }

    /**
     * Picks the singular label only for exactly 1 bar; 2 or 999 get the plural string.
     */
    private fun updateBarLabelView(bars: Int) {
        binding.byBarView.barTextView.text = getString(
            if (bars == 1) R.string.PICKER_OPTION_ONE_BAR
            else R.string.PICKER_OPTION_BARS
        )
    }

    // Tab 0 is "off", tab 1 is duration by bars, tab 2 is duration by time
    private fun showTabContent(tabPosition: Int?) {
        // Exactly one of the three panels is visible for positions 0 to 2; null or any other
        // position hides all three.
        binding.offTextView.visibility =
            if (tabPosition == 0) View.VISIBLE else View.GONE
        binding.byBarView.clSongDurationByBar.visibility =
            if (tabPosition == 1) View.VISIBLE else View.GONE
        binding.byTimeView.clSongDurationByTime.visibility =
            if (tabPosition == 2) View.VISIBLE else View.GONE
    }
}
