package com.fendebex.pulse.ui.instruments.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * Row layout of item_instrument_edit_list: the first child (the delete area) lies behind the last
 * child (the row), which can be dragged to the left to reveal it. Released past half of the
 * delete area it stays open, otherwise it closes. [setLockDrag] turns dragging off.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var lockDrag = false

    private val mainView: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null
    private val secondaryView: View? get() = if (childCount > 1) getChildAt(0) else null

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            !lockDrag && child === mainView

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val revealWidth = secondaryView?.width ?: 0
            return left.coerceIn(-revealWidth, 0)
        }

        override fun getViewHorizontalDragRange(child: View): Int = secondaryView?.width ?: 0

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val revealWidth = secondaryView?.width ?: 0
            val open = -releasedChild.left > revealWidth / 2
            dragHelper.settleCapturedViewAt(if (open) -revealWidth else 0, releasedChild.top)
            ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
        }
    })

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        if (lockDrag) false else dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (lockDrag) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
}
