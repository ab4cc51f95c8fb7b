/*
 * Carries two flags describing whether an app review prompt should appear and when.
 */
package com.fendebex.pulse.ui.appreview.eventbus

class ShowAppReviewEvent(val criteriaMet: Boolean, val showWithDelay: Boolean)
