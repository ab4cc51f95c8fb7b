/*
 * Plays a click haptic through HapticClickEffectUtils with the fragment's context, and does
 * nothing when safeContext returns null.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.utilities.HapticClickEffectUtils
import com.fendebex.pulse.utilities.safeContext

internal class BpmSetHapticEffect(private val fragment: MetronomeBaseFragment) {
    fun performHaptic() {
        fragment.safeContext()?.let {
            HapticClickEffectUtils.getInstance(it).performClickEffect()
        }
    }
}
