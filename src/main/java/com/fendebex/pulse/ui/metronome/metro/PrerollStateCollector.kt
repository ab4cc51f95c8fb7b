/*
 * Applies each emitted preroll flag on the UI thread. It stores the flag in the view model and
 * redraws the play button using the current playing state.
 */
package com.fendebex.pulse.ui.metronome.metro

import kotlinx.coroutines.flow.FlowCollector

internal class PrerollStateCollector(private val fragment: MetronomeBaseFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.requireActivity().runOnUiThread {
            fragment.metronomeViewModel.abletonPreroll.postValue(value)
            fragment.updatePlayButtonVisual(
                fragment.metronomeViewModel.isPlaying.value == true,
                value
            )
        }
    }
}
