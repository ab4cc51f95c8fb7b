/*
 * Fires a callback once a touch has stayed down on the view for holdMillis, by posting a delayed
 * runnable on touch down and removing it on up or cancel.
 */
package com.fendebex.commons.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * A long press that must last [holdMillis] (longer than the system's): for hidden debug gestures.
 */
class TimeLongClickHelper(private val view: View, private val holdMillis: Long = 3000L) {

    @SuppressLint("ClickableViewAccessibility")
    fun setOnLongClickListener(listener: () -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        val fire = Runnable { listener() }
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> handler.postDelayed(fire, holdMillis)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handler.removeCallbacks(fire)
            }
            // Consumes the down event only when the view would not itself, so a plain view still
            // receives the later up or cancel events that remove the pending callback.
            event.actionMasked == MotionEvent.ACTION_DOWN && !view.isClickable && !view.isLongClickable
        }
    }
}
