package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Simple loading indicator: a full-size box with a centered circular progress indicator.
 */
@Composable
internal fun LoadingBox() {
    // Fills the available space so the spinner stays centered in whatever container holds it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
