/*
 * Holds one characteristic notification value tagged with a connection generation, a service
 * generation and a sequence. The byte array is copied on construction and again on every read of
 * value, so neither the caller's array nor the returned one can change the stored bytes. Only the
 * five-argument constructor sets a sequence; the primary one leaves it at UNSEQUENCED_SEQUENCE.
 * Equality and hashing compare array contents, not array identity.
 */
package com.fendebex.bluetooth.transport

class BleNotification @JvmOverloads constructor(
    val characteristic: BleCharacteristic,
    value: ByteArray,
    val connectionGeneration: Long = 0L,
    val serviceGeneration: Long = 0L,
) {
    init {
        require(connectionGeneration >= 0L) { "Connection generation cannot be negative." }
        require(serviceGeneration >= 0L) { "Service generation cannot be negative." }
    }

    constructor(
        characteristic: BleCharacteristic,
        value: ByteArray,
        connectionGeneration: Long,
        serviceGeneration: Long,
        sequence: Long,
    ) : this(
        characteristic = characteristic,
        value = value,
        connectionGeneration = connectionGeneration,
        serviceGeneration = serviceGeneration,
    ) {
        // Zero passes this check, so an explicit sequence of 0 makes a notification equal to an
        // unsequenced one with the same other fields.
        require(sequence >= UNSEQUENCED_SEQUENCE) { "Notification sequence cannot be negative." }
        // The body runs after the primary constructor has run every property initializer, so the
        // default assigned to scopedSequence below does not overwrite this value.
        scopedSequence = sequence
    }

    private val valueSnapshot: ByteArray = value.copyOf()
    private var scopedSequence: Long = UNSEQUENCED_SEQUENCE

    val sequence: Long
        get() = scopedSequence

    val value: ByteArray
        get() = valueSnapshot.copyOf()

    override fun equals(other: Any?): Boolean =
        other is BleNotification &&
            characteristic == other.characteristic &&
            connectionGeneration == other.connectionGeneration &&
            serviceGeneration == other.serviceGeneration &&
            sequence == other.sequence &&
            valueSnapshot.contentEquals(other.valueSnapshot)

    override fun hashCode(): Int {
        var result = characteristic.hashCode()
        result = 31 * result + connectionGeneration.hashCode()
        result = 31 * result + serviceGeneration.hashCode()
        result = 31 * result + sequence.hashCode()
        return 31 * result + valueSnapshot.contentHashCode()
    }

    /**
     * Prints only the value length, never the bytes.
     */
    override fun toString(): String =
        "BleNotification(characteristic=$characteristic, " +
            "connectionGeneration=$connectionGeneration, " +
            "serviceGeneration=$serviceGeneration, sequence=$sequence, " +
            "valueSize=${valueSnapshot.size})"

    companion object {
        const val UNSEQUENCED_SEQUENCE: Long = 0L
    }
}
