/*
 * Shows a non-cancelable Material dialog with a title, description, icon and one or two buttons.
 * getInstance writes every setting into companion fields shared by all instances, and
 * onCreateDialog reads them only when the dialog is built. A second getInstance call before the
 * first dialog is shown therefore replaces its content. Click listeners belong to each instance,
 * and each button runs its listener and then dismisses the dialog.
 */
package com.fendebex.commons.util.material_dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.commons.R
import com.fendebex.commons.databinding.DialogMaterialBasicBinding
import com.fendebex.commons.util.gone

@Suppress("MemberVisibilityCanBePrivate")
class BasicMaterialDialog : DialogFragment() {
    /**
     * Assigned only in onCreateDialog; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogMaterialBasicBinding
    private var action1ClickListener: (() -> Unit)? = null
    private var action2ClickListener: (() -> Unit)? = null
    private var theDialogView : View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        binding = DataBindingUtil.inflate(LayoutInflater.from(requireContext()), R.layout.dialog_material_basic, null, false)
        theDialogView = binding.root
        builder.setView(theDialogView)

        val dialog = builder.create()
        // Color 0 is fully transparent, which clears the window's default background behind the
        // custom layout.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))

        binding.tvTitle.text = title
        binding.tvDescription.text = description
        binding.btnAction1.text = action1Title
        binding.btnAction2.text = action2Title
        // A null icon skips the call and leaves whatever image the layout sets; getInstance
        // defaults to the general dialog icon.
        icon?.apply { binding.ivIcon.setImageResource(this) }
        actionTitle1Color?.apply { binding.btnAction1.setTextColor(this) }

        binding.btnAction1.apply Action1@{
            this@Action1.setOnClickListener {
                action1ClickListener?.invoke()
                dialog.dismiss()
            }
        }

        // A null or empty second title hides the second button, so its listener can never run.
        if (!action2Title.isNullOrEmpty()) binding.btnAction2.apply Action2@{
            this@Action2.setOnClickListener {
                action2ClickListener?.invoke()
                dialog.dismiss()
            }
        }
        else binding.btnAction2.gone()

        // Back press and outside taps cannot close the dialog; only the buttons do.
        isCancelable = false

        return dialog
    }

    fun setAction1ClickListener(listener: () -> Unit) {
        action1ClickListener = listener
    }

    fun setAction2ClickListener(listener: () -> Unit) {
        action2ClickListener = listener
    }

    /**
     * These fields outlive any dialog; each getInstance call overwrites all six, resetting omitted
     * arguments to their defaults.
     */
    companion object {
        var title: String? = null
        var description: String? = null
        var icon: Int? = null
        var action1Title: String? = null
        var action2Title: String? = null
        var actionTitle1Color: Int? = null

        fun getInstance(
            title: String? = null,
            description: String? = null,
            icon: Int? = R.drawable.ic_dialog_material_general,
            action1Title: String? = null,
            action2Title: String? = null,
            action1TitleColor: Int? = null,
        ): BasicMaterialDialog {
            this.title = title
            this.description = description
            this.icon = icon
            this.action1Title = action1Title
            this.action2Title = action2Title
            this.actionTitle1Color = action1TitleColor

            return BasicMaterialDialog()
        }
    }
}
