/*
 * Helpers for Parse results and errors. They turn bytes into a ParseFile, log a ParseException,
 * and report an exception's cause to Crashlytics. Through logIfErrored, a null exception counts as
 * success.
 */
package com.fendebex.commons.parse

import android.content.Context
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.parse.ParseException
import com.parse.ParseFile
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils

fun ByteArray.toParseFile(fileName: String): ParseFile {
    return ParseFile(fileName, this)
}

/**
 * Records the cause in Crashlytics only when there is one, then logs under SbLog.TAG and returns
 * that overload's result.
 */
fun ParseException?.logIfErrored(): Boolean {
    this?.cause?.let {
        FirebaseCrashlytics.getInstance().recordException(it)
    }
    return logIfErrored(SbLog.TAG)
}

/**
 * The toast is shown only when a context is given and the "show_server_errors" preference is on;
 * the cause is recorded either way.
 */
fun ParseException?.sendErrorToFireBase(context: Context?) {
    context?.let {
        if (SharedPreferencesUtils.getBoolean(it, "show_server_errors", false)) {
            Toast.makeText(
                it,
                this?.message ?: "Unknown error from server",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    this?.cause?.let {
        FirebaseCrashlytics.getInstance().recordException(it)
    }
}

/**
 * Returns true only for a null exception. A non-null one is logged as "message : cause" and gives
 * false, so callers treat true as "no error".
 */
fun ParseException?.logIfErrored(TAG: String): Boolean {
    if (this != null) {
        SbLog.loge(TAG, "$message : $cause")
    } else {
        return true
    }
    return false
}
