/*
 * Shows a bottom sheet that turns the stopwatch modifier on or off and sets when its count resets.
 * Tab changes, reset-mode choices and the reset button each write to contextMenuManager before the
 * optional listener is told. The radio buttons are redrawn from the single isResetEachPlayback
 * flag. onStart applies the height stored by newInstance to the root inflated in onCreateView.
 */
package com.fendebex.pulse.ui.metronome.contextmenu.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout
import com.fendebex.pulse.databinding.DialogStopwatchBinding
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseContextMenuBottomSheetDialog
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseListener
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType

class StopwatchDialog : BaseContextMenuBottomSheetDialog<StopwatchDialog.StopwatchListener>() {

    private lateinit var binding: DialogStopwatchBinding

    companion object {
        @JvmStatic
        fun newInstance(windowHeight: Int) = StopwatchDialog().apply {
            arguments = Bundle().apply {
                putInt(DIALOG_WINDOW_HEIGHT, windowHeight)
            }
        }
    }

    override fun onStart() {
        super.onStart()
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
        binding = DialogStopwatchBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initView() {
        // Checks the radio button that matches the stored flag before any click, so reopening
        // shows the saved reset mode.
        updateResetRadioButton()
        showTabContent(contextMenuManager.stopwatchOption.value)
        binding.layoutOptions.tabLayout.getTabAt(contextMenuManager.stopwatchOption.value)?.select()
    }

    override fun initAction() {
        binding.layoutOptions.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    showTabContent(it.position)
                    contextMenuManager.stopwatchOption = ContextMenuOption.fromInt(tab.position)
                    // Tab 0 clears the modifier and every other tab selects STOPWATCH, matching
                    // showTabContent's split between off and options.
                    contextMenuManager.modifierType =
                        if (tab.position == 0) MetronomeModifierType.NONE else MetronomeModifierType.STOPWATCH
                    listener?.onOptionChanged(ContextMenuOption.fromInt(tab.position))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // The whole row and its radio button share one handler, so tapping either gives the same
        // result.
        binding.optionsView.resetEachPlaybackView.setOnClickListener { handleClickResetEachPlayback() }
        binding.optionsView.resetEachPlaybackRadioButton.setOnClickListener {
            handleClickResetEachPlayback()
        }

        binding.optionsView.resetAfterAppClosedView.setOnClickListener { handleClickResetAfterAppClosed() }
        binding.optionsView.resetAfterAppClosedRadioButton.setOnClickListener {
            handleClickResetAfterAppClosed()
        }
        // Zeroes both the bar count and the elapsed time in the manager, then lets the listener
        // react through onReset; the tab and the reset mode are left as they are.
        binding.optionsView.resetButtonView.setOnClickListener {
            contextMenuManager.stopwatchBars = (0)
            contextMenuManager.stopWatchTime = 0
            listener?.onReset()
        }
        binding.doneButton.setOnClickListener { dismiss() }
    }

    // Tab 0 is "off"; any other tab shows the stopwatch options
    private fun showTabContent(tabPosition: Int?) {
        binding.offTextView.visibility = if (tabPosition == 0) View.VISIBLE else View.GONE
        // Unlike the off text, the options show for null as well, since any position other than 0
        // counts as on.
        binding.optionsView.clStopwatchOptions.visibility = if (tabPosition
            == 0
        ) View.GONE else View.VISIBLE
    }

    private fun handleClickResetEachPlayback() {
        contextMenuManager.isResetEachPlayback = true
        updateResetRadioButton()
    }

    private fun handleClickResetAfterAppClosed() {
        contextMenuManager.isResetEachPlayback = false
        updateResetRadioButton()
    }

    /**
     * Both buttons derive from the one flag, so exactly one is checked; for example, false checks
     * only the after-app-closed button.
     */
    private fun updateResetRadioButton() {
        binding.optionsView.resetEachPlaybackRadioButton.isChecked =
            contextMenuManager.isResetEachPlayback
        binding.optionsView.resetAfterAppClosedRadioButton.isChecked =
            !contextMenuManager.isResetEachPlayback
    }

    /**
     * Adds onReset, called after the reset button has zeroed the stored bars and time.
     */
    interface StopwatchListener : BaseListener {
        fun onReset()
    }
}
