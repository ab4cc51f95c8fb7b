/*
 * Contract for passing key presses and releases along with their key codes and optional events.
 */
package com.fendebex.pulse.ui.metronome

import android.view.KeyEvent

interface MetronomeKeyboardListener {
    fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean
    fun onKeyUp(keyCode: Int, keyEvent: KeyEvent?): Boolean
}
