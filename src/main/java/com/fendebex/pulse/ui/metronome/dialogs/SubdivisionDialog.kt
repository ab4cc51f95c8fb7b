/*
 * Bottom-sheet dialog that lets the user pick a subdivision on a wheel picker whose labels come
 * from RhythmUtilities for the given denominator. newInstance puts the subdivision, denominator
 * and window height into the arguments. onCreate reads them back and builds the label array,
 * onViewCreated selects the current label and wires up the picker, and onStart sets the root
 * view's height. Each picker change updates the subdivision at once, but the listener hears about
 * it only after 200 ms pass with no further change. Dismissal is passed on through the listener's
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

import com.fendebex.pulse.databinding.DialogSubdivisionBinding
import com.fendebex.pulse.ui.base.BaseBottomSheetDialogFragment
import com.fendebex.pulse.utilities.FontUtils
import com.fendebex.pulse.utilities.RhythmUtilities

import kotlin.jvm.JvmStatic

class SubdivisionDialog : BaseBottomSheetDialogFragment() {
    private var onSubdivisionSetListener: OnSubdivisionSetListener? = null
    /**
     * Subdivision identifier; it starts from the arguments and is replaced on each picker change
     * via getSubdivisionIdentifierForString.
     */
    private var subdivision = 0
    private var windowHeight = 0
    private var denominator = 0
    /**
     * Labels shown in the picker, where picker index i shows element i; it is assigned only when
     * arguments are present.
     */
    private lateinit var subdivisionStringsArray: Array<String>
    /**
     * Main-thread handler used to delay and coalesce listener callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var binding: DialogSubdivisionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            subdivision = it.getInt(SUBDIVISION)
            windowHeight = it.getInt(WINDOW_HEIGHT)
            denominator = it.getInt(DENOMINATOR)
            subdivisionStringsArray =
                RhythmUtilities.getSubdivisionsStringArrayForDenominator(denominator)
        }
    }

    override fun onStart() {
        super.onStart()
        // Set window height
        arguments?.let {
            // Reads the height from the arguments again; onStart runs after onCreateView, so
            // binding is already set here.
            val windowHeight = it.getInt(WINDOW_HEIGHT)
            val layoutParams = binding.root.layoutParams
            layoutParams.height = windowHeight
            binding.root.layoutParams = layoutParams
            binding.root.requestLayout()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onSubdivisionSetListener?.onDismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogSubdivisionBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val picker = binding.subdivisionPicker

        picker.setAccessibilityDescriptionEnabled(false)

        activity?.let {
            FontUtils.getNoteTypeface(it)?.let { typeface ->
                picker.typeface = typeface
                picker.setSelectedTypeface(typeface)
            }
        }

        // determine current selected index
        val currentSubdivisionString = RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(
            denominator,
            subdivision
        )
        // Stays 0, the first label, when the current subdivision's label is not found in the
        // array.
        var currentIndex = 0

        for (i in subdivisionStringsArray.indices) {
            if (subdivisionStringsArray[i] == currentSubdivisionString) {
                currentIndex = i
                break
            }
        }

        // The new index is turned back into an identifier by its label, so subdivision always
        // matches the label on screen.
        picker.setOnValueChangedListener { numberPickerDivision, oldVal, newVal ->
            val newSubdivision = subdivisionStringsArray[newVal]
            subdivision = RhythmUtilities.getSubdivisionIdentifierForString(newSubdivision)

            // Dropping pending callbacks before posting means a fast scroll reports only the last
            // value: three changes within 200 ms produce a single onSubdivisionSet.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                // Announces the 1-based position rather than the label, so index 0 is read as "1".
                numberPickerDivision.announceForAccessibility((newVal + 1).toString())
                onSubdivisionSetListener?.onSubdivisionSet(subdivision)
            }, 200L)
        }
        picker.minValue = 0
        picker.maxValue = 14
        picker.value = currentIndex
        picker.displayedValues = subdivisionStringsArray

        // Done only dismisses; onDismiss then notifies the listener.
        binding.doneView.setOnClickListener { dismiss() }
    }

    /**
     * The listener is kept only in this field and is not part of the arguments bundle.
     */
    fun setOnDialogClosedListener(listener: OnSubdivisionSetListener?) {
        this.onSubdivisionSetListener = listener
    }

    /**
     * onSubdivisionSet receives the delayed, coalesced identifier; onDismiss is called after the
     * dialog has been dismissed.
     */
    interface OnSubdivisionSetListener {
        fun onSubdivisionSet(subdivision: Int)

        fun onDismiss()
    }

    companion object {
        private const val SUBDIVISION = "subdivision"
        private const val WINDOW_HEIGHT = "window_height"
        private const val DENOMINATOR = "denominator"

        /**
         * Puts all three values in the arguments bundle, where onCreate and onStart read them by
         * the keys above.
         */
        @JvmStatic
        fun newInstance(
            subdivision: Int,
            denominator: Int,
            windowHeight: Int
        ): SubdivisionDialog {
            val fragment = SubdivisionDialog()
            val args = Bundle()
            args.putInt(SUBDIVISION, subdivision)
            args.putInt(WINDOW_HEIGHT, windowHeight)
            args.putInt(DENOMINATOR, denominator)
            fragment.arguments = args
            return fragment
        }
    }
}
