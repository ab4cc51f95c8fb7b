/*
 * Process-wide request signal for the streak object, raised by any caller and observed through
 * getStreakObjectRequested.
 */
package com.fendebex.home.events

import kotlin.jvm.JvmStatic
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object DiscoverStreakEventHub {
    /**
     * Replay keeps the latest request for late subscribers until the cache is cleared, and
     * DROP_OLDEST means tryEmit never fails.
     */
    private val _getStreakObjectRequested = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val getStreakObjectRequested: SharedFlow<Unit> = _getStreakObjectRequested

    @JvmStatic
    fun emitGetStreakObject() {
        _getStreakObjectRequested.tryEmit(Unit)
    }

    @JvmStatic
    fun clearGetStreakObjectReplayCache() {
        _getStreakObjectRequested.resetReplayCache()
    }
}
