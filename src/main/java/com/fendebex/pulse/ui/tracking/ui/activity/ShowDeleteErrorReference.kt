/*
 * Function object that forwards a delete failure to the activity's own error display.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.parse.ParseException

private class ShowDeleteErrorReference(private val receiver: EndPracticeSessionActivity) : (ParseException) -> Unit {
    override fun invoke(error: ParseException) = receiver.showDeleteSessionError(error)
}
