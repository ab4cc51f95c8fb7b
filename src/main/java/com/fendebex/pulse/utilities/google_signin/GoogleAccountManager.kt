package com.fendebex.pulse.utilities.google_signin

import android.app.Activity

/**
 * The Google account of the log-in screen's [activity]. Sign-in itself goes through
 * [ParseGoogleUtils].
 */
class GoogleAccountManager(private val activity: Activity)
