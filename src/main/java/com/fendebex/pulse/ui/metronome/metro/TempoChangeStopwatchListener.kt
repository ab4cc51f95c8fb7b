package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.utilities.SbStopwatch

/**
 * TempoChangeStopwatchListener is a class extending SbStopwatchListener that contains an onTick method that
 * applies the next tempo change step and updates the progress view, resetting the progress once the tempo change
 * has finished
 *
 * @param contextMenuManager Reference to the ContextMenuManager
 * @param model Reference to the metronome ViewModel
 */
internal class TempoChangeStopwatchListener(
    private val contextMenuManager: ContextMenuManager,
    private val model: MetronomeViewModel
) : SbStopwatch.SbStopwatchListener {

    /**
     * The stopwatch is reset even when composeBpm is null, so the next interval still starts from
     * zero.
     */
    override fun onTick() {
        // Reset the stopwatch
        contextMenuManager.resetStopwatch()

        // Calculate the new tempo
        model.composeBpm.value?.let { currentBpm ->
            val newBpm = contextMenuManager.handleChangeBpm(currentBpm)
            // A result of -1f means the tempo change has finished, so progress drops to 0 and the
            // tempo is left unchanged.
            if (newBpm == -1f) {
                // The tempo change has finished
                model.beatProgress.value = 0
            } else {
                // Update tempo
                model.composeBpm.value = newBpm
                // Update progress view
                model.beatProgress.value = contextMenuManager.tempoChangeEverySeconds
            }
        }
    }
}
