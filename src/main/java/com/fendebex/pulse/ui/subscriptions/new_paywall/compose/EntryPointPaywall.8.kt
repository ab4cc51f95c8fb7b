package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.view.LayoutInflater
import androidx.annotation.OptIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem

/**
 * Draws one paywall media item: an image, a video with a poster frame over it, or a grey "No
 * media" box when the item is null.
 */
@OptIn(UnstableApi::class)
@Composable
private fun SingleMedia(
    item: PaywallEntryPointMediaItem?,
    isActive: Boolean = true,
    isFullyFocused: Boolean,
    exoPlayer: ExoPlayer? = null,
    modifier: Modifier = Modifier
) {
    when (item) {
        is PaywallEntryPointMediaItem.Image -> {
            Image(
                painter = painterResource(id = item.resId),
                contentDescription = null,
                modifier = modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        is PaywallEntryPointMediaItem.Video -> {
            // The poster stays over the player until playback is ready.
            // Keyed only on the asset so the poster state resets when the item changes.
            var posterVisible by remember(item.assetPath) { mutableStateOf(true) }
            Box(modifier = modifier.fillMaxSize()) {
                // Without a player, posterVisible is never cleared, so only the poster shows.
                if (exoPlayer != null) {
                    // Keyed on player and asset so a swapped player or item gets a fresh listener,
                    // and the old one is removed rather than left updating this poster.
                    DisposableEffect(exoPlayer, item.assetPath) {
                        val listener = object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                if (playbackState == Player.STATE_READY) {
                                    posterVisible = false
                                }
                            }
                        }
                        exoPlayer.addListener(listener)
                        onDispose { exoPlayer.removeListener(listener) }
                    }
                    // The listener only fires on state changes, so a player that is already ready
                    // when the page gains focus must be checked here directly. Losing focus or
                    // activity always brings the poster back.
                    LaunchedEffect(isActive, isFullyFocused, exoPlayer, item.assetPath) {
                        if (isActive && isFullyFocused) {
                            posterVisible = exoPlayer.playbackState != Player.STATE_READY && !exoPlayer.isPlaying
                        } else {
                            posterVisible = true
                        }
                    }
                    // The transparent background and shutter keep the player from painting an
                    // opaque layer before the first frame.
                    AndroidView(
                        factory = { ctx ->
                            LayoutInflater.from(ctx).inflate(com.fendebex.home.R.layout.player_view_texture, null, false) as PlayerView
                        },
                        update = { playerView ->
                            playerView.player = exoPlayer
                            playerView.useController = false
                            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            playerView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            playerView.setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                            playerView.useArtwork = false
                        },
                        modifier = Modifier.matchParentSize()
                    )
                }
                // Declared after the player inside the Box, so it is drawn on top of the video.
                if (posterVisible) {
                    Image(
                        painter = painterResource(id = item.placeholderResId ?: R.drawable.img_first_frame_app_icon),
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
        null -> {
            Box(
                modifier = modifier.fillMaxSize().background(Color.LightGray),
                contentAlignment = Alignment.Center
            ) {
                Text("No media", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
