/*
 * A floating action button that handles its own touches so it can be dragged. On down it stores
 * the finger's raw position and the offset from the view's position to the finger. On move it
 * places the view at the finger plus that offset, kept inside the parent. For example, with view.x
 * 100 and a down at rawX 300, dX is -200, and a move to rawX 350 puts x at 150. On up, a total
 * movement under 10 px on both axes counts as a click. Any other action goes to the button's
 * normal touch handling.
 */
package com.fendebex.pulse.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.math.abs

/**
 * A floating action button the user can drag inside its parent; a touch that barely moves is a
 * click.
 */
class MovableFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FloatingActionButton(context, attrs), View.OnTouchListener {

    private var downRawX = 0f
    private var downRawY = 0f
    private var dX = 0f
    private var dY = 0f

    init {
        // Registering itself as the touch listener makes onTouch run before the view's own
        // onTouchEvent.
        setOnTouchListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                dX = view.x - downRawX
                dY = view.y - downRawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val parent = view.parent as? View ?: return true
                // coerceAtLeast(0f) keeps the upper bound from going below zero when the view is
                // larger than its parent, because coerceIn throws when its maximum is less than
                // its minimum.
                view.x = (event.rawX + dX).coerceIn(0f, (parent.width - view.width).toFloat().coerceAtLeast(0f))
                view.y = (event.rawY + dY).coerceIn(0f, (parent.height - view.height).toFloat().coerceAtLeast(0f))
                return true
            }
            MotionEvent.ACTION_UP -> {
                // The distance is measured from the down point, not from the last move, so a drag
                // that returns near its start still counts as a click.
                if (abs(event.rawX - downRawX) < CLICK_DRAG_TOLERANCE && abs(event.rawY - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return performClick()
                }
                return true
            }
        }
        // Actions not matched above, such as ACTION_CANCEL, fall through to FloatingActionButton's
        // default handling.
        return super.onTouchEvent(event)
    }

    private companion object {
        const val CLICK_DRAG_TOLERANCE = 10f
    }
}
