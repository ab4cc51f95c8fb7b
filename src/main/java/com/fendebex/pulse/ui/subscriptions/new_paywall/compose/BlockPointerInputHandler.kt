package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Consumes every pointer event in the initial pass so nothing underneath receives it.
internal val BlockPointerInputHandler = PointerInputEventHandler {
  awaitPointerEventScope {
    // Loops until the coroutine is cancelled; the Initial pass reaches this node before its
    // children.
    while (true) {
      awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
    }
  }
}
