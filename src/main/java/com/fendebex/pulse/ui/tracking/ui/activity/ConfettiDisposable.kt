/*
 * Cleans up a confetti view when a Compose disposable effect ends.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult
import nl.dionsegijn.konfetti.KonfettiView

private class ConfettiDisposable(
    private val confettiView: KonfettiView,
    private val startConfetti: Runnable,
) : DisposableEffectResult {
    override fun dispose() {
        // Cancels the start runnable if it is still queued, then detaches the view; a view with no
        // parent is left alone.
        confettiView.removeCallbacks(startConfetti)
        (confettiView.parent as? ViewGroup)?.removeView(confettiView)
    }
}
