/*
 * Provides the paywall's loading indicator in two forms. Both show the same overlay body: a dimmed
 * screen with a white card holding a spinner and a message. BlockingLoadingDialog puts that body
 * in a window the user can't dismiss, and the window stays until the caller stops composing it.
 * RestoringPurchaseLoadingOverlay composes the body in place with the restore text.
 * PreviewScaffold wraps content in MaterialTheme and Surface for previews.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fendebex.commons.R

/** Dimmed full-screen overlay with a spinner and [message]; it swallows no input by itself. */
@Composable
fun BlockingLoadingOverlayContent(message: String) {
    // Black at alpha 0.5 over the full available size dims whatever lies beneath, and the card is
    // centred in it.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center
    ) {
        // The card's white background and padding are fixed values, not taken from MaterialTheme,
        // so the card looks the same in any theme.
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
            Spacer(modifier = Modifier.height(16.dp))
            // Black is set explicitly because the card stays white whatever the theme's text
            // colour is.
            Text(text = message, color = Color.Black, textAlign = TextAlign.Center)
        }
    }
}

/** Dialog that neither back nor an outside tap dismisses; the caller removes it from composition. */
@Composable
fun BlockingLoadingDialog(text: String) {
    // With both dismiss flags off and an empty onDismissRequest, the dialog closes only when the
    // caller stops composing it. usePlatformDefaultWidth = false lets the overlay fill the window,
    // so the dimming covers the whole screen.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        BlockingLoadingOverlayContent(message = text)
    }
}

@Composable
fun RestoringPurchaseLoadingOverlay() {
    // This overlay is composed in place without a dialog window, and its text comes from commons'
    // string resources.
    BlockingLoadingOverlayContent(message = stringResource(id = R.string.RESTORING_PURCHASE_ONGOING))
}

@Composable
internal fun PreviewScaffold(content: @Composable () -> Unit) {
    MaterialTheme { Surface { content() } }
}
