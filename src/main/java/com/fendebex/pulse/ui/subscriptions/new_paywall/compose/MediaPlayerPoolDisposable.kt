/*
 * Releases the ExoPlayer stored as each value in the map when the owning effect is disposed; the
 * map's keys are ignored.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.media3.exoplayer.ExoPlayer

class MediaPlayerPoolDisposable(
  private val playerPool: SnapshotStateMap<*, ExoPlayer>,
) : DisposableEffectResult {
  override fun dispose() {
    playerPool.values.forEach { it.release() }
  }
}
