/*
 * Holds one BleConnectionSnapshot in a MutableStateFlow and exposes it read-only as state and
 * current. All writes go through update, which serializes the read-transform-write cycle under a
 * private lock, and publishClosed is built on update.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailure
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class NordicBleStateStore(initialBondState: BleBondState) {
    private val lock = Any()
    private val mutableState = MutableStateFlow(
        BleConnectionSnapshot(bondState = initialBondState)
    )

    val state: StateFlow<BleConnectionSnapshot> = mutableState.asStateFlow()

    val current: BleConnectionSnapshot
        get() = mutableState.value

    /**
     * The lock stops two concurrent transforms from both reading the same old value and losing one
     * write. Readers of state and current do not take the lock.
     */
    fun update(transform: (BleConnectionSnapshot) -> BleConnectionSnapshot) =
        synchronized(lock) {
            mutableState.value = transform(mutableState.value)
        }

    /**
     * Fields not named here, such as bondState, keep their previous values. Both generations are
     * overwritten with the passed values, and a null failure clears lastFailure.
     */
    fun publishClosed(
        failure: BleFailure?,
        connectionGeneration: Long,
        serviceGeneration: Long
    ) = update { snapshot ->
        snapshot.copy(
            connectionState = BleConnectionState.CLOSED,
            negotiatedMtu = null,
            lastFailure = failure,
            connectionGeneration = connectionGeneration,
            serviceGeneration = serviceGeneration
        )
    }
}
