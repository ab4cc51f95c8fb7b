package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.MainActivity
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound Function0 that calls closeMetronomeModalFromHeader on the MainActivity passed as receiver.
 * It holds a reference to that activity.
 */
internal class CloseMetronomeModalFromHeader(receiver: MainActivity) :
    FunctionReferenceImpl(0, receiver, MainActivity::class.java, "closeMetronomeModalFromHeader", "closeMetronomeModalFromHeader()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as MainActivity).closeMetronomeModalFromHeader()
    }
}
