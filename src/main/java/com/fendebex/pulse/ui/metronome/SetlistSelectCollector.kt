package com.fendebex.pulse.ui.metronome

import kotlinx.coroutines.flow.FlowCollector

// Selects the song at the incoming position when a setlist is loaded and a different song is selected.
internal class SetlistSelectCollector(private val activity: MainActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With no loaded setlist or selected index, the event is dropped.
        val current = activity.metronomeViewModel?.loadedSetList?.value?.selectedIndex ?: return
        // A repeated position causes no second selection.
        if (current == value) return
        activity.metronomeViewModel?.selectSongAtPosition(value)
    }
}
