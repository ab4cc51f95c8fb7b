/*
 * Models four status response outcomes; only Value carries a PulseStatusLightState, while the
 * other three carry no data.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

internal sealed interface StatusResponseEvent {
    data class Value(
        val state: PulseStatusLightState,
    ) : StatusResponseEvent

    data object Malformed : StatusResponseEvent

    data object Stale : StatusResponseEvent

    data object Closed : StatusResponseEvent
}
