/*
 * Selects marker shape: rounded top, square, rounded bottom, or nothing.
 */
package com.fendebex.pulse.ui.metronome.views

enum class AccentMarkerType {
  TOP, CENTER, BOTTOM, NONE
}
