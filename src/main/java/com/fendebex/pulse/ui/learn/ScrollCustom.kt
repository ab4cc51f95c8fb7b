/*
 * Scroll container that lets a child keep horizontal-leaning drags. On each touch-down it stores a
 * copy of the event, and each later move is compared with that copy. If the move is past the touch
 * slop and no steeper than mAngle, interception is declined.
 */
package com.fendebex.pulse.ui.learn

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class ScrollCustom : NestedScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var mLastEvent: MotionEvent? = null
    /**
     * The angle is in radians, measured from the horizontal, and a public var. Example: dx=10,
     * dy=10 gives 45°, which is under 60°, so the child keeps a 14.1px move if that beats the
     * slop.
     */
    var mAngle = Math.toRadians(60.0)
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isForChild(ev)) false else super.onInterceptTouchEvent(ev)
    }

    // A move past the touch slop whose angle from the horizontal is within mAngle is left to the child.
    fun isForChild(e: MotionEvent): Boolean {
        val action = e.action
        if (action == MotionEvent.ACTION_DOWN) {
            // Copied with obtain because the framework reuses event objects; later moves need the
            // original down position.
            mLastEvent = MotionEvent.obtain(e)
        }
        if (mLastEvent != null && action == MotionEvent.ACTION_MOVE) {
            val x0 = mLastEvent!!.x
            val y0 = mLastEvent!!.y
            val x1 = e.x
            val y1 = e.y
            val absX: Double = abs(Math.round(x1 - x0)).toDouble()
            val absY: Double = abs(Math.round(y1 - y0)).toDouble()
            val distance = sqrt(absX.pow(2.0) + absY.pow(2.0))
            val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
            val angle = atan2(absY, absX)
            // atan2 of absolute deltas always falls between 0 and π/2, so the direction of the
            // drag doesn't matter.
            if (distance > touchSlop && angle <= mAngle) {
                return true
            }
        }
        return false
    }
}
