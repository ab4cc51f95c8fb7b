/*
 * Function object that opens the activity's main navigation editor when invoked.
 */
package com.fendebex.pulse.ui.metronome

internal class LaunchMainNavigationEditorAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.launchMainNavigationEditor()
}
