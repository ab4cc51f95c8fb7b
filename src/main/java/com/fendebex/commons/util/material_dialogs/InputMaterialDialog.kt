/*
 * Shows a non-cancelable Material alert dialog, built from a data-bound layout, with a title,
 * description, icon, text field and up to two buttons. getInstance writes the content into
 * companion fields and returns a new fragment. onCreateDialog reads those shared fields later, so
 * the dialog shows whatever the most recent getInstance call stored. Callbacks are registered
 * through the setters. The first button passes the typed text to the positive callback, and the
 * second calls the cancel callback. A TextWatcher recolors the first button on every edit, and
 * with turnButtonRed set only the exact confirmation string turns it red.
 */
package com.fendebex.commons.util.material_dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.commons.R
import com.fendebex.commons.databinding.DialogMaterialTextInputBinding
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.gone

class InputMaterialDialog : DialogFragment() {
    /**
     * Assigned only in onCreateDialog, and the text watcher and color helpers use it, so any use
     * before the dialog is created throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogMaterialTextInputBinding
    private var theDialogView: View? = null

    /**
     * Gets the text exactly as typed, with no trimming. If it is null, the first button only
     * dismisses.
     */
    private var actionPositiveClickListener: ((String) -> Unit)? = null
    private var actionCancelClickListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())

        binding = DataBindingUtil.inflate(
            LayoutInflater.from(requireContext()),
            R.layout.dialog_material_text_input, null, false
        )
        theDialogView = binding.root
        builder.setView(theDialogView)
        val dialog = builder.create()
        // Replaces the window background with a transparent one, so only what the inflated layout
        // draws is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.tvTitle.text = title
        binding.tvDescription.text = description
        binding.btnAction1.text = action1Title
        binding.btnAction2.text = action2Title
        binding.etDialogInput.hint = hintTitle

        // A null icon leaves the layout's own image. getInstance defaults the icon to the general
        // drawable, so null arrives only when passed explicitly.
        icon?.let { binding.ivIcon.setImageResource(it) }

        binding.btnAction1.setOnClickListener {
            // Empty input skips the callback, but the dialog still dismisses. To the caller this
            // looks the same as no action at all.
            if (binding.etDialogInput.text.toString().isNotEmpty()) {
                actionPositiveClickListener?.invoke(binding.etDialogInput.text.toString())
            }

            dialog.dismiss()
        }

        // takeIf turns both null and "" into null, which leads to gone(). When a title exists, let
        // returns Unit (non-null), so the elvis branch is not reached.
        action2Title.takeIf { !it.isNullOrEmpty() }?.let {
            binding.btnAction2.setOnClickListener {
                actionCancelClickListener?.invoke()
                dialog.dismiss()
            }
        } ?: binding.btnAction2.gone()

        // Button color rules: in normal mode, any non-empty text gets the highlight color. In red
        // mode, only an exact match gets red. Anything else, including empty text, gets the fourth
        // color. For example, in red mode a partial entry stays on the fourth color, the last
        // matching character turns the button red, and deleting one character reverts it.
        binding.etDialogInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (s.isNotEmpty()) {
                        if (!turnButtonRed) {
                            binding.btnAction1.setTextColor(
                                ContextCompat.getColor(requireActivity(), R.color.defaultHighlightColorLight)
                            )
                        } else {
                            // Destructive mode: the button turns red only once the confirmation text is typed
                            if (s.toString().contentEquals(
                                    getString(R.string.DESTRUCTIVE_ACTION_CONFIRMATION_INPUT_TEXT)
                                )
                            ) {
                                setPositiveActionButtonColorRed()
                            } else {
                                // contentEquals is exact and case-sensitive, so a different case
                                // or an extra space keeps the fourth color.
                                setPositiveActionButtonFourthColor()
                            }
                        }
                    } else {
                        setPositiveActionButtonFourthColor()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Back presses and outside touches do not close the dialog, so it closes only through a
        // button's dismiss().
        isCancelable = false
        return dialog
    }

    /**
     * The field is read when the button is clicked, so a listener set after show() but before the
     * tap still runs.
     */
    fun setActionPositiveClickListener(listener: (String) -> Unit) {
        this.actionPositiveClickListener = listener
    }

    fun setActionCancelClickListener(listener: () -> Unit) {
        this.actionCancelClickListener = listener
    }

    /**
     * ColorsUtil supplies a color resource id for the current activity, which getColor converts to
     * a color int. requireActivity throws if the fragment is not attached.
     */
    private fun setPositiveActionButtonColorRed() {
        binding.btnAction1.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                ColorsUtil.getExpiredDealsValidationTextColor(requireActivity())
            )
        )
    }

    private fun setPositiveActionButtonFourthColor() {
        binding.btnAction1.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                ColorsUtil.getThemedFourthColor(requireActivity())
            )
        )
    }

    companion object {
        // Dialog content is held statically and filled in by getInstance
        var title: String? = null
        var description: String? = null
        var icon: Int? = null
        var action1Title: String? = null
        var action2Title: String? = null
        var hintTitle: String? = null
        var turnButtonRed: Boolean = false

        /**
         * Every call overwrites all seven fields, including nulls. Values from an earlier dialog
         * carry over only if they are passed again. The fragment itself holds no arguments.
         */
        fun getInstance(
            title: String? = null,
            description: String? = null,
            icon: Int? = R.drawable.ic_dialog_material_general,
            action1Title: String? = null,
            action2Title: String? = null,
            hintTitle: String? = null,
            turnButtonRed: Boolean = false
        ): InputMaterialDialog {
            this.title = title
            this.description = description
            this.icon = icon
            this.action1Title = action1Title
            this.action2Title = action2Title
            this.hintTitle = hintTitle
            this.turnButtonRed = turnButtonRed
            return InputMaterialDialog()
        }
    }
}
