/*
 * Renders an Android Studio preview of BlockingLoadingOverlayContent with a fixed message, wrapped
 * in PreviewScaffold.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun BlockingLoadingDialogPreview() = PreviewScaffold{
    BlockingLoadingOverlayContent(message = "Testing...")
}
