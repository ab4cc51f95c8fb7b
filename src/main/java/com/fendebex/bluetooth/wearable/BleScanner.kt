/*
 * Exposes scan status and discovered wearables as state flows. startScan suspends; stopScan and
 * close are plain calls that also return a BleResult.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.flow.StateFlow

interface BleScanner {
    val state: StateFlow<BleScanSnapshot>
    val results: StateFlow<List<DiscoveredWearable>>

    suspend fun startScan(options: BleScanOptions = BleScanOptions()): BleResult<Unit>

    fun stopScan(): BleResult<Unit>

    fun close(): BleResult<Unit>
}
