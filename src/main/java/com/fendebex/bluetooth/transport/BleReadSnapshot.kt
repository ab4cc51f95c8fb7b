/*
 * Holds a copy of a read value with the notification sequence it was taken against, zero by
 * default. Bytes are copied in and copied again on each access, and equality compares the sequence
 * and the array contents.
 */
package com.fendebex.bluetooth.transport

class BleReadSnapshot(
    value: ByteArray,
    val notificationSequence: Long = 0L,
) {
    init {
        require(notificationSequence >= 0L) { "Notification sequence cannot be negative." }
    }

    /**
     * Takes its sequence from the barrier the read handed off.
     */
    constructor(
        value: ByteArray,
        notificationBarrier: BleNotificationBarrierLease<*>,
    ) : this(value, notificationBarrier.sequence)

    /**
     * Declared after the init block, so a negative sequence throws before the array is copied.
     */
    private val valueSnapshot: ByteArray = value.copyOf()

    val value: ByteArray
        get() = valueSnapshot.copyOf()

    override fun equals(other: Any?): Boolean =
        other is BleReadSnapshot &&
            notificationSequence == other.notificationSequence &&
            valueSnapshot.contentEquals(other.valueSnapshot)

    override fun hashCode(): Int =
        31 * notificationSequence.hashCode() + valueSnapshot.contentHashCode()

    override fun toString(): String =
        "BleReadSnapshot(notificationSequence=$notificationSequence, valueSize=${valueSnapshot.size})"
}
