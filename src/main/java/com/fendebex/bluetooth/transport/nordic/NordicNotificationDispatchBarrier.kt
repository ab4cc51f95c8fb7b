package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleNotification

/**
 * Holds one characteristic's notifications, in arrival order, while a barrier read is in flight.
 */
internal class NordicNotificationDispatchBarrier {
    private val held = ArrayDeque<BleNotification>()

    fun hold(notification: BleNotification) {
        synchronized(held) { held.addLast(notification) }
    }

    /**
     * Returns the held notifications in arrival order and empties the barrier.
     */
    fun drain(): List<BleNotification> = synchronized(held) {
        held.toList().also { held.clear() }
    }

    fun discardAndClear() {
        synchronized(held) { held.clear() }
    }
}
