/*
 * Slides the metronome modal down by the container's height over 200 ms, then hands off to
 * CloseMetronomeModalEndAction to remove it.
 */
package com.fendebex.pulse.ui.metronome

import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.fragment.app.Fragment

internal class ModalPreDrawRunnable(
    private val view: View,
    private val activity: MainActivity,
    private val modalFragment: Fragment,
    private val modalView: View
) : Runnable {
    override fun run() {
        // Does nothing if the activity is going away or the fragment is no longer attached.
        if (!activity.isFinishing &&
            !activity.isDestroyed &&
            modalFragment.isAdded
        ) {
            // A container height of 0, as before layout, falls back to the full screen height.
            val targetY = activity.binding.metronomeModalContainer.height
                .takeIf { it > 0 }
                ?: activity.resources.displayMetrics.heightPixels

            modalView.animate()
                .translationY(targetY.toFloat())
                .withLayer()
                .setDuration(200L)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction(CloseMetronomeModalEndAction(activity, modalFragment))
                .start()
        }
    }
}
