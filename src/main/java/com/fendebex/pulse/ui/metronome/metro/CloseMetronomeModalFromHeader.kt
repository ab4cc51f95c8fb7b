/*
 * Wraps MainActivity.closeMetronomeModalFromHeader as a () -> Unit value so it can be passed as a
 * callback.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.MainActivity

internal class CloseMetronomeModalFromHeader(private val receiver: MainActivity) : () -> Unit {
    override fun invoke() {
        receiver.closeMetronomeModalFromHeader()
    }
}
