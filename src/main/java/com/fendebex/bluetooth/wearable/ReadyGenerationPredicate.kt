/*
 * Tests whether a connection snapshot is ready or no longer belongs to the tracked connection
 * generation.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleConnectionState

internal class ReadyGenerationPredicate(
    private val requireNewerServiceGeneration: Boolean,
    private val minimumServiceGeneration: Long,
    private val connectionGeneration: Long,
    private val device: DefaultWearableDevice,
) {
    /**
     * Returns true when the generation has changed, when the state is terminal by the device's
     * isTerminal, or when the state is READY with a qualifying service generation. Example: with a
     * minimum of 4, READY at 4 qualifies only when the check is not strict.
     */
    operator fun invoke(snapshot: BleConnectionSnapshot): Boolean {
        val matchingServiceGeneration = if (requireNewerServiceGeneration) {
            snapshot.serviceGeneration > minimumServiceGeneration
        } else {
            snapshot.serviceGeneration >= minimumServiceGeneration
        }
        return snapshot.connectionGeneration != connectionGeneration ||
            with(device) { snapshot.connectionState.isTerminal() } ||
            (
                snapshot.connectionState == BleConnectionState.READY &&
                    matchingServiceGeneration
                )
    }
}
