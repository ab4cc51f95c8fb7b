package com.fendebex.pulse.ui.metronome.eventbus

/**
 * Event bus notification carrying the position of the song to select in a setlist.
 *
 * @param songPositionToSelect to jump to the correct song.
 */
class SetlistControllerEvent(val songPositionToSelect: Int)
