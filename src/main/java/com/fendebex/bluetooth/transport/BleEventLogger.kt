/*
 * Receives log events through one method; NONE discards every event it is given.
 */
package com.fendebex.bluetooth.transport

fun interface BleEventLogger {
    fun log(event: BleLogEvent)

    companion object {
        val NONE = BleEventLogger {}
    }
}
