/*
 * Immutable controller snapshot holding a closed flag, scan snapshot, discovered wearables and
 * sessions keyed by string.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.BleScanSnapshot
import com.fendebex.bluetooth.wearable.DiscoveredWearable

data class NordicMainServiceDeviceControllerState(
    val isClosed: Boolean = false,
    val scan: BleScanSnapshot = BleScanSnapshot(),
    val discoveries: List<DiscoveredWearable> = emptyList(),
    val sessions: Map<String, NordicMainServiceDeviceSessionState> = emptyMap(),
) {
    /**
     * Counts every session entry, whatever its phase.
     */
    val ownedSessionCount: Int
        get() = sessions.size
}
