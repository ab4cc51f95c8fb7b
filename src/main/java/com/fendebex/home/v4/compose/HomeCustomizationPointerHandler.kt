/*
 * A stateless pointer-input handler that loops forever reading pointer events and ignoring them;
 * the loop has no exit, so it ends only when the coroutine running it is cancelled.
 */
package com.fendebex.home.v4.compose

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object HomeCustomizationPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Keeps awaiting pointer events without handling them.
        awaitPointerEventScope {
            while (true) {
                awaitPointerEvent()
            }
        }
    }
}
