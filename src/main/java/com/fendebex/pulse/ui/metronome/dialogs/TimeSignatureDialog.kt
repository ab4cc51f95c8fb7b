/*
 * Bottom-sheet dialog with two wheel pickers that set a time signature's numerator and denominator
 * from the MetronomeConstants label arrays. newInstance stores the numerator, denominator and
 * window height in the arguments. onCreate reads them, onViewCreated preselects the matching
 * labels and colours both pickers by the system light or dark setting, and onStart sets the root
 * height. Both pickers share one handler, so a change in either cancels any pending report, and
 * the listener gets the current pair 200 ms after the last change. Dismissal is passed on through
 * onDismiss.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fendebex.commons.R
import com.fendebex.commons.constants.MetronomeConstants
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.databinding.DialogTimeSignatureBinding
import com.fendebex.pulse.ui.base.BaseBottomSheetDialogFragment

import kotlin.jvm.JvmStatic

class TimeSignatureDialog : BaseBottomSheetDialogFragment() {
    private var listener: OnTimeSignatureDismissedListener? = null
    private var numerator = 0
    /**
     * Both values are kept as ints and are set from the picker labels through toInt, so they
     * always match the labels on screen.
     */
    private var denominator = 0

    /**
     * Set in onViewCreated from ColorsUtil.isSystemLight; it chooses which pair of picker colours
     * is used.
     */
    private var lightTheme = false

    /**
     * Maps each denominator label to its index in denominatorValues, so the first label maps to 0
     * and the second to 1.
     */
    private val denominatorMap = HashMap<String, Int>()
    /**
     * Shared by both pickers, so a change on one picker can cancel a report still pending from the
     * other.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var binding: DialogTimeSignatureBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            numerator = it.getInt(NUMERATOR)
            denominator = it.getInt(DENOMINATOR)
        }

        for (i in MetronomeConstants.denominatorValues.indices) denominatorMap[MetronomeConstants.denominatorValues[i]] =
            i
    }

    override fun onStart() {
        super.onStart()
        // set window height
        arguments?.let {
            // onStart runs after onCreateView, so binding is already set when the root height is
            // applied.
            val windowHeight = it.getInt(WINDOW_HEIGHT)
            val layoutParams = binding.root.layoutParams
            layoutParams.height = windowHeight
            binding.root.layoutParams = layoutParams
            binding.root.requestLayout()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogTimeSignatureBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the colour branches below, which read it for both pickers.
        lightTheme = ColorsUtil.isSystemLight(requireActivity())

        // Position counter for the scan that finds the label equal to numerator.
        var numeratorIndex = 0
        val numeratorPicker = binding.numeratorPicker

        numeratorPicker.setAccessibilityDescriptionEnabled(false)

        // Converts the selected label back to an int, so the numerator field holds the displayed
        // number and not the index.
        numeratorPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            numerator = MetronomeConstants.numeratorValues[picker.value].toInt()

            // Cancels any pending report from either picker: changing the numerator and then the
            // denominator within 200 ms gives one onTimeSignatureSet carrying both new values.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                numeratorPicker.announceForAccessibility(numerator.toString())
                listener?.onTimeSignatureSet(numerator, denominator)
            }, 200L)
        }
        numeratorPicker.minValue = 0
        numeratorPicker.maxValue = 15
        // The scan does not stop at a match; if no label equals numerator, the picker's value is
        // not set here.
        for (s in MetronomeConstants.numeratorValues) {
            if (numerator.toString() == s) {
                numeratorPicker.value = numeratorIndex
            }
            numeratorIndex++
        }

        numeratorPicker.displayedValues = MetronomeConstants.numeratorValues
        // Light theme uses neutral100dark for the selected text and SBPrimaryColorLightNew for the
        // rest; dark theme uses SBPrimaryColorDark and SBSecondaryColorDark.
        if (lightTheme) {
            numeratorPicker.setSelectedTextColor(
                numeratorPicker.resources.getColor(
                    R.color.neutral100dark
                )
            )
            numeratorPicker.setTextColor(numeratorPicker.resources.getColor(R.color.SBPrimaryColorLightNew))
        } else {
            numeratorPicker.setSelectedTextColor(
                numeratorPicker.resources.getColor(
                    R.color.SBPrimaryColorDark
                )
            )
            numeratorPicker.setTextColor(numeratorPicker.resources.getColor(R.color.SBSecondaryColorDark))
        }

        var denominatorIndex = 0
        val denominatorPicker = binding.denominatorPicker

        denominatorPicker.setAccessibilityDescriptionEnabled(false)

        // Same pattern as the numerator picker, and it sends the current numerator together with
        // the new denominator.
        denominatorPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            denominator = MetronomeConstants.denominatorValues[picker.value].toInt()

            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                // Announces the denominator value itself, not its position in the list.
                denominatorPicker.announceForAccessibility(denominator.toString())
                listener?.onTimeSignatureSet(numerator, denominator)
            }, 200L)
        }
        denominatorPicker.minValue = 0
        denominatorPicker.maxValue = 3
        // Same scan as for the numerator; if nothing matches, the picker's value is left as it is.
        for (s in MetronomeConstants.denominatorValues) {
            if (denominator.toString() == s) {
                denominatorPicker.value = denominatorIndex
            }
            denominatorIndex++
        }

        denominatorPicker.displayedValues = MetronomeConstants.denominatorValues
        if (lightTheme) {
            denominatorPicker.setSelectedTextColor(
                denominatorPicker.resources.getColor(R.color.neutral100dark)
            )
            denominatorPicker.setTextColor(denominatorPicker.resources.getColor(R.color.SBPrimaryColorLightNew))
        } else {
            denominatorPicker.setSelectedTextColor(
                denominatorPicker.resources.getColor(R.color.SBPrimaryColorDark)
            )
            denominatorPicker.setTextColor(denominatorPicker.resources.getColor(R.color.SBSecondaryColorDark))
        }

        // Done only dismisses; the chosen values reach the listener through the delayed callbacks
        // above.
        binding.doneView.setOnClickListener { dismiss() }
    }

    fun setOnDialogClosedListener(listener: OnTimeSignatureDismissedListener?) {
        this.listener = listener
    }

    /**
     * onTimeSignatureSet always receives both parts of the signature, even when only one picker
     * changed.
     */
    interface OnTimeSignatureDismissedListener {
        fun onTimeSignatureSet(numerator: Int, denominator: Int)

        fun onDismiss()
    }

    companion object {
        private const val NUMERATOR = "numerator"
        private const val DENOMINATOR = "denominator"
        private const val WINDOW_HEIGHT = "window_height"

        /**
         * The values are passed through the arguments bundle, where onCreate and onStart read them
         * by the keys above.
         */
        @JvmStatic
        fun newInstance(numerator: Int, denominator: Int, windowHeight: Int): TimeSignatureDialog {
            val fragment = TimeSignatureDialog()
            val args = Bundle()
            args.putInt(NUMERATOR, numerator)
            args.putInt(DENOMINATOR, denominator)
            args.putInt(WINDOW_HEIGHT, windowHeight)
            fragment.arguments = args
            return fragment
        }
    }
}
