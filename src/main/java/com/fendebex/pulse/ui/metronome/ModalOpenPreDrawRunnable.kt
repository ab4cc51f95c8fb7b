/*
 * Animates the modal view's vertical offset back to zero over 200 ms, slowing as it ends, each
 * time the runnable runs.
 */
package com.fendebex.pulse.ui.metronome

import android.view.View
import android.view.animation.DecelerateInterpolator

class ModalOpenPreDrawRunnable(
    private val thisDoOnPreDraw: View,
    private val modalView: View
) : Runnable {
    override fun run() {
        // Only a modal first shifted away from translationY 0 moves; one already at 0 stays still.
        modalView.animate()
            .translationY(0f)
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }
}
