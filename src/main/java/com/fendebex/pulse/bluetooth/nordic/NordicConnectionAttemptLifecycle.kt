/*
 * Ends an in-flight Nordic connection attempt in DeviceEventHub by emitting a failure or a
 * cancellation. Both entry points do nothing while NordicServiceConnectivityPolicy.isEnabled is
 * false.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub

internal object NordicConnectionAttemptLifecycle {
    @JvmStatic
    fun failServiceUnavailable(macAddress: String) {
        if (!NordicServiceConnectivityPolicy.isEnabled) return
        // A new attempt is opened only so that it can be failed with its own token, which gives
        // observers a start and a matching terminal event.
        val attemptToken =
            DeviceEventHub.beginConnectionAttempt(macAddress, DeviceConnectionTransport.NORDIC)
        finishCurrent(macAddress, DeviceEventHub.ConnectionAttemptFailureReason.FAILED, attemptToken)
    }

    @JvmStatic
    fun cancelCurrent(macAddress: String) {
        finishCurrent(macAddress, DeviceEventHub.ConnectionAttemptFailureReason.CANCELLED)
    }

    /**
     * A failure is emitted only while the hub's current attempt is CONNECTING. When expectedToken
     * is given it must also match, so an attempt started in between is left alone. cancelCurrent
     * passes null and cancels whichever attempt is connecting.
     */
    private fun finishCurrent(
        macAddress: String,
        reason: DeviceEventHub.ConnectionAttemptFailureReason,
        expectedToken: Long? = null,
    ) {
        if (!NordicServiceConnectivityPolicy.isEnabled) return
        val current =
            DeviceEventHub.connectionAttemptState(macAddress, DeviceConnectionTransport.NORDIC)
                ?.takeIf { it.phase == DeviceEventHub.ConnectionAttemptPhase.CONNECTING }
                ?.takeIf { expectedToken == null || it.attemptToken == expectedToken }
                ?: return
        DeviceEventHub.emitConnectionAttemptFailure(
            macAddress,
            reason,
            DeviceConnectionTransport.NORDIC,
            current.attemptToken,
        )
    }
}
