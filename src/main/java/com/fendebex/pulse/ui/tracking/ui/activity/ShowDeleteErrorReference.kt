package com.fendebex.pulse.ui.tracking.ui.activity

import com.parse.ParseException

/**
 * Function-object form of showDeleteSessionError, usable where a (ParseException) -> Unit is
 * expected.
 */
private class ShowDeleteErrorReference(private val receiver: EndPracticeSessionActivity) : (ParseException) -> Unit {
    override fun invoke(p1: ParseException) = receiver.showDeleteSessionError(p1)
}
