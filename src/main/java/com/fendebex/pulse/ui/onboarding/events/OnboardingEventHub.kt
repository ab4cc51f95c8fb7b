/*
 * A single process-wide hot stream of round numbers: any caller uses the static emitter, and
 * current collectors of the read-only flow receive each round.
 */
package com.fendebex.pulse.ui.onboarding.events

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object OnboardingEventHub {
    /**
     * No replay and a 16-slot buffer; a slow collector loses the oldest rounds first.
     */
    private val _powerOnSbpNotFoundHotFixRounds = MutableSharedFlow<Int>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val powerOnSbpNotFoundHotFixRounds: SharedFlow<Int> = _powerOnSbpNotFoundHotFixRounds

    @JvmStatic
    fun emitPowerOnSbpNotFoundHotFixRound(round: Int) {
        // Never suspends or fails; with no collector the round is simply lost.
        _powerOnSbpNotFoundHotFixRounds.tryEmit(round)
    }
}
