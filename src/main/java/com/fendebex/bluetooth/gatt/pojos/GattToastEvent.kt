/*
 * Data class event that holds one integer message identifier; two events are equal when their
 * identifiers match.
 */
package com.fendebex.bluetooth.gatt.pojos

data class GattToastEvent(val messageId: Int)
