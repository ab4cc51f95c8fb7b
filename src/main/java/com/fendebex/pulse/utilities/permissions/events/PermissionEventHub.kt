package com.fendebex.pulse.utilities.permissions.events

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Centralized event hub for permission workflow notifications.
 *
 * Background-location permission requests are kept in a replay cache of
 * one event, so an observer that starts later still receives the newest
 * request; [clearRequestBackgroundLocationPermissionReplayCache] drops it.
 *
 * Background timer round events are not replayed and are only delivered
 * to observers whose lifecycle is at least STARTED.
 */
object PermissionEventHub {

    /**
     * Payload for a background-location permission request.
     *
     * @property handled flag passed in by the emitter.
     */
    data class RequestBackgroundLocationPermissionPayload(
        val handled: Boolean
    )

    /**
     * With DROP_OLDEST, tryEmit never fails: a newer request replaces the cached one rather than
     * being rejected.
     */
    private val _requestBackgroundLocationPermissionEvents =
        MutableSharedFlow<RequestBackgroundLocationPermissionPayload>(
            replay = 1,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val requestBackgroundLocationPermissionEvents: SharedFlow<RequestBackgroundLocationPermissionPayload> =
        _requestBackgroundLocationPermissionEvents

    /**
     * With no replay, rounds emitted while no observer is collecting are lost; a slow collector
     * keeps at most 64 pending, oldest dropped first.
     */
    private val _backgroundTimerElapsedEvents =
        MutableSharedFlow<BackgroundTimerElapsedPayload>(
            replay = 0,
            extraBufferCapacity = 64,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val backgroundTimerElapsedEvents: SharedFlow<BackgroundTimerElapsedPayload> =
        _backgroundTimerElapsedEvents

    @JvmStatic
    fun emitRequestBackgroundLocationPermission(handled: Boolean) {
        _requestBackgroundLocationPermissionEvents.tryEmit(
            RequestBackgroundLocationPermissionPayload(handled)
        )
    }

    @JvmStatic
    fun observeRequestBackgroundLocationPermission(
        owner: LifecycleOwner,
        onEvent: (RequestBackgroundLocationPermissionPayload) -> Unit
    ): Job {
        return owner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, and each restart replays the
            // cached request, so onEvent can see the same payload again until the cache is
            // cleared.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                requestBackgroundLocationPermissionEvents.collect { payload ->
                    onEvent(payload)
                }
            }
        }
    }

    @JvmStatic
    fun clearRequestBackgroundLocationPermissionReplayCache() {
        // Later or restarted observers then receive only requests emitted after this call.
        _requestBackgroundLocationPermissionEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitBackgroundTimerElapsed(round: Int) {
        _backgroundTimerElapsedEvents.tryEmit(BackgroundTimerElapsedPayload(round))
    }

    @JvmStatic
    fun observeBackgroundTimerElapsed(
        owner: LifecycleOwner,
        onEvent: (BackgroundTimerElapsedPayload) -> Unit
    ): Job {
        // Cancelling the returned Job ends observation; destroying the owner also ends it.
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                backgroundTimerElapsedEvents.collect { payload ->
                    onEvent(payload)
                }
            }
        }
    }

    data class BackgroundTimerElapsedPayload(val round: Int)
}
