/*
 * Animates a four-bar playing indicator by inflating a layout into this view and looping each
 * bar's height with its own ValueAnimator. startAnimation() cancels earlier animators and starts
 * one per bar with a random period. stopAnimation() sets a shared flag that each animator reads on
 * its next frame, then resets its bar and cancels itself.
 */
package com.fendebex.pulse.ui.library.songs

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.pulse.R
import java.util.Random

class PlayAnimationView(context: Context, attributeSet: AttributeSet) :
    LinearLayoutCompat(context, attributeSet) {

    /**
     * Resting height in pixels, set directly on the layout params; each cycle climbs from here to
     * 50.
     */
    private var defaultHeight = 12
    private var min = 500
    private var max = 1000
    /**
     * Checked only inside update callbacks, so stopping takes effect at each animator's next
     * frame.
     */
    private var isStopAnimation = false
    private val animators = mutableListOf<ValueAnimator>()

    private lateinit var mLayoutManagerInstructors: LinearLayoutManager

    init {
        initView()
    }

    private fun initView() {

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_playing_animation, this as ViewGroup, true)

        mLayoutManagerInstructors = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    }

    // Animates the bar's height from defaultHeight up to 50 until stopAnimation() is called
    private fun animateColorValue(view: View, duration: Int) {
        val anim = ValueAnimator.ofInt(defaultHeight, 50)
        anim.duration = duration.toLong()
        // One params object is changed and reassigned every frame so that each new height gets
        // laid out.
        val params = view.getLayoutParams()
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            if (isStopAnimation) {
                params.height = defaultHeight;
                view.layoutParams = params
                animation.removeAllListeners();
                animation.cancel();
            } else {
                params.height = value
                view.layoutParams = params
            }
        }
        anim.repeatMode = ValueAnimator.RESTART
        // With infinite repeats, only the stop flag or a restart ends each animator.
        anim.repeatCount = ValueAnimator.INFINITE
        animators.add(anim)
        anim.start()
    }

    fun stopAnimation() {
        isStopAnimation = true
    }

    fun startAnimation() {
        // Listeners are removed first so that old animators cannot write heights after the flag is
        // cleared below.
        animators.forEach { it.removeAllUpdateListeners(); it.cancel() }
        animators.clear()
        isStopAnimation = false
        val rand = Random()
        // nextInt(501) + 500 yields 500 to 1000 ms per cycle, which puts the bars out of step.
        animateColorValue(findViewById(R.id.view_1), rand.nextInt(max - min + 1) + min)
        animateColorValue(findViewById(R.id.view_2), rand.nextInt(max - min + 1) + min)
        animateColorValue(findViewById(R.id.view_3), rand.nextInt(max - min + 1) + min)
        animateColorValue(findViewById(R.id.view_4), rand.nextInt(max - min + 1) + min)
    }

}
