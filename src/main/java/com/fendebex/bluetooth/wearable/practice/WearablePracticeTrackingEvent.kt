/*
 * Represents a practice-tracking event in one of three shapes: a command code alone, raw bytes
 * alone, or a command code with bytes. Every shape is stamped with a connection generation and a
 * service generation. Raw and Payload override equals, hashCode and toString so that events
 * compare and print by byte content; the versions a data class generates would use array identity.
 */
package com.fendebex.bluetooth.wearable.practice

sealed interface WearablePracticeTrackingEvent {
    /**
     * Declared on the interface, so callers can read both counters without matching on the
     * variant.
     */
    val connectionGeneration: Long
    val serviceGeneration: Long

    data class Command(
        val command: Int,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearablePracticeTrackingEvent

    data class Raw(
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearablePracticeTrackingEvent {
        override fun equals(other: Any?): Boolean =
            other is Raw &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        /**
         * Folds the content hash and both counters with the factor 31, so events that equals calls
         * equal also hash equal.
         */
        override fun hashCode(): Int = 31 * (31 * payload.contentHashCode() + connectionGeneration.hashCode()) + serviceGeneration.hashCode()

        override fun toString(): String = "Raw(payload=${payload.contentToString()}, " +
            "connectionGeneration=$connectionGeneration, " +
            "serviceGeneration=$serviceGeneration)"
    }

    data class Payload(
        val command: Int,
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearablePracticeTrackingEvent {
        override fun equals(other: Any?): Boolean =
            other is Payload &&
                command == other.command &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        /**
         * Uses the same scheme as Raw, with the command code folded in first.
         */
        override fun hashCode(): Int =
            31 *
                (
                    31 * (31 * command + payload.contentHashCode()) +
                        connectionGeneration.hashCode()
                    ) + serviceGeneration.hashCode()

        /**
         * contentToString prints the bytes, as in [1, 2], instead of the array's identity.
         */
        override fun toString(): String = "Payload(command=$command, payload=${payload.contentToString()}, " +
            "connectionGeneration=$connectionGeneration, serviceGeneration=$serviceGeneration)"
    }
}
