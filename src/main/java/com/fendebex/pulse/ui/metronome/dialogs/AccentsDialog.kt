/*
 * A bottom sheet that lets the user edit the accent of each beat in a bar. The numerator, accents
 * list and window height travel through the arguments bundle that newInstance builds. onCreate
 * reads the first two, onViewCreated hands them to the accents view, and onStart applies the
 * height once the dialog is showing. Every accent edit goes straight to the listener while the
 * sheet is open, and the listener's onDismiss fires when the sheet closes. The listener is kept
 * only in a field, so it must be set through setAccentDialogListener.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendebex.commons.R
import com.fendebex.pulse.databinding.DialogAccentsBinding
import com.fendebex.pulse.ui.base.BaseBottomSheetDialogFragment
import com.fendebex.pulse.views.AccentItemsGroup

/**
 * A dialog which allows user set specific bars accents.
 * It takes as arguments:
 * - height of window
 * - numerator and accents array
 */
class AccentsDialog : BaseBottomSheetDialogFragment() {

    private lateinit var binding: DialogAccentsBinding

    /**
     * Default of 4 beats, used only when no arguments bundle is attached.
     */
    private var numerator: Int = 4
    private var accents: ArrayList<Int> = ArrayList()

    private var onAccentsSetListener: OnAccentsSetListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the defaults remain; with arguments, ACCENTS must be present or the !!
        // throws a NullPointerException.
        arguments?.let {
            numerator = it.getInt(NUMERATOR)
            accents = it.getIntegerArrayList(ACCENTS)!!
        }
    }

    override fun onStart() {
        super.onStart()
        arguments?.let {
            val windowHeight = it.getInt(WINDOW_HEIGHT)
            // This runs after super.onStart has shown the dialog, so the root already has layout
            // params from its container and only their height is overwritten.
            binding.root.let { root ->
                root.layoutParams = root.layoutParams.apply {
                    height = windowHeight
                }
                binding.root.requestLayout()
            }
        }
    }

    /**
     * Runs for every way the sheet is closed, not only the Done button.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onAccentsSetListener?.onDismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no parent, so the parameter inflater
        // and container are unused.
        binding = DialogAccentsBinding.inflate(layoutInflater)

        // If the fragment has no dialog, bottom gravity and the slide animation are skipped.
        dialog?.window?.let { window ->
            val windowParams = window.attributes

            window.setGravity(Gravity.BOTTOM)
            windowParams.windowAnimations = R.style.dialogBottomAnimation
            // Writing the attributes back is what applies the changed animation to the window.
            window.attributes = windowParams
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup accents view
        binding.accentsView.setMaxCount(numerator)
        binding.accentsView.setAccents(accents)
        // Changes are reported one beat at a time as they happen; nothing is collected or sent
        // again when Done is pressed.
        binding.accentsView.setAccentGroupListener(object : AccentItemsGroup.AccentGroupListener {
            override fun onAccentChange(beat: Int, accent: Int) {
                onAccentsSetListener?.changeAccentOnBeat(beat, accent)
            }
        })

        // dismiss dialog button
        binding.doneView.setOnClickListener {
            // Dismissing here leads to onDismiss, which notifies the listener.
            dismiss()
        }
    }

    /**
     * Call this after newInstance; the listener is not part of the bundle.
     */
    fun setAccentDialogListener(
        onAccentsSetListener: OnAccentsSetListener?) {

        this.onAccentsSetListener = onAccentsSetListener
    }

    companion object {
        private const val NUMERATOR = "numerator"
        private const val ACCENTS = "accents"
        private const val WINDOW_HEIGHT = "window_height"

        @JvmStatic
        fun newInstance(windowHeight: Int, numerator: Int, accents: ArrayList<Int>) = AccentsDialog().apply {
            arguments = Bundle().apply {
                putInt(WINDOW_HEIGHT, windowHeight)
                putInt(NUMERATOR, numerator)
                putIntegerArrayList(ACCENTS, accents)
            }
        }

    }

    /**
     * Listener for accent changes and dismissal of the dialog
     */
    interface OnAccentsSetListener {

        /**
         * Callback called every time, when some accent was changed.
         * @param beat index of changed accent
         * @param accent new value of accent
         */
        fun changeAccentOnBeat(beat: Int, accent: Int)

        /**
         * Callback called when dialog is dismissed
         */
        fun onDismiss()
    }
}
