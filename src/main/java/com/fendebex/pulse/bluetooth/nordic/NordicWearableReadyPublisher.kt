/*
 * Publishes wearable events: readiness with an attempt token, plus settings changes and
 * disconnects tagged by handle session and connection generation.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableReadyEvent
import com.fendebex.devices.SbDevice

interface NordicWearableReadyPublisher {
    fun publishReady(
        device: SbDevice,
        event: WearableReadyEvent,
        attemptToken: Long
    )

    fun publishSettingsChanged(
        identity: WearableIdentity,
        handleSessionId: Long,
        connectionGeneration: Long,
        device: SbDevice
    )

    /**
     * Unlike publishReady, device and attemptToken may be null here, so disconnects can be
     * reported without either.
     */
    fun publishDisconnected(
        identity: WearableIdentity,
        handleSessionId: Long,
        connectionGeneration: Long,
        intended: Boolean,
        device: SbDevice?,
        attemptToken: Long?
    )

    fun retainFirstUseUnlock(identity: WearableIdentity)
}
