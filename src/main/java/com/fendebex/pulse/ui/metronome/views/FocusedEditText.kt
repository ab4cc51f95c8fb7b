/*
 * On the first text change after focus, if the user added characters to text already there, a
 * posted callback resets the field to just those characters, so new typing replaces the old value.
 * Focus changes and back-key releases are reported through KeyboardListener.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * Edit text that, on the first input after gaining focus, replaces the existing text
 * with the newly entered characters.
 */
class FocusedEditText @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    /**
     * Set while setText runs so that the resulting onTextChanged does not start another
     * replacement.
     */
    private var isReplacingFirstInput = false
    /**
     * Armed by gaining focus while attached and cleared by the first text change that follows.
     */
    private var isBmpJustFocus = false
    var listener: KeyboardListener? = null

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!isAttachedToWindow) {
            isBmpJustFocus = false
            return
        } else {
            if (focused) {
                listener?.onStateChanged(this, true)
            } else {
                listener?.onStateChanged(this, false)
            }
            isBmpJustFocus = focused
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (!isAttachedToWindow || isReplacingFirstInput || !isBmpJustFocus) return

        isBmpJustFocus = false
        val firstInput = text?.firstChangedInput(start, lengthAfter) ?: return
        // For example, focused text "120" plus a typed "9" gives "1209" with start 3 and
        // lengthAfter 1, so firstInput is "9". If the field was empty, the inserted text equals
        // the whole text and nothing is replaced.
        if (firstInput.isEmpty() || firstInput.length == text.length) return

        // Posting moves setText out of the current onTextChanged call.
        post {
            if (!isAttachedToWindow || text?.toString() == firstInput) return@post

            isReplacingFirstInput = true
            try {
                setText(firstInput)
                setSelection(firstInput.length)
            } finally {
                isReplacingFirstInput = false
            }
        }
    }

    private fun CharSequence.firstChangedInput(start: Int, count: Int): String? {
        // Deletions give a count of 0 and yield null, and the end is clamped to the text length.
        if (count <= 0 || start < 0 || start >= length) return null
        return subSequence(start, (start + count).coerceAtMost(length)).toString()
    }

    /**
     * A back-key release is reported as the keyboard hiding, and the event still goes on to the
     * default handling.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        event?.let {
            if (it.keyCode == KeyEvent.KEYCODE_BACK && it.action == KeyEvent.ACTION_UP) {
                listener?.onStateChanged(this, false)
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    fun interface KeyboardListener {
        fun onStateChanged(bpmEditText: FocusedEditText, showing: Boolean)
    }
}
