/*
 * Static hub that carries learn video progress seconds and a close-full-screen signal from any
 * caller to whoever collects the public read-only flows. Progress replays its latest value to new
 * collectors until the cache is cleared, while the close signal reaches only collectors active
 * when it fires.
 */
package com.fendebex.pulse.ui.learn.events

import kotlin.Unit
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object LearnEventHub {
  private val _learnVideoProgressSeconds = MutableSharedFlow<Int>(
    replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  val learnVideoProgressSeconds: SharedFlow<Int> = _learnVideoProgressSeconds

  private val _closeLearnFullScreenVideo = MutableSharedFlow<Unit>(
    replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  val closeLearnFullScreenVideo: SharedFlow<Unit> = _closeLearnFullScreenVideo

  @JvmStatic
  fun emitLearnVideoProgressSeconds(seconds: Int) {
    // With DROP_OLDEST overflow, tryEmit always succeeds without suspending and keeps only the
    // newest values in a burst.
    _learnVideoProgressSeconds.tryEmit(seconds)
  }

  @JvmStatic
  fun clearLearnVideoProgressReplayCache() {
    _learnVideoProgressSeconds.resetReplayCache()
  }

  @JvmStatic
  fun emitCloseLearnFullScreenVideo() {
    _closeLearnFullScreenVideo.tryEmit(Unit)
  }
}
