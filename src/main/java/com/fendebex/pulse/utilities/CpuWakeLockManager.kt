package com.fendebex.pulse.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import java.util.EnumSet

/**
 * Holds one partial CPU wake lock while at least one Reason is active. setActive adds or removes a
 * reason, and startMonitoring clears them all when its coroutine is cancelled; both change the
 * shared set and lock under synchronized(this) and then call updateWakeLock, which acquires when
 * the set is non-empty and releases and drops the lock once it empties.
 */
object CpuWakeLockManager {

  fun setActive(context: Context, reason: Reason, active: Boolean) {
    synchronized(this) {
      if (active) {
        activeReasons.add(reason)
      } else {
        activeReasons.remove(reason)
      }
      updateWakeLock(context.applicationContext)
    }
  }

  /**
   * Suspends until the caller's scope is cancelled (the service leaves STARTED); the lock is then
   * released and every reason dropped, so no hold outlives the service.
   */
  suspend fun startMonitoring(context: Context) {
    try {
      kotlinx.coroutines.awaitCancellation()
    } finally {
      synchronized(this) {
        activeReasons.clear()
        updateWakeLock(context.applicationContext)
      }
    }
  }

  @SuppressLint("WakelockTimeout")
  private fun updateWakeLock(context: Context) {
    if (activeReasons.isNotEmpty()) {
      val wakeLock = wakeLock ?: createWakeLock(context).also { wakeLock = it }
      if (!wakeLock.isHeld) {
        wakeLock.acquire()
      }
    } else {
      wakeLock?.let {
        if (it.isHeld) {
          it.release()
        }
      }
      wakeLock = null
    }
  }

  private fun createWakeLock(context: Context): PowerManager.WakeLock {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG).apply {
      // Not reference counted, so the single acquire and release in updateWakeLock stay matched
      // however many reasons are set.
      setReferenceCounted(false)
    }
  }

  enum class Reason {
    METRONOME_PLAYBACK,
    PRACTICE_TRACKING,
  }

  private const val WAKE_LOCK_TAG = "Fendebex:TimingWakeLock"

  private var wakeLock: PowerManager.WakeLock? = null

  /**
   * EnumSet keeps each reason once: enabling METRONOME_PLAYBACK twice and then disabling it once
   * leaves the lock released.
   */
  private val activeReasons = EnumSet.noneOf(Reason::class.java)
}
