/*
 * Listens for taps in this pointer scope and calls onDismissRequest for each detected tap.
 */
package com.fendebex.commons.ui.dialogs

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectDismissTap(onDismissRequest: () -> Unit) {
    detectTapGestures(onTap = { onDismissRequest() })
}
