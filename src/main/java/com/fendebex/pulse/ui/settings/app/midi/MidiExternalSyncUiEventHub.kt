/*
 * Holds an app-wide boolean flow that one screen emits into and another collects to show or hide
 * the External Sync locker; the last value stays replayed to late collectors until the cache is
 * cleared.
 */
package com.fendebex.pulse.ui.settings.app.midi

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * UI-to-UI signaling for External Sync locker visibility.
 */
object MidiExternalSyncUiEventHub {
    // Replays the latest value to new collectors.
    private val _showExtSyncUiLocker = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val showExtSyncUiLocker: SharedFlow<Boolean> = _showExtSyncUiLocker

    @JvmStatic
    fun emitShowExtSyncUiLocker(show: Boolean) {
        // tryEmit never suspends; with one replay slot, one extra slot and DROP_OLDEST, a slow
        // collector loses older values rather than blocking the emitter.
        _showExtSyncUiLocker.tryEmit(show)
    }

    @JvmStatic
    fun clearShowExtSyncUiLockerReplayCache() {
        // Afterwards new collectors receive nothing until the next emit; existing collectors are
        // not affected.
        _showExtSyncUiLocker.resetReplayCache()
    }
}
