/*
 * Removes the listener from its player when the effect is disposed, without releasing the player
 * itself.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class SingleMediaDisposable(
  private val exoPlayer: ExoPlayer,
  private val listener: SingleMediaListener,
) : DisposableEffectResult {
  override fun dispose() {
    exoPlayer.removeListener(listener)
  }
}
