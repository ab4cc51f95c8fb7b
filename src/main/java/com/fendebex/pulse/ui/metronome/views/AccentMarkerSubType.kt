/*
 * Chooses whether a marker box is drawn as an outline or filled.
 */
package com.fendebex.pulse.ui.metronome.views

enum class AccentMarkerSubType {
  EMPTY, FILLED
}
