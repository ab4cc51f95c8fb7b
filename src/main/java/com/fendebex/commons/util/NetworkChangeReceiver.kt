/*
 * Reports each received broadcast to a listener as a network-availability flag from NetworkUtils.
 */
package com.fendebex.commons.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkChangeReceiver(
    var listener: NetworkStatusListener,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        // The intent is never read, so every broadcast triggers a fresh check.
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(context)
        listener.onNetworkStatusChange(isNetworkAvailable)
    }

    interface NetworkStatusListener {

        fun onNetworkStatusChange(isNetworkAvailable: Boolean)
    }
}
