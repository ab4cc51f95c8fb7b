/*
 * Builds a newsletter sign-up dialog whose email field is prefilled from the current Parse user.
 * The positive button sends the typed email to the cloud function named at construction and shows
 * a success or retry toast. init must build the dialog before setupEmailView runs, because that
 * method finds the field through the dialog's custom view. updateContent can then replace the
 * title, description and button texts, and show and hide display or dismiss the same dialog
 * instance.
 */
package com.fendebex.home.ui.details

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseUser
import com.fendebex.home.R
import com.fendebex.commons.R as CR
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ContextUtils

class NewsletterDialogUtils(
    context: Context,
    cloudCodeFunction: String
) {

    /**
     * Assigned once in init by setupDialog. Every other member reaches it through safe calls, so
     * they do nothing while it is null.
     */
    var dialog: MaterialDialog? = null

    init {
        setupDialog(context, cloudCodeFunction)
        setupEmailView()
    }

    private fun setupDialog(context: Context, cloudCodeFunction: String) {
        dialog = MaterialDialog.Builder(context).apply {
            customView(R.layout.dialog_newsletter, false)
            title(CR.string.ONBOARDING_CALL_TO_ACTION_3)
            positiveText(CR.string.GENERAL_ACKNOWLEDGE)
            // The email is read when the button is pressed, so any edits the user made to the
            // prefilled address are what gets sent.
            onPositive { materialDialog, _ ->
                val params: HashMap<String, String> = HashMap(1)
                params["email"] = getEmailText(materialDialog)
                ParseUtils().executeCloudCodeFun(cloudCodeFunction, params, object : ParseUtils.ParseCloudCodeResponseListener {
                    override fun onSuccess() {
                        Toast.makeText(context, ContextUtils.getStringRes(context, CR.string.NEWSLETTER_JOINED_SUCCESS_ALERT_TITLE), Toast.LENGTH_SHORT).show()
                    }

                    override fun onError() {
                        Toast.makeText(context, ContextUtils.getStringRes(context, CR.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN), Toast.LENGTH_SHORT).show()
                    }
                })
            }
            negativeText(CR.string.GENERAL_DECLINE)
        }.build()
    }

    fun updateContent(title: String, description: String, positiveButtonText: String, negativeButtonText: String): MaterialDialog? {
        // If the custom view or the description TextView is not found, the description stays as
        // the layout defines it, while the title and buttons below are still updated.
        dialog?.customView?.findViewById<TextView>(R.id.text_view_newsletter_dialog_desc)?.let { view ->
            view.text = description
        }

        dialog?.setTitle(title)
        dialog?.setActionButton(DialogAction.POSITIVE, positiveButtonText)
        dialog?.setActionButton(DialogAction.NEGATIVE, negativeButtonText)
        return dialog
    }

    private fun setupEmailView() {
        dialog?.customView?.findViewById<EditText>(R.id.edit_text_newsletter_dialog_email)?.let { view ->
            val email = ParseUser.getCurrentUser()?.email ?: ""
            view.setText(email)
        }
    }

    private fun getEmailText(dialog: MaterialDialog): String {
        // Reads the same EditText that setupEmailView prefilled.
        return dialog.customView?.findViewById<EditText>(R.id.edit_text_newsletter_dialog_email)?.text.toString()
    }

    fun show() {
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }
}
