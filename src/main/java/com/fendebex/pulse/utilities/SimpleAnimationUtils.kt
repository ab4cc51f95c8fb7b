/*
 * Static helpers that reveal or hide a view with a short animation, each doing nothing for a null
 * view. The fade-in uses a property animator on alpha. The two slides use view animations that
 * offset the drawing vertically, and the slide-out hides the view once it ends.
 */
package com.fendebex.pulse.utilities

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

class SimpleAnimationUtils {

    companion object {

        fun fadeIn(view: View?, duration: Long) {
            if (view == null) return

            view.visibility = View.VISIBLE
            val viewAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
            viewAlpha.duration = duration
            viewAlpha.start()
        }

        fun slideInUpwards(view: View?) {
            if (view == null) return

            view.visibility = View.VISIBLE
            val animate = TranslateAnimation(
                    0f,                 // fromXDelta
                    0f,   // toXDelta
                    750f, // fromYDelta
                    0f
            )// toYDelta
            animate.duration = 500
            animate.fillAfter = true
            // fillAfter keeps the final offset drawn after the 500 ms run; here that offset is
            // zero, so the view settles in place.
            view.startAnimation(animate)
        }

        fun slideOutDownwards(view: View?) {
            if (view == null) return

            val animate = TranslateAnimation(
                    0f,                 // fromXDelta
                    0f,   // toXDelta
                    0f, // fromYDelta
                    view.height.toFloat()
            )// toYDelta
            animate.duration = 500
            animate.fillAfter = true
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // Set to GONE only after the slide finishes, so the layout frees the view's
                    // space once it is off screen.
                    view.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {
                    // No need to implement.
                }

                override fun onAnimationStart(animation: Animation) {
                    // No need to implement.
                }
            })

            view.startAnimation(animate)

        }

    }
}
