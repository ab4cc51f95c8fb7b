/*
 * Builds a newsletter sign-up dialog whose positive button sends the typed e-mail address to a
 * named Parse cloud code function, then toasts either a success or a try-again message. The
 * constructor builds the dialog first and then prefills the e-mail field from the current Parse
 * user, so the field exists before it is filled. Callers can then retitle the dialog with
 * updateContent and show or hide it. Every public call goes through the nullable dialog.
 */
package com.fendebex.discover.ui.details

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseUser
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.discover.R

class NewsletterDialogUtils(context: Context, cloudCodeFunction: String) {

	var dialog: MaterialDialog? = null

	private fun getEmailText(dialog: MaterialDialog): String {
		val emailEditText = dialog.customView?.findViewById<EditText>(R.id.edit_text_newsletter_dialog_email)
		return emailEditText?.text.toString()
	}

	private fun setupDialog(context: Context, cloudCodeFunction: String) {
		// Passing false to customView keeps the custom layout from being wrapped in a scroll view.
		dialog = MaterialDialog.Builder(context)
				.customView(R.layout.dialog_newsletter, false)
				.title(com.fendebex.commons.R.string.ONBOARDING_CALL_TO_ACTION_3)
				.positiveText(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
				.onPositive { dialog, _ ->
					// Sends the entered e-mail address to the given cloud code function
					val parameters = hashMapOf("email" to getEmailText(dialog))
					ParseUtils().executeCloudCodeFun(cloudCodeFunction, parameters, object : ParseUtils.ParseCloudCodeResponseListener {
						override fun onSuccess() {
							Toast.makeText(context, ContextUtils.getStringRes(context, com.fendebex.commons.R.string.NEWSLETTER_JOINED_SUCCESS_ALERT_TITLE), Toast.LENGTH_SHORT).show()
						}

						override fun onError() {
							Toast.makeText(context, ContextUtils.getStringRes(context, com.fendebex.commons.R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN), Toast.LENGTH_SHORT).show()
						}
					})
				}
				.negativeText(com.fendebex.commons.R.string.GENERAL_DECLINE)
				.build()
	}

	private fun setupEmailView() {
		val emailView = dialog?.customView?.findViewById<EditText>(R.id.edit_text_newsletter_dialog_email)

		emailView?.apply {
			val parseUser = ParseUser.getCurrentUser()
			// With no logged-in user or no stored e-mail, the field is set to an empty string.
			val email = parseUser?.email ?: ""
			setText(email)
		}
	}

	/**
	 * Overrides the builder's title and button labels and fills the description text, then returns
	 * the same dialog so the caller can show it.
	 */
	fun updateContent(title: String, description: String,
					  positiveButtonText: String, negativeButtonText: String): MaterialDialog? {
		val descTextView = dialog?.customView?.findViewById<TextView>(R.id.text_view_newsletter_dialog_desc)
		descTextView?.text = description

		dialog?.setTitle(title)
		dialog?.setActionButton(DialogAction.POSITIVE, positiveButtonText)
		dialog?.setActionButton(DialogAction.NEGATIVE, negativeButtonText)

		return dialog
	}

	fun hide() {
		dialog?.dismiss()
	}

	fun show() {
		dialog?.show()
	}

	/**
	 * Property initializers and init blocks run in the order written, so dialog is set to null
	 * first and then assigned here without being reset.
	 */
	init {
		setupDialog(context, cloudCodeFunction)
		setupEmailView()
	}
}
