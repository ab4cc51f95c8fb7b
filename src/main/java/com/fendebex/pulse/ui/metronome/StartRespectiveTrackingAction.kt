/*
 * Function object that calls the activity's startRespectiveTrackingActivity when invoked.
 */
package com.fendebex.pulse.ui.metronome

internal class StartRespectiveTrackingAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.startRespectiveTrackingActivity()
}
