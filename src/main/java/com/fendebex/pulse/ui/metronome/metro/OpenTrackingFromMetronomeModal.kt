package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.MainActivity
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound Function0 that calls openTrackingFromMetronomeModal on the MainActivity passed as
 * receiver. It holds a reference to that activity.
 */
internal class OpenTrackingFromMetronomeModal(receiver: MainActivity) :
    FunctionReferenceImpl(0, receiver, MainActivity::class.java, "openTrackingFromMetronomeModal", "openTrackingFromMetronomeModal()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as MainActivity).openTrackingFromMetronomeModal()
    }
}
