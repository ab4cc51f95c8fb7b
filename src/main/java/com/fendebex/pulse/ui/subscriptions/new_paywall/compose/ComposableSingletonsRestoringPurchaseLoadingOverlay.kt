/*
 * Previews BlockingLoadingOverlayContent with the restoring-purchase message, which is resolved
 * from the commons string resources through stringResource.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.commons.R

@Preview
@Composable
private fun RestoringPurchaseLoadingProgressLightPreview() = PreviewScaffold{
    // Adds a MaterialTheme layer inside PreviewScaffold around the overlay.
    MaterialTheme {
        BlockingLoadingOverlayContent(message = stringResource(id = R.string.RESTORING_PURCHASE_ONGOING))
    }
}
