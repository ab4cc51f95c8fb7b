/*
 * EditText for the BPM value that reports focus changes and keyboard dismissal to a listener, and
 * on the first edit after gaining focus replaces the old text instead of editing it.
 */
package com.fendebex.pulse.ui.metronome.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Custom EditText for the Metronome screen BPM
 */
public class BPMEditText extends AppCompatEditText {
	KeyboardListener listener;
	private boolean isBmpJustFocus = false;

	public BPMEditText(Context context) {
		super(context);
	}

	public BPMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BPMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if (listener != null) {
			listener.onStateChanged(this, focused);
		}

		// Marks the next text change as the first one after focus.
		isBmpJustFocus = focused;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if (isBmpJustFocus) {
			// Cleared before setText, so the changes that setText itself triggers pass through
			// untouched.
			isBmpJustFocus = false;
			// An insertion keeps only its first new character: with "120" shown, typing 9 leaves
			// "9"; a deletion empties the field.
			if (lengthBefore == 0) {
				CharSequence txt = text.subSequence(start, start + 1);
				setText("");
				append(txt);
			} else {
				setText("");
			}
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// A back key release while the keyboard is up is reported as losing focus, though focus
		// itself is not cleared here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_UP &&
				listener != null) {
			listener.onStateChanged(this, false);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnKeyboardListener(KeyboardListener listener) {
		this.listener = listener;
	}

	public interface KeyboardListener {
		void onStateChanged(BPMEditText view, boolean hasFocus);
	}
}
