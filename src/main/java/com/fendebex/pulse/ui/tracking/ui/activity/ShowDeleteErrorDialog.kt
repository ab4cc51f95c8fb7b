/*
 * Shows an error dialog for a failed session delete. The dialog uses the exception message, or the
 * generic error title when that message is null, and acknowledging it closes the activity.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.parse.ParseException
import com.fendebex.commons.R
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog

private class ShowDeleteErrorDialog(
    private val activity: EndPracticeSessionActivity,
    private val error: ParseException
) : () -> Unit {
    override fun invoke() {
        // Skips the dialog when the activity is finishing or destroyed, so no fragment is shown on
        // a closing screen.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val errorDialog = BasicMaterialDialog.getInstance(
                activity.getString(R.string.GENERAL_ALERT_TITLE_ERROR),
                error.message ?: activity.getString(R.string.GENERAL_ALERT_TITLE_ERROR),
                null,
                activity.getString(R.string.GENERAL_ACKNOWLEDGE),
                null,
                null
            )
            errorDialog.setAction1ClickListener { activity.finish() }
            errorDialog.show(activity.supportFragmentManager, "deleteSessionError")
        }
    }
}
