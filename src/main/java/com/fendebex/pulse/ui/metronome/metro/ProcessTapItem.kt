/*
 * Records each tap in the tap helper and passes taps not from a wearable to the native layer; a
 * null item throws.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.MainActivity

internal fun MetronomeBaseFragment.processTapItem(it: MetronomeBaseFragment.TapItem?) {
    metronomeViewModel.tapHelper.createTap(it!!.time)
    if (!it.fromWearable) {
        val activity = requireActivity() as MainActivity
        activity.metronomeNativeCall?.onNativeTap(it.time.toDouble(), 1)
    }
}
