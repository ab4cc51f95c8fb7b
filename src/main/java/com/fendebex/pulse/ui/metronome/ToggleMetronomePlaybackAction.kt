/*
 * Function object that toggles metronome playback through the activity's accessory bar handler.
 */
package com.fendebex.pulse.ui.metronome

internal class ToggleMetronomePlaybackAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.toggleMetronomePlaybackFromAccessoryBar()
}
