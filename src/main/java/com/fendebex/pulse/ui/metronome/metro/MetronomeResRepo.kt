/*
 * Keeps a few localized metronome strings in global mutable fields, so code without a Context can
 * read them. Every field stays an empty string until initResources runs, and each later call
 * overwrites all of them with the strings for the Context passed in.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.content.Context
import com.fendebex.commons.R

class MetronomeResRepo {
    companion object {
        var PICKER_OPTION_ONE_BAR: String = ""
        var PICKER_OPTION_BARS: String = ""
        var TEMPO_CHANGE_DESCRIPTION_ANDROID: String = ""
        var METRONOME_INCREASE_BPM_LIMIT_REACHED: String = ""
        var METRONOME_TIMER_PICKER_OPTION_TIME_SEC: String = ""
        var MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION_ANDROID: String = ""

        /**
         * Fills each field from the commons module's string resources as resolved by the given
         * Context, so the text follows that Context's configuration; callers reading earlier get
         * empty strings.
         */
        fun initResources(context: Context) {
            PICKER_OPTION_ONE_BAR = context.getString(R.string.PICKER_OPTION_ONE_BAR)
            PICKER_OPTION_BARS = context.getString(R.string.PICKER_OPTION_BARS)
            TEMPO_CHANGE_DESCRIPTION_ANDROID =
                context.getString(R.string.TEMPO_CHANGE_DESCRIPTION_ANDROID)
            METRONOME_INCREASE_BPM_LIMIT_REACHED =
                context.getString(R.string.METRONOME_INCREASE_BPM_LIMIT_REACHED)
            METRONOME_TIMER_PICKER_OPTION_TIME_SEC =
                context.getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
            MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION_ANDROID =
                context.getString(R.string.MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION_ANDROID)
        }
    }
}
