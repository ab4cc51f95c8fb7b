/*
 * Pins RhythmUtilities' lookups and formatting: tone names to ids and back, BPM rounding and
 * locale formatting, default bar accents, and the tacton type chosen from accent positions.
 */
package com.fendebex.commons.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** Commons rules need no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RhythmUtilitiesTest {

    @Test
    fun legacyToneNamesMigrateToToneIds() {
        // the splash screen migrates tone prefs saved as names to ids with this mapping
        assertEquals(0, RhythmUtilities.getToneIdForString("Woodblock"))
        assertEquals(1, RhythmUtilities.getToneIdForString("Hand-Clap"))
        assertEquals(2, RhythmUtilities.getToneIdForString("Hi-Hat"))
        assertEquals(3, RhythmUtilities.getToneIdForString("Rimshot"))
        assertEquals(4, RhythmUtilities.getToneIdForString("DVC"))
        // The spaced spelling maps to 5, apart from the hyphenated one at 2.
        assertEquals(5, RhythmUtilities.getToneIdForString("Hi Hat"))
        // Id 3 comes back as Cowbell, not Rimshot, so the name-to-id and id-to-name lookups are
        // not inverses.
        assertEquals("Cowbell", RhythmUtilities.getToneStringForId(3))
        assertEquals("Unknown", RhythmUtilities.getToneStringForId(21))
    }

    @Test
    fun bpmIsRoundedHalfUpToOneDecimalInTheLocaleFormat() {
        // The default locale is global to the JVM, so it is restored in finally whatever the
        // asserts do.
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            // 120.25 goes up to 120.3, and a delta of 0 demands the exact float.
            assertEquals(120.3f, RhythmUtilities.getBpmWithOnlyOneDecimalPoint(120.25f), 0f)
            assertEquals("120,3", RhythmUtilities.getBpmAsPresentableString(120.25f))
            // A whole value shows no decimal part and no grouping separator, even at four digits.
            assertEquals("1200", RhythmUtilities.getBpmAsPresentableString(1200f))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun defaultAccentsStressOnlyTheFirstBeatOfTheBar() {
        // a song section without accents shows these defaults in its details
        assertEquals(listOf(1, 0, 0, 0), RhythmUtilities.getDefaultAccents(4))
    }

    @Test
    fun accentPositionsOutsideTheBarGiveTheDefaultTactonType() {
        val accents = intArrayOf(0, 3, 9)
        assertEquals(3, RhythmUtilities.getTactonType(1, accents))
        assertEquals(4, RhythmUtilities.getTactonType(2, accents))
        assertEquals(4, RhythmUtilities.getTactonType(3, accents))
        // Positions 3 and -1 lie outside the three-element array and give 4, as does position 2,
        // whose entry is 9; only position 1, whose entry is 3, gives 3.
        assertEquals(4, RhythmUtilities.getTactonType(-1, accents))
    }
}
