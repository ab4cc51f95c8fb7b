package com.fendebex.pulse.ui.metronome.views

/** Where one [AccentMarkerBox] sits inside its [AccentMarkerView]: left/top offset and size in pixels. */
data class BoxParams(val x: Int, val y: Int, val width: Int, val height: Int)
