/*
 * Allows one lease per address at a time: tryStart returns null while a lease is held, and
 * complete frees the address for the next tryStart.
 */
package com.fendebex.pulse.bluetooth.nordic

internal class NordicParsePinFence {
    class Lease internal constructor(internal val address: String)

    private val monitor = Any()
    private val leasesByAddress = linkedMapOf<String, Lease>()

    fun isInFlight(address: String): Boolean = synchronized(monitor) {
        leasesByAddress.containsKey(address)
    }

    fun tryStart(address: String): Lease? = synchronized(monitor) {
        if (leasesByAddress.containsKey(address)) {
            null
        } else {
            Lease(address).also { leasesByAddress[address] = it }
        }
    }

    fun complete(lease: Lease) {
        synchronized(monitor) {
            // The identity check makes a stale lease leave a newer lease in place.
            if (leasesByAddress[lease.address] === lease) {
                leasesByAddress.remove(lease.address)
            }
        }
    }
}
