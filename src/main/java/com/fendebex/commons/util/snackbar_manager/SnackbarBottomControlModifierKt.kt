package com.fendebex.commons.util.snackbar_manager

import android.graphics.Rect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import kotlin.math.roundToInt

/**
 * Publishes the node's bounds in the window to [SnackbarPositioning]. The bounds are
 * cleared again when the node leaves composition or its view or owner key changes.
 */
fun Modifier.snackbarBottomControl(): Modifier = composed {
    val view = LocalView.current
    // remember keeps one key for this composed instance's lifetime, so its updates and the clear
    // on dispose refer to the same entry.
    val owner = remember { Any() }
    DisposableEffect(view, owner) {
        onDispose {
            SnackbarPositioning.updateComposeControl(
                view,
                owner,
                null
            )
        }
    }
    // This runs after each layout pass that changes position, so the published bounds follow the
    // node. Float window bounds are rounded to whole pixels for Rect.
    onGloballyPositioned { coordinates ->
        val rect = coordinates.boundsInWindow()
        SnackbarPositioning.updateComposeControl(
            view,
            owner,
            Rect(rect.left.roundToInt(), rect.top.roundToInt(), rect.right.roundToInt(), rect.bottom.roundToInt())
        )
    }
}
