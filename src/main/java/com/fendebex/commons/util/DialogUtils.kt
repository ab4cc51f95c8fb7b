/*
 * Shows Material Dialogs alerts on a given context: a text prompt whose entered value goes to an
 * EditValueListener, and message alerts with confirm and decline buttons, with a confirm callback,
 * or with confirm only. Each method returns without showing anything when the context is null, and
 * each confirm handler dismisses its dialog after any callback runs.
 */
package com.fendebex.commons.util

import android.content.Context
import android.text.InputType
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.R

object DialogUtils {
    fun editValueAlert(context: Context?, title: String, editValueListener: EditValueListener) {
        if (context == null) return
        // The EditText is the dialog's custom view, so its text is read only when confirm is
        // pressed.
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_TEXT

        MaterialDialog.Builder(context)
            .title(title)
            .positiveText(R.string.GENERAL_ACKNOWLEDGE)
            .onPositive { dialog, which ->
                val inputValue = input.text.toString()
                // The raw text goes to the listener unchecked and may be empty; declining calls
                // nothing.
                editValueListener.onSuccess(inputValue)
                dialog.dismiss()
            }
            .negativeText(R.string.GENERAL_DECLINE)
            .onNegative { dialog, which -> dialog.dismiss() }
            .customView(input, false)
            .show()
    }

    fun singleValueAlert(context: Context?, title: String, value: String) {
        if (context == null) return
        MaterialDialog.Builder(context)
            .title(title)
            .content(value)
            .positiveText(R.string.GENERAL_ACKNOWLEDGE)
            .onPositive { dialog, which ->
                dialog.dismiss()
            }
            .negativeText(R.string.GENERAL_DECLINE)
            .show()
    }

    /**
     * The confirm button uses the log-out string, and onClickedOK runs before the dialog is
     * dismissed.
     */
    fun singleValueAlertWithCallBack(context: Context?, title: String, value: String, onClickedOK: () -> Unit) {
        if (context == null) return
        MaterialDialog.Builder(context)
            .title(title)
            .content(value)
            .positiveText(R.string.USER_SETTINGS_MENU_ITEM_LOG_OUT)
            .onPositive { dialog, _ ->
                onClickedOK.invoke()
                dialog.dismiss()
            }
            .negativeText(R.string.GENERAL_DECLINE)
            .show()
    }

    fun singleValueAlertWithoutNegativeButton(context: Context?, title: String, value: String) {
        if (context == null) return
        MaterialDialog.Builder(context)
            .title(title)
            .content(value)
            .positiveText(R.string.GENERAL_ACKNOWLEDGE)
            .onPositive { dialog, which ->
                dialog.dismiss()
            }
            .show()
    }

    interface EditValueListener {
        fun onSuccess(value: String)
    }
}
