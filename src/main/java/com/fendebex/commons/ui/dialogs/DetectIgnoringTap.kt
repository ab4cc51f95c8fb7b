/*
 * Recognises taps with an empty handler, so taps here trigger no action.
 */
package com.fendebex.commons.ui.dialogs

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectIgnoringTap() {
    detectTapGestures(onTap = {})
}
