/*
 * Immutable result of decoding: the timestamp and an index from 0 to 255.
 */
package com.fendebex.pulse.services

data class NordicTimestampSyncSample(
    val timestamp: Long,
    val index: Int,
)
