package com.fendebex.commons.util

import android.os.Looper

/**
 * myLooper is null on threads without a Looper, so those count as not main.
 */
object MiscUtils {
    /**
     * Checks if the current thread is the main thread
     */
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
