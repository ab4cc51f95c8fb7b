/*
 * Holds the settings for one wearable scan as an immutable value: service UUID filters, scan mode,
 * timeout and two flags. The constructor copies the caller's UUID set into an insertion-ordered
 * set, wraps it read-only and then validates it, so every instance has at least one filter and a
 * positive timeout. copy, the componentN functions, equals, hashCode and toString are written by
 * hand, which gives data-class behaviour while keeping the defensive copy.
 */
package com.fendebex.bluetooth.wearable

import java.util.Collections
import java.util.LinkedHashSet
import java.util.UUID

class BleScanOptions(
    serviceUuids: Set<UUID> = FendebexGattProfile.DEFAULT_SCAN_SERVICE_UUIDS,
    val scanMode: BleScanMode = BleScanMode.LOW_LATENCY,
    val timeoutMillis: Long = DEFAULT_SCAN_TIMEOUT_MILLIS,
    val clearPreviousResults: Boolean = true,
    val isBackgroundScan: Boolean = false,
) {
    // Defensive, read-only copy of the caller's filter set.
    val serviceUuids: Set<UUID> = Collections.unmodifiableSet(LinkedHashSet(serviceUuids))

    /**
     * These checks run after the property initializer, so they see the copied set; a violation
     * throws IllegalArgumentException from require.
     */
    init {
        require(this.serviceUuids.isNotEmpty()) {
            "Wearable scans require at least one advertised service UUID filter."
        }
        require(timeoutMillis > 0) {
            "Scan timeout must be positive."
        }
    }

    /**
     * Goes through the primary constructor, so each copy copies the set again and runs validation
     * again; copy(timeoutMillis = 0) throws.
     */
    fun copy(
        serviceUuids: Set<UUID> = this.serviceUuids,
        scanMode: BleScanMode = this.scanMode,
        timeoutMillis: Long = this.timeoutMillis,
        clearPreviousResults: Boolean = this.clearPreviousResults,
        isBackgroundScan: Boolean = this.isBackgroundScan,
    ): BleScanOptions =
        BleScanOptions(serviceUuids, scanMode, timeoutMillis, clearPreviousResults, isBackgroundScan)

    /**
     * Destructuring follows the constructor order, as in val (uuids, mode, timeout, clear,
     * background) = options.
     */
    operator fun component1(): Set<UUID> = serviceUuids

    operator fun component2(): BleScanMode = scanMode

    operator fun component3(): Long = timeoutMillis

    operator fun component4(): Boolean = clearPreviousResults

    operator fun component5(): Boolean = isBackgroundScan

    /**
     * Set equality ignores order, so the same filters given in a different order compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BleScanOptions) {
            return false
        }
        return serviceUuids == other.serviceUuids &&
            scanMode == other.scanMode &&
            timeoutMillis == other.timeoutMillis &&
            clearPreviousResults == other.clearPreviousResults &&
            isBackgroundScan == other.isBackgroundScan
    }

    /**
     * Combines fields in the same order as equals; the set hash does not depend on order, which
     * keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = serviceUuids.hashCode()
        result = 31 * result + scanMode.hashCode()
        result = 31 * result + timeoutMillis.hashCode()
        result = 31 * result + clearPreviousResults.hashCode()
        result = 31 * result + isBackgroundScan.hashCode()
        return result
    }

    override fun toString(): String =
        "BleScanOptions(serviceUuids=$serviceUuids, scanMode=$scanMode, " +
            "timeoutMillis=$timeoutMillis, clearPreviousResults=$clearPreviousResults, " +
            "isBackgroundScan=$isBackgroundScan)"

    companion object {
        /**
         * 20 seconds, expressed in milliseconds.
         */
        const val DEFAULT_SCAN_TIMEOUT_MILLIS = 20_000L
    }
}
