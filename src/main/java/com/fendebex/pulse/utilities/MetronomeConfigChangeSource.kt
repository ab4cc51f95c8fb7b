package com.fendebex.pulse.utilities

/**
 * The source of a metronome config change
 */
enum class MetronomeConfigChangeSource {
  /**
   * One value per origin of a change. FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC covers both of its
   * sources.
   */
  FROM_DEVICE,
  FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC,
  FROM_NATIVE_TAP,
  FROM_VIEW,
  FROM_PRELISTEN,
}
