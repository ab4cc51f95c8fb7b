package com.fendebex.bluetooth.transport

/**
 * What a barrier read leaves behind: notifications of the characteristic numbered at or below
 * [sequence] were dispatched before the read result, later ones after it.
 */
class BleNotificationBarrierLease<out T>(
    val sequence: Long,
    val payload: T,
)
