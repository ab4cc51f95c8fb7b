/*
 * Two player callbacks write false to a shared poster-visibility state, and either can fire first.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

// Hides the poster as soon as the video actually shows content.
class SingleMediaListener internal constructor(
  private val posterVisible: MutableState<Boolean>,
  private val exoPlayer: ExoPlayer,
) : Player.Listener {
  override fun onRenderedFirstFrame() {
    posterVisible.value = false
  }

  override fun onPlaybackStateChanged(playbackState: Int) {
    // A paused player that is ready keeps the poster, because playWhenReady must also be true.
    if (playbackState == Player.STATE_READY && exoPlayer.playWhenReady) {
      posterVisible.value = false
    }
  }
}
