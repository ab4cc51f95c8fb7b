/*
 * Holds three app-wide shared flows that carry the Link peer count, the connection state and BPM
 * values from emitters, including Java callers through the static methods, to collectors who only
 * get the read-only views. Emitting never suspends. When a buffer is full, the oldest value is
 * dropped. Only the connection state is replayed to a new subscriber.
 */
package com.fendebex.pulse.ui.settings.app.abletonlink

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlin.jvm.JvmStatic

object AbletonLinkEventHub {

    /**
     * There is no replay, so a collector that subscribes late sees nothing until the next count
     * arrives. Up to 32 values can wait for a slow collector.
     */
    private val _numPeersEvents = MutableSharedFlow<Int>(
        replay = 0, extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val numPeersEvents: SharedFlow<Int> = _numPeersEvents

    // Replays the last connection state to new subscribers
    private val _connectedEvents = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val connectedEvents: SharedFlow<Boolean> = _connectedEvents

    /**
     * BPM callbacks get the deepest buffer, 64 values, before the oldest pending tempo is
     * discarded.
     */
    private val _bpmCallbackEvents = MutableSharedFlow<Float>(
        replay = 0, extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val bpmCallbackEvents: SharedFlow<Float> = _bpmCallbackEvents

    @JvmStatic
    fun emitNumPeersConnected(count: Int) {
        // Because overflow drops the oldest value, tryEmit always succeeds here, so its result is
        // not checked.
        _numPeersEvents.tryEmit(count)
    }

    @JvmStatic
    fun emitConnected(connected: Boolean) {
        _connectedEvents.tryEmit(connected)
    }

    @JvmStatic
    fun emitBpmCallback(bpm: Float) {
        _bpmCallbackEvents.tryEmit(bpm)
    }

    @JvmStatic
    fun clearConnectedReplayCacheOnLogout() {
        // Afterwards, new subscribers get no connection state until emitConnected runs again.
        // Current collectors keep running.
        _connectedEvents.resetReplayCache()
    }
}
