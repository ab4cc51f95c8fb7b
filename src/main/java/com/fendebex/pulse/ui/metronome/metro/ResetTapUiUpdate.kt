/*
 * Restores the views after a tap reset. On the compose tab, both BPM views show the compose BPM.
 * Then the native tapping flag is cleared, the keep-tapping hint is hidden and the tap helper is
 * reset.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.MainActivity

internal class ResetTapUiUpdate(private val fragment: MetronomeBaseFragment) {
    fun performUpdate() {
        if (fragment.isComposeTab()) {
            // composeBpm must hold a value here, or the !! throws.
            fragment.setBpmToViews(
                fragment.metronomeViewModel.composeBpm.value!!.toFloat(),
                fragment.metronomeViewModel.composeBpm.value!!.toFloat()
            )
        }
        (fragment.activity as MainActivity).metronomeNativeCall?.onTappingSBPTappingFlag(false)
        fragment.showKeepTappingMessage(false)
        fragment.metronomeViewModel.tapHelper.resetTapHelper()
    }
}
