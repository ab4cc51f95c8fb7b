package com.fendebex.pulse

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertTrue

/** A finger's tap for the tests: down and up at a view's centre, dispatched through the root of the window that shows it (an activity's or a popup's). */
object Finger {

    /** Taps [view] once it is shown, 48dp tall and wholly on the screen; the caller idles the main looper after it. */
    fun tap(view: View) {
        val metrics = view.resources.displayMetrics
        val on = IntArray(2).also { view.getLocationOnScreen(it) }
        assertTrue("${view.width}x${view.height} px at ${on.toList()} on a ${metrics.widthPixels}x${metrics.heightPixels} px screen, shown=${view.isShown}",
            view.isShown && view.width > 0 && view.height >= 48 * metrics.density &&
                Rect(0, 0, metrics.widthPixels, metrics.heightPixels).contains(Rect(on[0], on[1], on[0] + view.width, on[1] + view.height)))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.rootView.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    }
}
