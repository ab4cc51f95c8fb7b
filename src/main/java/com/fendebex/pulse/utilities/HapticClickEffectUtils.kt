/*
 * Lazily built singleton that plays short one-shot vibrations when the metronome_haptics
 * preference is on, which it is by default.
 */
package com.fendebex.pulse.utilities

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat
import com.fendebex.commons.util.SharedPreferencesUtils

class HapticClickEffectUtils(val mContext: Context) {
  private val vibrator: Vibrator = ContextCompat.getSystemService(mContext, Vibrator::class.java)!!

  companion object {
    lateinit var instance: HapticClickEffectUtils

    /**
     * The first context passed is kept from then on; later calls return that instance and ignore
     * their argument.
     */
    fun getInstance(context: Context): HapticClickEffectUtils {
      if (!::instance.isInitialized) {
        instance = HapticClickEffectUtils(context)
      }
      return instance
    }
  }

  fun performClickEffect() {
    // perform click effect
    if (SharedPreferencesUtils.getBoolean(mContext, "metronome_haptics", true)) {
      vibrator.vibrate(
        (VibrationEffect.createOneShot(
          50L,
          2
        ))
      )
    }
  }

  fun performSmallHapticEffect() {
    // perform small haptic effect
    if (SharedPreferencesUtils.getBoolean(mContext, "metronome_haptics", true)) {
      // Same 50 ms pulse as performClickEffect but at amplitude 50 instead of 2, on the 1 to 255
      // scale.
      vibrator.vibrate(
        (VibrationEffect.createOneShot(
          50L,
          50
        ))
      )
    }
  }
}
