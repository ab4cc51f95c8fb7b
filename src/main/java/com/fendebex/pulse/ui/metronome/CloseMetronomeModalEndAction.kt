/*
 * Runs after the modal's close animation and removes the modal fragment, unless the activity is
 * already finishing or destroyed.
 */
package com.fendebex.pulse.ui.metronome

import androidx.fragment.app.Fragment

internal class CloseMetronomeModalEndAction(
    private val activity: MainActivity,
    private val modalFragment: Fragment
) : Runnable {
    override fun run() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.removeMetronomeModal(modalFragment)
        }
    }
}
