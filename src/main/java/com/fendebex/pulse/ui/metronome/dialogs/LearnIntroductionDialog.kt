/*
 * Fills an intro card from an arguments bundle written by newInstance and runs an optional
 * callback once the user confirms.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import com.fendebex.pulse.databinding.DialogLearnIntroductionBinding

/** An image, a title and a message with an OK button that closes the dialog and calls [onOk]. */
class LearnIntroductionDialog : DialogFragment() {

    /**
     * Kept in a field, not in the arguments bundle. A fragment the system recreates from saved
     * state has null here, so OK then only dismisses.
     */
    private var onOk: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogLearnIntroductionBinding.inflate(inflater, container, false)
        // Throws if no arguments are set. newInstance always sets them.
        val args = requireArguments()
        binding.LearnIntroImage.setImageResource(args.getInt(ICON_RES))
        binding.TextViewLearnIntro1.text = args.getString(TITLE)
        binding.TextViewLearnIntro2.text = args.getString(MESSAGE)
        binding.btnOk.setOnClickListener {
            dismiss()
            onOk?.invoke()
        }
        return binding.root
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val ICON_RES = "icon_res"

        fun newInstance(onOk: (() -> Unit)?, title: String, message: String, @DrawableRes iconRes: Int) =
            LearnIntroductionDialog().apply {
                this.onOk = onOk
                arguments = Bundle().apply {
                    putString(TITLE, title)
                    putString(MESSAGE, message)
                    putInt(ICON_RES, iconRes)
                }
            }
    }
}
