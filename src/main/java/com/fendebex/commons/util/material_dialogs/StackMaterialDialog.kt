/*
 * Shows a non-cancelable Material alert dialog with a title, description, icon and up to three
 * stacked buttons. It follows the same flow: getInstance stores content in shared companion
 * fields, and onCreateDialog reads them into the data-bound layout. Each button runs its optional
 * callback and then dismisses. Buttons two and three are hidden when their titles are null or
 * empty, and the first two buttons can take custom text colors.
 */
package com.fendebex.commons.util.material_dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.commons.R
import com.fendebex.commons.databinding.DialogMaterialStackButtonsBinding
import com.fendebex.commons.util.gone

class StackMaterialDialog : DialogFragment() {
    lateinit var binding: DialogMaterialStackButtonsBinding
    private var theDialogView: View? = null

    /**
     * Each listener is optional. A null listener means its button only dismisses.
     */
    private var action1ClickListener: (() -> Unit)? = null
    private var action2ClickListener: (() -> Unit)? = null
    private var action3ClickListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())

        binding = DataBindingUtil.inflate(
            LayoutInflater.from(requireContext()),
            R.layout.dialog_material_stack_buttons, null, false
        )
        theDialogView = binding.root
        builder.setView(theDialogView)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The second and third titles are assigned even when null, because those buttons are
        // hidden below in that case.
        binding.tvTitle.text = title
        binding.tvDescription.text = description
        binding.btnAction1.text = action1Title
        binding.btnAction2.text = action2Title
        binding.btnAction3.text = action3Title

        icon?.let { binding.ivIcon.setImageResource(it) }
        // setTextColor takes a color int, not a resource id. Button 3 has no color option and
        // keeps the color from the layout.
        actionTitle1Color?.let { binding.btnAction1.setTextColor(it) }
        actionTitle2Color?.let { binding.btnAction2.setTextColor(it) }

        // Button 1 has no title check, so it stays visible and clickable even when action1Title is
        // null.
        binding.btnAction1.setOnClickListener {
            action1ClickListener?.invoke()
            dialog.dismiss()
        }

        // A null or "" title leads to gone(). Otherwise let returns Unit, so the elvis branch is
        // skipped.
        action2Title.takeIf { !it.isNullOrEmpty() }?.let {
            binding.btnAction2.setOnClickListener {
                action2ClickListener?.invoke()
                dialog.dismiss()
            }
        } ?: binding.btnAction2.gone()

        action3Title.takeIf { !it.isNullOrEmpty() }?.let {
            binding.btnAction3.setOnClickListener {
                action3ClickListener?.invoke()
                dialog.dismiss()
            }
        } ?: binding.btnAction3.gone()

        // Only the buttons' dismiss() calls close the dialog, since back presses and outside
        // touches are ignored.
        isCancelable = false
        return dialog
    }

    /**
     * The listener is read at click time, so it can be set after show() as long as that happens
     * before the tap.
     */
    fun setAction1ClickListener(listener: () -> Unit) {
        this.action1ClickListener = listener
    }

    fun setAction2ClickListener(listener: () -> Unit) {
        this.action2ClickListener = listener
    }

    fun setAction3ClickListener(listener: () -> Unit) {
        this.action3ClickListener = listener
    }

    companion object {
        // Dialog content is held statically and filled in by getInstance
        var title: String? = null
        var description: String? = null
        var icon: Int? = null
        var action1Title: String? = null
        var action2Title: String? = null
        var action3Title: String? = null
        var actionTitle1Color: Int? = null
        var actionTitle2Color: Int? = null

        /**
         * Every call overwrites all eight shared fields. Note that the parameter action1TitleColor
         * is stored in actionTitle1Color, and the same holds for the second color.
         */
        fun getInstance(
            title: String? = null,
            description: String? = null,
            icon: Int? = R.drawable.ic_dialog_material_general,
            action1Title: String? = null,
            action2Title: String? = null,
            action3Title: String? = null,
            action1TitleColor: Int? = null,
            action2TitleColor: Int? = null,
        ): StackMaterialDialog {
            this.title = title
            this.description = description
            this.icon = icon
            this.action1Title = action1Title
            this.action2Title = action2Title
            this.action3Title = action3Title
            this.actionTitle1Color = action1TitleColor
            this.actionTitle2Color = action2TitleColor
            return StackMaterialDialog()
        }
    }
}
