package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.utilities.SbStopwatch

/**
 * TempoInfoStopwatchListener is a class extending SbStopwatchListener that contains an onTick method that updates
 * the info icon for the remaining ticks
 *
 * @param contextMenuManager Reference to the ContextMenuManager
 * @param model Reference to the metronome ViewModel
 */
internal class TempoInfoStopwatchListener(
    private val contextMenuManager: ContextMenuManager,
    private val model: MetronomeViewModel
) : SbStopwatch.SbStopwatchListener {

    /**
     * The tick count is increased before the info view is refreshed, so the view reads the new
     * count.
     */
    override fun onTick() {
        // Increase the stopwatch ticks
        contextMenuManager.incStopwatchTime()
        // update the info view
        model.handleUpdateTempoChangeInfoView()
    }
}
