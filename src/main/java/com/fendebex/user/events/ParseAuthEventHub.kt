package com.fendebex.user.events

import kotlin.jvm.JvmStatic
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * App-scoped signal for a saved anonymous login. Replay-1 so collectors subscribed later still
 * receive the last event.
 */
object ParseAuthEventHub {
    private val _anonymousLoginSaved =
        MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val anonymousLoginSaved: SharedFlow<Unit> = _anonymousLoginSaved

    @JvmStatic
    fun emitAnonymousLoginSaved() {
        _anonymousLoginSaved.tryEmit(Unit)
    }

    /**
     * Clears the one-element replay cache so no new collector receives a stale
     * [anonymousLoginSaved].
     */
    @JvmStatic
    fun clearAnonymousLoginSavedReplayCache() {
        // Only later collectors are affected; active collectors have already received the event.
        _anonymousLoginSaved.resetReplayCache()
    }
}
