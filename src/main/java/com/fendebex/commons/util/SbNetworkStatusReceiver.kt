package com.fendebex.commons.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered for connectivity broadcasts: when the network is gone while the listener is in a
 * network call, it asks the listener to stop it.
 */
class SbNetworkStatusReceiver(
    private val listener: SbNetworkStatusListener,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        if (!NetworkUtils.isNetworkAvailable(context) && listener.isPerformingNetworkCall()) {
            listener.stopNetworkingOperations()
        }
    }
}
