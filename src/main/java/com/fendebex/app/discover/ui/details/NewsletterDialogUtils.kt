/*
 * Builds a newsletter sign-up dialog once at construction, prefilled with the current Parse user's
 * email. When the positive button is pressed, it sends the entered email to the named cloud code
 * function and reports the result with a short toast. updateContent can replace the description,
 * title and button labels before show is called. hide dismisses the dialog.
 */
package com.fendebex.app.discover.ui.details

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseUser
import com.fendebex.app.discover.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ContextUtils

class NewsletterDialogUtils constructor(context: Context, cloudCodeFunction: String) {

    var dialog: MaterialDialog? = null

    init {
        // Order matters: setupEmailView reads the custom view that setupDialog creates, so
        // reversing the two calls would leave the email field unfilled.
        setupDialog(context, cloudCodeFunction)
        setupEmailView()
    }

    private fun setupDialog(context: Context, cloudCodeFunction: String) {
        dialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_newsletter, false)
                .title(R.string.ONBOARDING_CALL_TO_ACTION_3)
                .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                .onPositive { dialog, _ ->

                    val map = HashMap<String, String>(1)
                    // The text is read when the button is pressed, so the user's edits are sent as
                    // the single email parameter.
                    map["email"] = getEmailText(dialog)

                    ParseUtils().executeCloudCodeFun(cloudCodeFunction, map, object : ParseUtils.ParseCloudCodeResponseListener {
                        override fun onSuccess() {
                            Toast.makeText(context, ContextUtils.getStringRes(context, R.string.NEWSLETTER_JOINED_SUCCESS_ALERT_TITLE), Toast.LENGTH_SHORT).show()
                        }

                        override fun onError() {
                            Toast.makeText(context, ContextUtils.getStringRes(context, R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN), Toast.LENGTH_SHORT).show()
                        }
                    })
                }
                .negativeText(R.string.GENERAL_DECLINE)
                .build()
    }

    fun updateContent(
        title: String,
        description: String,
        positiveButtonText: String,
        negativeButtonText: String
    ): MaterialDialog? {
        // The description sits in the custom layout, so it is set through that view, and the safe
        // calls skip it if the view or field is missing.
        dialog?.customView?.findViewById<TextView>(R.id.text_view_newsletter_dialog_desc)
                ?.text = description
        dialog?.setTitle(title)
        dialog?.setActionButton(DialogAction.POSITIVE, positiveButtonText)
        dialog?.setActionButton(DialogAction.NEGATIVE, negativeButtonText)

        return dialog
    }

    private fun setupEmailView() {
        val textView = dialog?.customView
                ?.findViewById<EditText>(R.id.edit_text_newsletter_dialog_email)

        // Without a logged-in user or an email, the field is left empty.
        textView?.setText(ParseUser.getCurrentUser()?.email ?: "")
    }

    private fun getEmailText(dialog: MaterialDialog): String = dialog.customView?.let {
        return@let it.findViewById<EditText>(R.id.edit_text_newsletter_dialog_email)?.text.toString()
    }.toString()

    fun show() {
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }
}
