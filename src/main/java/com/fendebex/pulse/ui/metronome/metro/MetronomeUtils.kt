/*
 * Holds pure tempo helpers that map a BPM to an Italian tempo name, pick a divisor from the
 * session tempo, and clamp a BPM to 20–400, or to 20–999 while Ableton Link is connected.
 * calculateBPMLimits also divides in-range values by a prescaler such as the one
 * calculatePreScalar returns.
 */
package com.fendebex.pulse.ui.metronome.metro

class MetronomeUtils{
    companion object{
        /**
         * Branches are tested in order, so each number is the upper edge of its band: 119.9 gives
         * Allegretto moderato, 120 gives Allegro, and 176 is still Vivacissimo.
         */
        fun getItalianTempoMarkings(bpm: Float) = when {
            bpm <= 24 -> "Larghissimo"
            bpm < 40 -> "Grave"
            bpm < 45 -> "Largo"
            bpm < 60 -> "Lento"
            bpm < 66 -> "Larghetto"
            bpm < 72 -> "Adagio"
            bpm < 76 -> "Adagietto"
            bpm < 80 -> "Andante"
            bpm < 92 -> "Andantino"
            bpm < 108 -> "Andante moderato"
            bpm < 112 -> "Moderato"
            bpm < 116 -> "Allegretto"
            bpm < 120 -> "Allegretto moderato"
            bpm < 168 -> "Allegro"
            bpm < 172 -> "Vivace"
            bpm <= 176 -> "Vivacissimo"
            bpm < 200 -> "Presto"
            else -> "Prestissimo"
        }


        /**
         * The floor of 20 and the 400 cap come back undivided, and only the Link-range cases use
         * the prescaler: 600 with Link and prescaler 2 gives 300, and 1200 with prescaler 4 gives
         * 249.75.
         */
        fun calculateBPMLimits(
            bpm: Float,
            isAbletonLinkConnected: Boolean,
            bpmPrescaler: Int = 1
        ): Float =
            when {
                bpm <= 20f -> 20f
                bpm >= 400f && !isAbletonLinkConnected ->
                    400f

                bpm >= 999f -> 999f.div(bpmPrescaler)
                else -> bpm.div(bpmPrescaler)
            }


        /**
         * A result above 1 is returned only with Link connected: 800 gives 2, 801 gives 4, and 400
         * or less gives 1.
         */
        fun calculatePreScalar(sessionBPM: Int, isAbletonLinkConnected: Boolean): Int =
            when {
                (sessionBPM.toDouble() > 400.0 && sessionBPM.toDouble() <= 800.0).and(
                    isAbletonLinkConnected
                ) -> 2

                (sessionBPM.toDouble() > 800.0).and(isAbletonLinkConnected) ->
                    4

                else -> 1
            }

        fun checkIfBPMInRange(bpm: Float, isAbletonLinkConnected: Boolean): Float = when {
            bpm <= 20f -> 20f
            bpm >= 400f && !isAbletonLinkConnected -> 400f
            bpm >= 999f -> 999f
            else -> bpm
        }
    }
}
