/*
 * Describes one advertising wearable seen during a scan as an immutable value. The service UUID
 * set and the manufacturer bytes are copied on construction, and the bytes are copied again on
 * every read, so neither the source nor a caller can change a stored instance. equals and hashCode
 * compare the bytes by content, which a data class would not do for an array.
 */
package com.fendebex.bluetooth.wearable

import java.util.Collections
import java.util.LinkedHashSet
import java.util.UUID

/**
 * An internal constructor limits creation to this module.
 */
class DiscoveredWearable internal constructor(
    val identity: WearableIdentity,
    val advertisedName: String?,
    val signalStrength: Int,
    serviceUuids: Set<UUID>,
    manufacturerData: ByteArray,
    val manufacturerId: Int?,
    val timestampMillis: Long,
    val isConnectable: Boolean,
    val isInRecoveryMode: Boolean,
) {
    val serviceUuids: Set<UUID> = Collections.unmodifiableSet(LinkedHashSet(serviceUuids))
    /**
     * Private snapshot; equals, hashCode and toString read it directly and make no extra copies.
     */
    private val manufacturerDataSnapshot: ByteArray = manufacturerData.copyOf()

    /**
     * Each read returns a fresh copy, so changing the returned array leaves this instance
     * unchanged.
     */
    val manufacturerData: ByteArray
        get() = manufacturerDataSnapshot.copyOf()

    /**
     * Every field takes part, so two sightings of the same identity differ when their signal
     * strength or timestamp differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DiscoveredWearable) {
            return false
        }
        return identity == other.identity &&
            advertisedName == other.advertisedName &&
            signalStrength == other.signalStrength &&
            serviceUuids == other.serviceUuids &&
            manufacturerId == other.manufacturerId &&
            timestampMillis == other.timestampMillis &&
            isConnectable == other.isConnectable &&
            isInRecoveryMode == other.isInRecoveryMode &&
            manufacturerDataSnapshot.contentEquals(other.manufacturerDataSnapshot)
    }

    /**
     * A null advertisedName or manufacturerId hashes as 0; signalStrength is added as a raw Int.
     */
    override fun hashCode(): Int {
        var result = identity.hashCode()
        result = 31 * result + (advertisedName?.hashCode() ?: 0)
        result = 31 * result + signalStrength
        result = 31 * result + serviceUuids.hashCode()
        result = 31 * result + manufacturerDataSnapshot.contentHashCode()
        result = 31 * result + (manufacturerId ?: 0)
        result = 31 * result + timestampMillis.hashCode()
        result = 31 * result + isConnectable.hashCode()
        result = 31 * result + isInRecoveryMode.hashCode()
        return result
    }

    /**
     * Prints only the byte count, not the bytes themselves.
     */
    override fun toString(): String =
        "DiscoveredWearable(identity=$identity, advertisedName=$advertisedName, " +
            "signalStrength=$signalStrength, serviceUuids=$serviceUuids, " +
            "manufacturerDataSize=${manufacturerDataSnapshot.size}, manufacturerId=$manufacturerId, " +
            "timestampMillis=$timestampMillis, isConnectable=$isConnectable, " +
            "isInRecoveryMode=$isInRecoveryMode)"
}
