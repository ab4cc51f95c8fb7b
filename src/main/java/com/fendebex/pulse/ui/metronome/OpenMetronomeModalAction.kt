/*
 * Function object that opens the metronome modal through the activity's accessory bar handler.
 */
package com.fendebex.pulse.ui.metronome

internal class OpenMetronomeModalAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.openMetronomeModalFromAccessoryBar()
}
