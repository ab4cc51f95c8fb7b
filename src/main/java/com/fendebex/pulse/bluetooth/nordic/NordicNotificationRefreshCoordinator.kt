/*
 * Tracks device addresses that still need a notification refresh, keyed by trimmed upper-case
 * address and guarded by one lock. Callers queue addresses with request, take a batch with
 * claimPending, then report each address through markDelivered or markRetry. A per-address request
 * counter keeps a request made during delivery from being lost.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData

object NordicNotificationRefreshCoordinator {
    private val lock = Any()
    private val pendingAddresses = linkedSetOf<String>()
    /**
     * Each pending address has a count here, because request adds both and markDelivered removes
     * both, so getValue in claimPending always finds one.
     */
    private val requestVersions = linkedMapOf<String, Long>()
    /**
     * Holds the count captured at claim time; claimPending skips these addresses until
     * markDelivered or markRetry clears them.
     */
    private val inFlightVersions = linkedMapOf<String, Long>()

    fun request(address: String) {
        val normalizedAddress = address.trim().uppercase()
        if (normalizedAddress.isBlank()) return
        synchronized(lock) {
            pendingAddresses.add(normalizedAddress)
            requestVersions[normalizedAddress] = (requestVersions[normalizedAddress] ?: 0L) + 1L
        }
    }

    fun requestConnectedEligible() {
        ConnectedDevicesLiveData.get().value.orEmpty()
            .filterIsInstance<CoreDevice>()
            .filter { it.shouldDeviceBeUsedForPushNotifications(true) }
            .forEach { request(it.macAddress) }
    }

    fun isCurrentlyEligible(address: String): Boolean {
        val expectedAddress = address.trim().uppercase()
        return ConnectedDevicesLiveData.get().value.orEmpty()
            .filterIsInstance<CoreDevice>()
            .any {
                it.macAddress.trim().equals(expectedAddress, ignoreCase = true) &&
                    it.shouldDeviceBeUsedForPushNotifications(true)
            }
    }

    fun claimPending(): List<String> = synchronized(lock) {
        pendingAddresses.filter { it !in inFlightVersions }.onEach {
            inFlightVersions[it] = requestVersions.getValue(it)
        }
    }

    fun hasPending(): Boolean = synchronized(lock) { pendingAddresses.isNotEmpty() }

    fun markDelivered(address: String): Boolean {
        val normalizedAddress = address.trim().uppercase()
        return synchronized(lock) {
            val claimedVersion = inFlightVersions.remove(normalizedAddress) ?: return false
            val currentVersion = requestVersions[normalizedAddress]
            // Example: the address was claimed at count 2, then request ran again and raised it to
            // 3. The counts differ, so the address stays pending and true is returned.
            if (currentVersion == claimedVersion) {
                pendingAddresses.remove(normalizedAddress)
                requestVersions.remove(normalizedAddress)
            }
            normalizedAddress in pendingAddresses
        }
    }

    /**
     * Leaves the address pending so the next claimPending returns it.
     */
    fun markRetry(address: String) {
        val normalizedAddress = address.trim().uppercase()
        synchronized(lock) { inFlightVersions.remove(normalizedAddress) }
    }
}
