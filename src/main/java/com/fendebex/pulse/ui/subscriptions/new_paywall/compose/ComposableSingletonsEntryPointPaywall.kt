/*
 * Declares three Android Studio previews of EntryPointPaywall, each wrapped in PreviewScaffold and
 * given a hard-coded media list, no-op close and continue callbacks, and a newly constructed
 * PaywallViewModel. They differ in the media they pass: a single image, a mix of images and a
 * video, and three images that carry titles and descriptions. Being private and annotated with
 * Preview, they are reached only through the preview tooling.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

@Preview(showBackground = true)
@Composable
private fun EntryPointPaywallPlaceholderPreview() = PreviewScaffold {
    // Uses a hard-coded background colour instead of a theme lookup, so this backdrop does not
    // follow the theme resolved at preview time.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF2F2F2))) {
        EntryPointPaywall(
            mediaItems = listOf(PaywallEntryPointMediaItem.Image(R.drawable.img_pre_paywall_setlist)),
            onCloseClick = {},
            onContinueClick = {},
            viewModel = PaywallViewModel()
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun EntryPointPaywallMultipleVideosPreview() = PreviewScaffold {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(getThemeColor(R.attr.neutral200))
    ) {
        // The video item sits between two images, so this preview covers a list with more than one
        // media type.
        EntryPointPaywall(
            mediaItems = listOf(
                PaywallEntryPointMediaItem.Image(R.drawable.img_pre_paywall_setlist),
                PaywallEntryPointMediaItem.Video("vid_1"),
                PaywallEntryPointMediaItem.Image(R.drawable.img_pre_paywall_setlist)
            ),
            onCloseClick = {},
            onContinueClick = {},
            viewModel = PaywallViewModel()
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun EntryPointPaywallFirstScreenPreview() = PreviewScaffold {
    // The drawables use the fully qualified app R because the R imported in this file refers to
    // the commons module.
    EntryPointPaywall(
        mediaItems = listOf(
            PaywallEntryPointMediaItem.Image(
                imageRes = com.fendebex.pulse.R.drawable.img_first_frame_setlist,
                title = "Unlimited song and setlist library",
                description = "Add every song and setlist you need to your library."
            ),
            PaywallEntryPointMediaItem.Image(
                imageRes = com.fendebex.pulse.R.drawable.img_first_frame_tempo,
                title = "Incremental tempo change",
                description = "Practice at a changing tempo and improve your skills."
            ),
            PaywallEntryPointMediaItem.Image(
                imageRes = com.fendebex.pulse.R.drawable.img_first_frame_muted,
                title = "Muted beats trainer",
                description = "Build timing confidence by automatically muting selected beats."
            )
        ),
        onCloseClick = {},
        onContinueClick = {},
        viewModel = PaywallViewModel()
    )
}
