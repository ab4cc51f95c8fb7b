/*
 * Debug-only wrappers around android.util.Log that write nothing while enabled stays false.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import android.util.Log

/**
 * Only use for local debugging
 */
object RevenueCatLog {

    private val enabled = false

    /**
     * Returns Log's Int result when enabled and 0 otherwise, while callers still build the
     * message.
     */
    fun d(tag: String, message: String) = if (enabled) Log.d(tag, message) else 0

    fun w(tag: String, message: String) = if (enabled) Log.w(tag, message) else 0

    fun e(tag: String, message: String, error: Throwable? = null) =
        if (enabled) {
            Log.e(tag, message, error)
        } else {
            0
        }
}
