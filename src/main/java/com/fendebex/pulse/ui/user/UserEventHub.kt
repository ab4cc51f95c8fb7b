package com.fendebex.pulse.ui.user

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Cross-screen user auth events.
 *
 * userAuthEvents uses **replay=1 + DROP_OLDEST** so a screen that collects after an emit
 * (new instance, view recreated, or late subscription) still receives the last auth payload.
 * If two emits happen before any collector runs, only the **last** payload is kept (DROP_OLDEST).
 */
object UserEventHub {

    const val STATE_LOGIN = "login"
    const val STATE_SIGNUP = "sign_up"
    const val STATE_DETAILS_CHANGED = "details_changed"

    data class UserAuthPayload(val state: String, val showToast: Boolean)

    private val _userAuthEvents = MutableSharedFlow<UserAuthPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** Hot stream of login / signup results. */
    val userAuthEvents: SharedFlow<UserAuthPayload> = _userAuthEvents

    /**
     * User detail change signals with replay=0 (no sticky last update). [BufferOverflow.DROP_OLDEST]
     * with a small buffer keeps emits from failing when collectors are slow.
     */
    private val _userDetailsChangedEvents = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val userDetailsChangedEvents: SharedFlow<Unit> = _userDetailsChangedEvents

    @JvmStatic
    fun emitUserDetailsChanged() {
        // With DROP_OLDEST and a buffer of 8, tryEmit never fails; with no collector the signal is
        // lost, since replay is 0.
        _userDetailsChangedEvents.tryEmit(Unit)
    }

    /**
     * Drops the cached [UserAuthPayload] so a stale replay cannot apply. Uses
     * [MutableSharedFlow.resetReplayCache].
     */
    @JvmStatic
    fun clearUserAuthReplayCache() {
        // A collector that starts after this gets nothing until the next emitUserAuth.
        _userAuthEvents.resetReplayCache()
    }

    /** Only login and sign-up states are emitted; other states are ignored. */
    @JvmStatic
    fun emitUserAuth(state: String, showToast: Boolean) {
        // STATE_DETAILS_CHANGED and any other string return here without emitting; detail changes
        // go through emitUserDetailsChanged instead.
        if (state != STATE_LOGIN && state != STATE_SIGNUP) return
        _userAuthEvents.tryEmit(UserAuthPayload(state, showToast))
    }

    /**
     * Subscribe to all auth events from the given owner lifecycle.
     * Delivers to [onEvent] while at least [Lifecycle.State.STARTED].
     * Replays the last [UserAuthPayload] (if any) each time collection starts.
     */
    @JvmStatic
    fun observeUserAuth(owner: LifecycleOwner, onEvent: (UserAuthPayload) -> Unit): Job {
        // The Job ends when the owner is destroyed; cancelling it stops delivery earlier.
        return owner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the replayed payload is
            // delivered again each time and onEvent must tolerate repeats.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                userAuthEvents.collect { onEvent(it) }
            }
        }
    }
}
