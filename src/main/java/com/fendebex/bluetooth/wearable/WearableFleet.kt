/*
 * Starts scans and hands out shared or exclusive device leases by identity.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleResult

interface WearableFleet {
    suspend fun startScan(options: BleScanOptions = BleScanOptions()): BleResult<BleScanLease>

    /**
     * The discovery overloads forward the discovered identity, so implementers need to supply only
     * the identity-based methods.
     */
    fun acquireDevice(discovery: DiscoveredWearable): BleResult<WearableDeviceLease> {
        return acquireDevice(discovery.identity)
    }

    fun acquireExclusiveDevice(discovery: DiscoveredWearable): BleResult<WearableDeviceLease> {
        return acquireExclusiveDevice(discovery.identity)
    }

    fun acquireDevice(identity: WearableIdentity): BleResult<WearableDeviceLease>

    fun acquireExclusiveDevice(identity: WearableIdentity): BleResult<WearableDeviceLease>
}
