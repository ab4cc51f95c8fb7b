/*
 * Lets the user set up the tempo change modifier in a bottom sheet, writing each choice straight
 * into the shared contextMenuManager and then telling the listener. initView sizes the three
 * pickers, recomputes the limit from the BPM passed in, loads the manager's current values and
 * selects the tab matching the stored option. initAction then wires up the tabs, pickers and
 * buttons. The tab position doubles as the option's int value, with 0 meaning off. Without Plus,
 * any option but off swaps the done button for an unlock banner.
 */
package com.fendebex.pulse.ui.metronome.contextmenu.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.fendebex.commons.R
import com.fendebex.pulse.databinding.DialogIncTempoChangeBinding
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseContextMenuBottomSheetDialog
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseListener
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption.BY_BAR
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption.Companion.fromInt
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption.OFF
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager

/**
 * Bottom sheet for the tempo change modifier: off, by bar or by time; the BPM step (negative
 * slows down), how often it applies, and the BPM where it stops. Built like BeatsTrainerDialog.
 */
class TempoChangeDialog :
    BaseContextMenuBottomSheetDialog<TempoChangeDialog.TempoChangeDialogListener>() {
    private lateinit var binding: DialogIncTempoChangeBinding

    /**
     * Read once, on first use, so an entitlement change while the sheet is open does not unlock
     * the done button.
     */
    private val isFendebexPlus by lazy { PaywallSubscriptionManager.hasPlusEntitlement }

    override fun onStart() {
        super.onStart()
        // Runs after onCreateView, so binding is set. The height given to newInstance replaces the
        // root's layout height.
        val currentHeight = arguments?.getInt(DIALOG_WINDOW_HEIGHT) ?: return
        binding.root.layoutParams = binding.root.layoutParams.apply { height = currentHeight }
        binding.root.requestLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogIncTempoChangeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initView() {
        binding.optionsView.incBpmPicker.apply {
            minValue = 0
            // Picker indices 0..59 map onto INC_STEPS. Index 29 shows -1 and index 30 shows +1.
            maxValue = INC_STEPS.size - 1
            displayedValues = INC_STEPS.map { if (it > 0) "+$it" else "$it" }.toTypedArray()
        }
        binding.optionsView.everyPicker.apply {
            minValue = 1
            maxValue = 999
        }
        binding.optionsView.incLimitPicker.apply {
            minValue = MIN_BPM
            maxValue = MAX_BPM
        }
        // A missing BPM reads as -1 and is skipped, as is 0, so only a positive BPM recomputes the
        // limit. This comes before updatePickerView so the limit picker shows the new value.
        arguments?.getFloat(CURRENT_BPM, -1f)?.takeIf { it > 0 }?.let {
            contextMenuManager.calculateTempoChangeLimit(it)
        }
        updatePickerView()
        updateDoneButton()
        showTabContent(contextMenuManager.tempoChangeOption.value)
        binding.layoutOptions.tabLayout.getTabAt(contextMenuManager.tempoChangeOption.value)?.select()
    }

    override fun initAction() {
        binding.layoutOptions.tabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                tab ?: return
                showTabContent(tab.position)
                // The manager's option is written before updateDoneButton, which reads it to
                // decide whether the button is locked.
                contextMenuManager.tempoChangeOption = fromInt(tab.position)
                contextMenuManager.modifierType =
                    if (tab.position == 0) MetronomeModifierType.NONE else MetronomeModifierType.TEMPO_CHANGE
                // Pickers are reloaded only for by bar or by time, because the every picker shows
                // bars or seconds depending on the option.
                if (tab.position != 0) updatePickerView()
                updateDoneButton()
                listener?.onOptionChanged(fromInt(tab.position))
            }

            override fun onTabUnselected(tab: Tab?) {}
            override fun onTabReselected(tab: Tab?) {}
        })

        // newVal is a picker index, not a BPM step. Index 0 stores -30.
        binding.optionsView.incBpmPicker.setOnValueChangedListener { _, _, newVal ->
            contextMenuManager.tempoChangeIncBpm = INC_STEPS[newVal]
            listener?.onOptionValueChanged()
        }
        // One picker serves both units. The value goes to the bars or seconds field of the current
        // option, and the unit label is refreshed to match.
        binding.optionsView.everyPicker.setOnValueChangedListener { _, _, newVal ->
            if (contextMenuManager.tempoChangeOption == BY_BAR) {
                contextMenuManager.tempoChangeEveryBars = newVal
            } else {
                contextMenuManager.tempoChangeEverySeconds = newVal
            }
            updateUnitView()
            listener?.onOptionValueChanged()
        }
        // Holds a BPM directly, within the 20 to 400 range set in initView.
        binding.optionsView.incLimitPicker.setOnValueChangedListener { _, _, newVal ->
            contextMenuManager.tempoChangeLimit = newVal
            listener?.onOptionValueChanged()
        }

        binding.doneButton.setOnClickListener { dismiss() }
        // Dismisses first, then asks the listener to show the Plus offer.
        binding.plusDoneButtonView.layoutUnlockBanner.setOnClickListener {
            dismiss()
            listener?.onPlusDoneButtonClicked()
        }
    }

    private fun updateDoneButton() {
        // INVISIBLE rather than GONE keeps the space of both views, so swapping them does not
        // shift the layout.
        val locked = !isFendebexPlus && contextMenuManager.tempoChangeOption !== OFF
        binding.doneButton.visibility = if (locked) View.INVISIBLE else View.VISIBLE
        binding.plusDoneButtonView.layoutUnlockBanner.visibility = if (locked) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A null position counts as not off and shows the options.
     */
    private fun showTabContent(tabPosition: Int?) {
        binding.offTextView.visibility = if (tabPosition == 0) View.VISIBLE else View.INVISIBLE
        binding.optionsView.clTempoChangeOptions.visibility =
            if (tabPosition == 0) View.INVISIBLE else View.VISIBLE
    }

    private fun updatePickerView() {
        // A stored step outside INC_STEPS, such as 0, falls back to +1 at index 30.
        binding.optionsView.incBpmPicker.value =
            INC_STEPS.indexOf(contextMenuManager.tempoChangeIncBpm).takeIf { it >= 0 }
                ?: INC_STEPS.indexOf(1)
        binding.optionsView.everyPicker.value =
            if (contextMenuManager.tempoChangeOption == BY_BAR) contextMenuManager.tempoChangeEveryBars
            else contextMenuManager.tempoChangeEverySeconds
        binding.optionsView.incLimitPicker.value = contextMenuManager.tempoChangeLimit
        updateUnitView()
    }

    private fun updateUnitView() {
        binding.optionsView.everyUnitTextView.text =
            if (contextMenuManager.tempoChangeOption == BY_BAR) {
                // Exactly one bar takes the singular label and any other count takes the plural.
                // By time always uses the seconds label.
                getString(
                    if (contextMenuManager.tempoChangeEveryBars == 1) R.string.PICKER_OPTION_ONE_BAR
                    else R.string.PICKER_OPTION_BARS
                )
            } else {
                getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
            }
    }

    /**
     * The dialog also calls onOptionChanged, which comes from BaseListener.
     */
    interface TempoChangeDialogListener : BaseListener {
        fun onOptionValueChanged()
        fun onPlusDoneButtonClicked()
    }

    companion object {
        private const val CURRENT_BPM = "current_bpm"
        private const val MIN_BPM = 20
        private const val MAX_BPM = 400

        /** BPM steps offered, slowest-down first; 0 is left out since it changes nothing. */
        private val INC_STEPS = (-30..30).filter { it != 0 }

        @JvmStatic
        fun newInstance(windowHeight: Int, currentBpm: Float?): TempoChangeDialog =
            TempoChangeDialog().apply {
                arguments = Bundle().apply {
                    putInt(DIALOG_WINDOW_HEIGHT, windowHeight)
                    // With a null BPM no key is written, so initView reads -1 and leaves the
                    // stored limit alone.
                    currentBpm?.let { putFloat(CURRENT_BPM, it) }
                }
            }
    }
}
