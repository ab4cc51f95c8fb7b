/*
 * A Compose effect result that unregisters the given receiver from LocalBroadcastManager when the
 * effect leaves composition, so that receiver stops getting local broadcasts.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class ReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
