/*
 * Holds an immutable picture of one connection: state, bond, negotiated MTU, last failure, two
 * generation counters and the discovered service UUIDs. It is a plain class whose hand-written
 * componentN, copy, equals, hashCode and toString give it data-class behaviour over all seven
 * values, including the UUID set, which is copied into a read-only LinkedHashSet. copy builds a
 * new instance through the constructor, so the generation checks and the set copy run again for
 * every derived snapshot.
 */
package com.fendebex.bluetooth.transport

import java.util.Collections
import java.util.UUID

class BleConnectionSnapshot @JvmOverloads constructor(
    val connectionState: BleConnectionState = BleConnectionState.DISCONNECTED,
    val bondState: BleBondState = BleBondState.NOT_BONDED,
    val negotiatedMtu: Int? = null,
    val lastFailure: BleFailure? = null,
    val connectionGeneration: Long = 0,
    val serviceGeneration: Long = 0,
    discoveredServiceUuids: Set<UUID> = emptySet(),
) {
    /**
     * Both counters default to 0; a negative value, including one passed through copy, throws
     * IllegalArgumentException.
     */
    init {
        require(connectionGeneration >= 0) { "Connection generation cannot be negative." }
        require(serviceGeneration >= 0) { "Service generation cannot be negative." }
    }

    // Read-only copy, so later changes to the caller's set are not seen here.
    val discoveredServiceUuids: Set<UUID> =
        Collections.unmodifiableSet(LinkedHashSet(discoveredServiceUuids))

    /**
     * Destructuring follows constructor order, so val (state, bond) = snapshot takes the
     * connection state and bond state.
     */
    operator fun component1(): BleConnectionState = connectionState

    operator fun component2(): BleBondState = bondState

    operator fun component3(): Int? = negotiatedMtu

    operator fun component4(): BleFailure? = lastFailure

    operator fun component5(): Long = connectionGeneration

    operator fun component6(): Long = serviceGeneration

    operator fun component7(): Set<UUID> = discoveredServiceUuids

    fun copy(
        connectionState: BleConnectionState = this.connectionState,
        bondState: BleBondState = this.bondState,
        negotiatedMtu: Int? = this.negotiatedMtu,
        lastFailure: BleFailure? = this.lastFailure,
        connectionGeneration: Long = this.connectionGeneration,
        serviceGeneration: Long = this.serviceGeneration,
        discoveredServiceUuids: Set<UUID> = this.discoveredServiceUuids,
    ): BleConnectionSnapshot = BleConnectionSnapshot(
        connectionState,
        bondState,
        negotiatedMtu,
        lastFailure,
        connectionGeneration,
        serviceGeneration,
        discoveredServiceUuids,
    )

    /**
     * Set equality ignores insertion order, so snapshots listing the same UUIDs in different
     * orders compare equal, and hashCode agrees because a Set's hash sums its element hashes.
     */
    override fun equals(other: Any?): Boolean =
        other is BleConnectionSnapshot &&
            connectionState == other.connectionState &&
            bondState == other.bondState &&
            negotiatedMtu == other.negotiatedMtu &&
            lastFailure == other.lastFailure &&
            connectionGeneration == other.connectionGeneration &&
            serviceGeneration == other.serviceGeneration &&
            discoveredServiceUuids == other.discoveredServiceUuids

    override fun hashCode(): Int {
        var result = connectionState.hashCode()
        result = result * 31 + bondState.hashCode()
        // An Int's hash is its own value, so the MTU is added directly and a null MTU counts as 0.
        result = result * 31 + (negotiatedMtu ?: 0)
        result = result * 31 + (lastFailure?.hashCode() ?: 0)
        result = result * 31 + connectionGeneration.hashCode()
        result = result * 31 + serviceGeneration.hashCode()
        result = result * 31 + discoveredServiceUuids.hashCode()
        return result
    }

    override fun toString(): String =
        "BleConnectionSnapshot(connectionState=$connectionState, bondState=$bondState, " +
            "negotiatedMtu=$negotiatedMtu, lastFailure=$lastFailure, " +
            "connectionGeneration=$connectionGeneration, serviceGeneration=$serviceGeneration, " +
            "discoveredServiceUuids=$discoveredServiceUuids)"
}
