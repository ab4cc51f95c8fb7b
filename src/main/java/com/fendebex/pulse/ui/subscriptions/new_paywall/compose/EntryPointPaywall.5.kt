package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem

// Part 5 of 10 of the EntryPointPaywall.kt file. This part holds the landscape feature page layout
// and the padding and spacing values it uses.
// Members used here, declared in other parts:
//   private fun LandscapeFeatureCopy(item: PaywallEntryPointMediaItem, l: Color)
//   private fun SingleMedia(item: PaywallEntryPointMediaItem, z: Boolean, z1: Boolean, player: ExoPlayer, modifier: Modifier)

private val LandscapeFeaturePaneStartPadding = 16.dp
private val LandscapeFeaturePaneEndPadding = 16.dp
private val LandscapeFeatureSectionSpacing = 16.dp

/**
 * Lays out one feature in landscape: the media at a fixed square size on the start side, and the
 * copy in a pane that takes the remaining width.
 */
@Composable
private fun LandscapeFeaturePage(
    item: PaywallEntryPointMediaItem,
    mediaSize: Dp,
    adaptiveColor: Color,
    isPlaying: Boolean,
    canPlay: Boolean,
    player: ExoPlayer?,
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The media has no weight, so it keeps mediaSize on both axes, and only the pane below
        // grows or shrinks with the screen width.
        SingleMedia(
            item,
            isPlaying,
            canPlay,
            player,
            Modifier.size(mediaSize),
        )

        // Only the End inset is applied because the start edge touches the media, not the screen
        // edge. The 16dp padding is added inside the inset, so the end gap is inset plus 16dp.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.End))
                .padding(
                    start = LandscapeFeaturePaneStartPadding,
                    end = LandscapeFeaturePaneEndPadding,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The Column fills the pane's width, so the Box's Center alignment only centers the
            // copy vertically.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                LandscapeFeatureCopy(
                    item,
                    adaptiveColor,
                )
                Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))

                Spacer(modifier = Modifier.height(8.dp))

                Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))

                Spacer(modifier = Modifier.height(40.dp))

            }
        }
    }
}
