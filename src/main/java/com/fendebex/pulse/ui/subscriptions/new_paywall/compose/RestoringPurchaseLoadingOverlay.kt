/*
 * Shows a full-screen, non-cancelable dialog that hosts the Compose restoring-purchases overlay,
 * and returns a function that closes it.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.app.Dialog
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

// Shows a non-cancelable full-screen overlay; the returned function dismisses it on the UI thread.
fun AppCompatActivity.showRestoringPurchasesLoadingOverlay(): () -> Unit {
    val dialog =
        Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).apply {
            // Together with the next line, this ignores back presses and outside taps, so only the
            // returned function closes the overlay.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    val composeView = ComposeView(this).apply {
        // Compose looks up these owners through the view tree, and the dialog's window sits
        // outside the activity's views, so they are set here.
        setViewTreeLifecycleOwner(this@showRestoringPurchasesLoadingOverlay)
        setViewTreeSavedStateRegistryOwner(this@showRestoringPurchasesLoadingOverlay)
        // The composition is released when dismissing detaches the view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        setContent {
            RestoringPurchaseLoadingOverlay()
        }
    }
    dialog.setContentView(composeView)
    dialog.window?.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
    )
    dialog.show()
    return {
        runOnUiThread {
            // With this check, calling the returned function again does nothing.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}
