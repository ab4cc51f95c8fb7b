package com.fendebex.pulse.ui.tracking.util

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged

/**
 * Lets a multi-line field scroll its own text while it sits in a scrolling parent: while the
 * text can scroll, the parent does not take the touch.
 */
fun EditText.enableInternalVerticalScrolling() {
    setOnTouchListener { view, event ->
        if (view.canScrollVertically(1) || view.canScrollVertically(-1)) {
            val released = event.actionMasked == MotionEvent.ACTION_UP ||
                event.actionMasked == MotionEvent.ACTION_CANCEL
            view.parent?.requestDisallowInterceptTouchEvent(!released)
        }
        false
    }
}

/** Shows [hintView] only while the field is empty. */
fun EditText.removeHint(hintView: View) {
    hintView.isVisible = text.isNullOrEmpty()
    doAfterTextChanged { hintView.isVisible = it.isNullOrEmpty() }
}
