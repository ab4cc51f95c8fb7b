/*
 * A modal dialog that collects a free-text suggestion. On view creation it fills its labels
 * through learnEnglishString and opens the soft keyboard on the text field. Submit passes the text
 * to onClickSubmit and closes the dialog only when some text was entered, while Skip simply closes
 * it. A text watcher recolours the submit button so the user can see whether submitting is
 * possible. onStart makes the dialog non-cancelable with a transparent background and custom
 * animation, which leaves the two buttons as the only way out.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import com.fendebex.commons.R
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.pulse.databinding.DialogLearnFeedbackBinding
import com.fendebex.pulse.ui.learn.learnEnglishString

open class LearnFeedbackDialog: DialogFragment() {

    lateinit var binding: DialogLearnFeedbackBinding
    /**
     * Set by newInstance and invoked with the entered text on submit; it may be null, in which
     * case submit only dismisses.
     */
    var onClickSubmit: ((suggestContent: String?) -> Unit)? = null

    var onSubmitListener: OnSubmitListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogLearnFeedbackBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleTextView.text = requireContext().learnEnglishString(R.string.LEARN_REVIEW_FEEDBACK_ALERT_TITLE)
        binding.suggestionEditText.hint = requireContext().learnEnglishString(R.string.LEARN_REVIEW_FEEDBACK_ALERT_TEXTFIELD_PLACEHOLDER)
        binding.skipButton.text = requireContext().learnEnglishString(R.string.GENERAL_SKIP)
        binding.submitButton.text = requireContext().learnEnglishString(R.string.GENERAL_SUBMIT)

        // The host activity must be an AppCompatActivity, or this cast throws a
        // ClassCastException.
        ActivityUtils.showSoftKeyboard(activity as AppCompatActivity,binding.suggestionEditText)

        binding.submitButton.setOnClickListener {

            // With empty text the click is ignored and the dialog stays open; text made only of
            // spaces counts as non-empty and is submitted.
            if(binding.suggestionEditText.text.isNotEmpty()){
                onClickSubmit?.invoke(binding.suggestionEditText?.text.toString())
                dismiss()
            }
        }

        binding.skipButton.setOnClickListener {
            dismiss()
        }

        binding.suggestionEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // For example, typing "a" turns the button teal, and deleting it back to empty
            // restores the neutral colour.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the length of the text just inserted, not the total length, so the
                // whole text is checked instead.
                if (s.isNullOrEmpty()) {
                    // Only the colour changes; the button stays clickable, and the empty-text
                    // check in the click handler is what blocks submission.
                    binding.submitButton.setTextColor(ContextUtils.resolveColorAttr(requireContext(), R.attr.neutral800))
                } else {
                    binding.submitButton.setTextColor(
                        AppCompatResources.getColorStateList(requireContext(), com.fendebex.pulse.R.color.press_color_teal))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    companion object {
        /**
         * The callback is stored in a field rather than in arguments.
         */
        fun newInstance(onClickSubmit: ((suggestContent: String?) -> Unit)?): LearnFeedbackDialog {
            val dialog = LearnFeedbackDialog()
            dialog.onClickSubmit = onClickSubmit
            return dialog
        }
    }

    interface OnSubmitListener {
        fun onSubmit(suggestionContent: String)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val windowParams = window.attributes
            // The attributes are changed only when the window returns them.
            if (windowParams != null) {
                windowParams.windowAnimations = R.style.CustomDialog
                window.setBackgroundDrawableResource(android.R.color.transparent)
                window.attributes = windowParams
            }
        }
        // Set on every start, so the back key and outside touches cannot close the dialog; only
        // Skip or a non-empty Submit can.
        isCancelable = false
    }
}
