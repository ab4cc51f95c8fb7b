/*
 * Logs the device address when the event stream is admitted, then runs the caller's admission
 * hook.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.util.Log
import com.fendebex.bluetooth.wearable.WearableIdentity

internal suspend fun onEventStreamAdmitted(
    identity: WearableIdentity,
    onAdmitted: suspend () -> Unit
) {
    Log.d("NordicMetronome", "event_stream_admitted address=${identity.address}")
    onAdmitted()
}
