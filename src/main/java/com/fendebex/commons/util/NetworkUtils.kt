package com.fendebex.commons.util

import android.content.Context

object NetworkUtils {

    /**
     * Same check as Context.isConnected: false without a context or an active network with
     * internet capability.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = context.isConnected()
}
