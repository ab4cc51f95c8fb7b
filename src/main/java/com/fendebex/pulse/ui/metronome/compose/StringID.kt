/*
 * Enumerates keys that ComposeContract.View resolves to text through getStringFromResource.
 */
package com.fendebex.pulse.ui.metronome.compose

enum class StringID{
    PICKER_OPTION_BARS,
    PICKER_OPTION_ONE_BAR,
    TEMPO_CHANGE_DESCRIPTION,
    METRONOME_TIMER_PICKER_OPTION_TIME_SEC,
    MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION
}
