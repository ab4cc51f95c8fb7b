/*
 * Shows a bottom sheet for the beats trainer, where tabs switch between off (position 0) and the
 * other modes, and two pickers set the normal and muted counts, in bars or seconds depending on
 * the mode. Each change is written straight into ContextMenuManager and then reported to the
 * listener, so the dialog keeps no settings of its own. Users without Plus entitlement see an
 * unlock banner in place of the done button while the option is not OFF. newInstance stores a
 * height that onStart applies to the root view.
 */
package com.fendebex.pulse.ui.metronome.contextmenu.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.fendebex.commons.R
import com.fendebex.pulse.databinding.DialogMutedBeatsTrainerBinding
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseContextMenuBottomSheetDialog
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseListener
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption.BY_BAR
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption.Companion.fromInt
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption.OFF
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.FontUtils

/**
 * Create through newInstance, which stores the window height in the arguments.
 */
class BeatsTrainerDialog :
    BaseContextMenuBottomSheetDialog<BeatsTrainerDialog.BeatsTrainerDialogListener>() {
    /**
     * Set in onCreateView; onStart, initView and all handlers depend on it.
     */
    private lateinit var binding: DialogMutedBeatsTrainerBinding

    /**
     * Read only once, on first use, so an entitlement change while the dialog is open does not
     * change the buttons.
     */
    private val isFendebexPlus by lazy {
        PaywallSubscriptionManager.hasPlusEntitlement
    }

    override fun onStart() {
        super.onStart()
        val args = arguments
        // Null arguments skip the resize; arguments that lack the key make getInt return 0, and
        // the root gets that height.
        val currentHeight = args?.getInt(BaseContextMenuBottomSheetDialog.DIALOG_WINDOW_HEIGHT)
        if (currentHeight != null) {
            binding.root.layoutParams = binding.root.layoutParams.apply {
                this.height = currentHeight
            }
            // requestLayout makes the new root height take effect.
            binding.root.requestLayout()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no parent view.
        binding = DialogMutedBeatsTrainerBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initView() {
        // The same typeface is used for normal and selected text, so the selected value keeps the
        // same font.
        binding.optionsView.normalPicker.apply {
            typeface = FontUtils.getTypeface(context, FontUtils.FontStyle.SEMI_BOLD)
            setSelectedTypeface(typeface)
            minValue = 1
            maxValue =
                if (contextMenuManager.beatsTrainerOption.value == BY_BAR.value) 999 else 999
        }
        binding.optionsView.mutedPicker.apply {
            typeface = FontUtils.getTypeface(context, FontUtils.FontStyle.SEMI_BOLD)
            setSelectedTypeface(typeface)
            minValue = 1
            maxValue =
                if (contextMenuManager.beatsTrainerOption.value == BY_BAR.value) 999 else 999
        }
        // Loads the values stored for the current mode; in BY_BAR the normal picker shows
        // beatsTrainerNormalBars.
        updatePickerView()
        updateDoneButton()

        // The stored option's value doubles as the tab index; the tab is selected before
        // initAction adds the tab listener, so this selection writes nothing back and notifies no
        // one.
        showTabContent(contextMenuManager.beatsTrainerOption.value)
        binding.layoutTaboptions.tabLayout.getTabAt(
            contextMenuManager.beatsTrainerOption.value
        )
            ?.select()
    }

    /**
     * The done button and the unlock banner are always set to opposite visibility; with no Plus
     * and BY_BAR, the banner shows and the button is INVISIBLE, which keeps its space.
     */
    private fun updateDoneButton() {
        binding.doneButton.visibility = if (
            !isFendebexPlus
            && contextMenuManager.beatsTrainerOption !== OFF
        ) View.INVISIBLE else View.VISIBLE

        binding.plusDoneButtonView.layoutUnlockBanner.visibility = if (
            !isFendebexPlus
            && contextMenuManager.beatsTrainerOption !== OFF
        ) View.VISIBLE else View.INVISIBLE
    }

    override fun initAction() {
        binding.layoutTaboptions.tabLayout.addOnTabSelectedListener(object :
            OnTabSelectedListener {
            // Content, option and modifier are updated first and the listener is called last, so
            // it reads the final state from the manager.
            override fun onTabSelected(tab: Tab?) {
                if (tab != null) {
                    showTabContent(tab.position)
                    contextMenuManager.beatsTrainerOption = (fromInt(tab.position))
                    // Position 0 maps to NONE and any other tab to BEATS_TRAINER.
                    contextMenuManager.modifierType = (
                        if (tab.position == 0) {
                            MetronomeModifierType.NONE
                        } else {
                            MetronomeModifierType.BEATS_TRAINER
                        }
                    )
                    // The off tab hides the pickers, so they are reloaded only when a mode's
                    // options are shown.
                    if (tab.position != 0) {
                        updatePickerView()
                    }
                    updateDoneButton()
                    listener?.onOptionChanged(fromInt(tab.position))
                }
            }

            override fun onTabUnselected(tab: Tab?) {}
            override fun onTabReselected(tab: Tab?) {}
        })

        // The mode picks the field: in BY_BAR, moving to 4 sets beatsTrainerNormalBars to 4 and
        // the unit label switches to the plural bars string.
        binding.optionsView.normalPicker.setOnValueChangedListener { _, _, newVal ->
            if (contextMenuManager.beatsTrainerOption == BY_BAR) {
                contextMenuManager.beatsTrainerNormalBars = (newVal)
            } else {
                contextMenuManager.beatsTrainerNormalSeconds = (newVal)
            }

            updateUnitView()
            // Passes no value, so the listener must read it from ContextMenuManager.
            listener?.onOptionValueChanged()
        }

        // Same flow as the normal picker, writing the muted bars or muted seconds.
        binding.optionsView.mutedPicker.setOnValueChangedListener { _, _, newVal ->
            if (contextMenuManager.beatsTrainerOption == BY_BAR) {
                contextMenuManager.beatsTrainerMutedBars = (newVal)
            } else {
                contextMenuManager.beatsTrainerMutedSeconds = (newVal)
            }

            updateUnitView()
            listener?.onOptionValueChanged()
        }

        // Dismissing leads to the base onDismiss, which calls listener.onDismiss.
        binding.doneButton.setOnClickListener { dismiss() }
        binding.plusDoneButtonView.layoutUnlockBanner.setOnClickListener {
            dismiss()
            // Besides dismissing like the done button, the banner also calls
            // onPlusDoneButtonClicked.
            listener?.onPlusDoneButtonClicked()
        }
    }

    /**
     * Position 0 shows the off text and hides the options; any other position, null included, does
     * the reverse.
     */
    private fun showTabContent(tabPosition: Int?) {
        binding.offTextView.visibility =
            if (tabPosition == 0) View.VISIBLE else View.INVISIBLE
        binding.optionsView.clMutedBeatsTrainerOptions.visibility =
            if (tabPosition == 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Loads the stored normal and muted values for the current mode into both pickers, then
     * refreshes the unit labels to match.
     */
    private fun updatePickerView() {
        binding.optionsView.normalPicker.apply {
            if (contextMenuManager.beatsTrainerOption == BY_BAR) {
                value = contextMenuManager.beatsTrainerNormalBars
                minValue = 1
                maxValue = 999
            } else {
                value = contextMenuManager.beatsTrainerNormalSeconds
                minValue = 1
                maxValue = 999
            }
        }
        binding.optionsView.mutedPicker.apply {
            if (contextMenuManager.beatsTrainerOption == BY_BAR) {
                value = contextMenuManager.beatsTrainerMutedBars
                minValue = 1
                maxValue = 999
            } else {
                value = contextMenuManager.beatsTrainerMutedSeconds
                minValue = 1
                maxValue = 999
            }
        }
        updateUnitView()
    }

    /**
     * In bar mode the singular label is used only for a count of exactly 1, so muted bars of 1
     * give the one-bar string and 2 give the bars string; seconds mode always uses the same label.
     */
    private fun updateUnitView() {
        binding.optionsView.normalUnitTextView.text =
            if (contextMenuManager.beatsTrainerOption == BY_BAR) {
                getString(
                    if (contextMenuManager.beatsTrainerNormalBars == 1) {
                        R.string.PICKER_OPTION_ONE_BAR
                    } else {
                        R.string.PICKER_OPTION_BARS
                    },
                )
            } else {
                getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
            }
        binding.optionsView.mutedUnitTextView.text =
            if (contextMenuManager.beatsTrainerOption == BY_BAR) {
                getString(
                    if (contextMenuManager.beatsTrainerMutedBars == 1) {
                        R.string.PICKER_OPTION_ONE_BAR
                    } else {
                        R.string.PICKER_OPTION_BARS
                    },
                )
            } else {
                getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
            }
    }

    /**
     * Adds callbacks for picker value changes and for the unlock banner.
     */
    interface BeatsTrainerDialogListener : BaseListener {
        fun onOptionValueChanged()
        fun onPlusDoneButtonClicked()
    }

    companion object {
        @JvmStatic
        fun newInstance(windowHeight: Int): BeatsTrainerDialog {
            return BeatsTrainerDialog().apply {
                val args = Bundle().apply {
                    putInt(BaseContextMenuBottomSheetDialog.DIALOG_WINDOW_HEIGHT, windowHeight)
                }
                arguments = args
            }
        }
    }
}
