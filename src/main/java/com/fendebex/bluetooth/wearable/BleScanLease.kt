/*
 * Exposes the status and result list of a running scan as state flows, plus a suspending stop.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.flow.StateFlow

interface BleScanLease {
    val state: StateFlow<BleScanSnapshot>
    val results: StateFlow<List<DiscoveredWearable>>

    suspend fun stop(): BleResult<Unit>
}
