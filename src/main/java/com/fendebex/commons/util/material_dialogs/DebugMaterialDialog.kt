/*
 * Shows a non-cancelable Material dialog with a description and one button. Tapping the button
 * runs the listener, dismisses the dialog, and then copies the description to the clipboard with a
 * toast. As in the basic dialog, getInstance stores its arguments in companion fields shared by
 * all instances, and onCreateDialog reads them when the dialog is built. As a result, a later
 * getInstance call changes what an unbuilt dialog will show.
 */
package com.fendebex.commons.util.material_dialogs

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.commons.R
import com.fendebex.commons.databinding.DialogDebugMaterialDialogBinding

@Suppress("MemberVisibilityCanBePrivate")
class DebugMaterialDialog : DialogFragment() {
    /**
     * Assigned only in onCreateDialog; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogDebugMaterialDialogBinding
    private var action1ClickListener: (() -> Unit)? = null
    private var action2ClickListener: (() -> Unit)? = null
    private var theDialogView : View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        binding = DataBindingUtil.inflate(LayoutInflater.from(requireContext()), R.layout.dialog_debug_material_dialog, null, false)
        theDialogView = binding.root
        builder.setView(theDialogView)

        val dialog = builder.create()
        // Color 0 is fully transparent, which clears the window's default background behind the
        // custom layout.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))

        binding.tvDescription.text = description
        binding.btnAction1.text = action1Title
        actionTitle1Color?.apply { binding.btnAction1.setTextColor(this) }

        binding.btnAction1.apply Action1@{
            this@Action1.setOnClickListener {
                action1ClickListener?.invoke()
                dialog.dismiss()
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when the click runs.
                val context: Context = requireActivity()
                // A null description copies nothing and shows no toast.
                description?.apply {
                    copyToClipboard(context, "Debug info", this)
                }
            }
        }

        // Back press and outside taps cannot close the dialog; only the button does.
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
     * Replaces the current primary clip with the text under the given label, then confirms with a
     * short toast.
     */
    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()

    }

    /**
     * Shared by all instances; each getInstance call overwrites all six fields, resetting omitted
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
        ): DebugMaterialDialog {
            this.title = title
            this.description = description
            this.icon = icon
            this.action1Title = action1Title
            this.action2Title = action2Title
            this.actionTitle1Color = action1TitleColor

            return DebugMaterialDialog()
        }
    }
}
