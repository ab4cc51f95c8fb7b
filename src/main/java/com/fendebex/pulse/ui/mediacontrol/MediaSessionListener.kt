package com.fendebex.pulse.ui.mediacontrol

val LOG_TAG = "MEDIASESSION_LISTENER"

/**
 * Upper bound on initialization attempts, used together with the 2000 ms delay below.
 */
private const val MAX_MEDIA_SESSION_INITIALIZATION_ATTEMPTS = 5

private const val MEDIA_SESSION_INITIALIZATION_DELAY_MILLIS: Long = 2000
