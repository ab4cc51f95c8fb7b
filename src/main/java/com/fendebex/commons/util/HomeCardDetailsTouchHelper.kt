package com.fendebex.commons.util

import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

/**
 * Helper to handle touch gestures in home cards details fragment and dialogs.
 */
object HomeCardDetailsTouchHelper {

    /**
     * Keeps horizontal swipe gestures from being intercepted by the parent view.
     */
    fun attachTo(recyclerView: RecyclerView) {
        // Start and flag state are shared across events of one gesture and reset on every
        // ACTION_DOWN.
        val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
        var startX = 0f
        var startY = 0f
        var isIntercepting = false
        recyclerView.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                    isIntercepting = true
                    // Claim the gesture at once so the parent cannot take it before the direction
                    // is known.
                    view.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - startX
                    val dy = event.y - startY
                    // Vertical wins only when it dominates and passes the slop; the parent is then
                    // released so it can scroll.
                    if (abs(dy) > abs(dx) && abs(dy) > touchSlop) {
                        // On vertical scrolling (if scrolling height is greater than touch slop).
                        view.parent.requestDisallowInterceptTouchEvent(false)
                        isIntercepting = false
                    } else if (!isIntercepting && abs(dx) > abs(dy) && abs(dx) > touchSlop) {
                        // On horizontal scrolling (if scrolling width is greater than touch slop).
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        isIntercepting = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    view.performClick()
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    isIntercepting = false
                }
                // Cancel resets like release but triggers no click.
                MotionEvent.ACTION_CANCEL -> {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    isIntercepting = false
                }
            }
            // Returning false leaves the RecyclerView to handle every event itself; only parent
            // interception changes.
            false
        }
    }
}
