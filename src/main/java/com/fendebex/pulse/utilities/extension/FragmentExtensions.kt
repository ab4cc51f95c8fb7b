/*
 * Extensions that let a Fragment show a non-cancelable dialog with one acknowledge button, or a
 * long toast. showNoInternetErrorDialog reads its title and body from string resources and passes
 * them to showDialog. showDialog shows nothing when the fragment has no activity.
 */
package com.fendebex.pulse.utilities.extension

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.R

fun Fragment.showDialog(
    title: String, body: String?,
    positiveListener: (() -> Unit)? = null
) {
    activity?.let { act ->

        if (body == null) {
            // This return leaves showDialog itself, so a null body shows no dialog and
            // positiveListener never runs.
            return
        }
        // Because the dialog can't be cancelled, it closes only through the acknowledge button,
        // which then runs positiveListener if one was given.
        MaterialDialog.Builder(act)
            .title(title)
            .content(body)
            .cancelable(false)
            .positiveText(R.string.GENERAL_ACKNOWLEDGE)
            .onPositive { dialog, which ->
                positiveListener?.invoke()
            }
            .show()
    }
}

fun Fragment.showNoInternetErrorDialog(
    positiveListener: (() -> Unit)? = null) {
    val title = resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET)
    val body = resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET)

    showDialog(title, body, positiveListener)
}

fun Fragment.makeToast(message: String) =
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()

fun Fragment.makeToast(@StringRes message: Int) =
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
