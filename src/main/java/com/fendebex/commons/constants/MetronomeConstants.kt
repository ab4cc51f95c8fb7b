/*
 * Holds metronome defaults, value limits and a table that maps each subdivision identifier to a
 * tacton count and a pattern byte. Identifiers resolve through getEncodedSubdivisionFor, and both
 * list builders call it once per slot. DEFAULT_ENCODED_SUBDIVISIONS is built the same way when the
 * object initialises. Property initialisers run top to bottom, so encodedSubdivisions must stay
 * declared above DEFAULT_ENCODED_SUBDIVISIONS.
 */
package com.fendebex.commons.constants

object MetronomeConstants {
    const val DEFAULT_BPM = 120
    const val DEFAULT_COUNT_IN_BARS = 0

    const val MINIMUM_BPM = 20
    const val MAXIMUM_BPM = 400
    const val MAXIMUM_BPM_ABLETON_LINK = 999
    /**
     * INVALID_BPM is a Float, unlike the Int limits around it, and -1 lies below MINIMUM_BPM.
     */
    const val INVALID_BPM = -1f
    const val MINIMUM_BPM_OLD = 30
    const val MAXIMUM_BPM_OLD = 300
    const val DEFAULT_NUMBER_OF_TACTONS = 1
    const val DEFAULT_NUMERATOR = 4
    const val DEFAULT_DENOMINATOR = 4
    const val DEFAULT_SUBDIVISION = 1
    const val MINIMUM_NUMERATOR = 1
    const val MAXIMUM_NUMERATOR = 16
    const val MINIMUM_DENOMINATOR = 1
    const val MAXIMUM_DENOMINATOR = 8
    const val MINIMUM_SUBDIVISION = 0
    const val MAXIMUM_SUBDIVISION = 15
    const val MINIMUM_SOFTWARE_REVISION_CORE = "2.0.0"
    const val MINIMUM_SOFTWARE_REVISION_PULSE = "4.0.0"

    /**
     * Returns a new 16-slot array on each call, with 1 in the first slot and 0 elsewhere, so
     * callers can change their copy without affecting others.
     */
    fun defaultAccents() = intArrayOf(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    const val METRONOME_SETTINGS_PACKET_LENGTH = 17

    /**
     * Flags combine by bitwise OR: BPM 1 | TIME_SIGNATURE 2 gives TIME_SIGNATURE_BPM 3,
     * SUBDIVISION 4 | ACCENT 8 gives SUBDIVISION_ACCENT 12, and all four give ALL 15.
     */
    interface BitmaskMetronomeConfigurationChanged {
        companion object {
            const val NOTHING = 0
            const val BPM = 1
            const val TIME_SIGNATURE = 2
            const val TIME_SIGNATURE_BPM = 3
            const val SUBDIVISION = 4
            const val SUBDIVISION_ACCENT = 12
            const val ACCENT = 8
            const val ALL = 15
        }
    }

    /**
     * Builds a fresh array on every read, with the strings 1 through MAXIMUM_NUMERATOR.
     */
    val numeratorValues: Array<String>
        get() = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
            "11", "12", "13", "14", "15", "16")

    /**
     * Builds a fresh array on every read, holding the same four values as SBDenominatorSelection.
     */
    val denominatorValues: Array<String>
        get() = arrayOf("1", "2", "4", "8")

    interface SBDenominatorSelection {
        companion object {
            const val sbDenominatorSelectionEight = 8
            const val sbDenominatorSelectionFour = 4
            const val sbDenominatorSelectionTwo = 2
            const val sbDenominatorSelectionOne = 1
        }
    }

    /**
     * Identifiers 0 to 15 match MINIMUM_SUBDIVISION and MAXIMUM_SUBDIVISION, and the error value
     * -1 falls outside that range.
     */
    interface SbSubdivisionIdentifier {
        companion object {
            const val SubdivisionIdentifierGetError = -1
            const val SubdivisionIdentifierBreak = 0
            const val SubdivisionIdentifierQuarter = 1
            const val SubdivisionIdentifierTwoEights = 2
            const val SubdivisionIdentifierEightBreakAndEight = 3
            const val SubdivisionIdentifierThreeTriplets = 4
            const val SubdivisionIdentifierTripletBreakAndTwoTriplets = 5
            const val SubdivisionIdentifierTripletAndTripletBreakAndTriplet = 6
            const val SubdivisionIdentifierTwoTripletsAndTripletBreak = 7
            const val SubdivisionIdentifierFourSixteenths = 8
            const val SubdivisionIdentifierSixteenthBreakAndSixteenthAndSixteenthBreakAndSixteenth = 9
            const val SubdivisionIdentifierTwoSixteenthAndEight = 10
            const val SubdivisionIdentifierEightAndTwoSixteenth = 11
            const val SubdivisionIdentifierDottedEightAndSixteenth = 12
            const val SubdivisionIdentifierSixteenthAndDottedEight = 13
            const val SubdivisionIdentifierSixteenthAndEightAndSixteenth = 14
            const val SubdivisionIdentifierTripletBreakTripletTripletBreak = 15
        }
    }

    /**
     * Entries are not in identifier order (7 comes before 6, and 11 before 10), so lookups match
     * on identifier, not index. A pattern byte can repeat: 192 appears for identifiers 2, 7 and
     * 13. Each pairing of tacton count and pattern here is distinct. Values above 127 go through
     * toByte(), which wraps them into the signed Byte range, so 128 is stored as -128.
     */
    val encodedSubdivisions = listOf(
            // Break
            SbEncodedSubdivision(0, 0.toByte(), 0),
            // Quarter
            SbEncodedSubdivision(1, 128.toByte(), 1),
            // Two Eights
            SbEncodedSubdivision(2, 192.toByte(), 2),
            // Eight Break and Eight
            SbEncodedSubdivision(2, 64, 3),
            // Three Triplets
            SbEncodedSubdivision(3, 224.toByte(), 4),
            // Triplet Break and Two Triplets
            SbEncodedSubdivision(3, 96, 5),
            // Two Triplets and Triplet Break
            SbEncodedSubdivision(3, 192.toByte(), 7),
            // Triplet and Triplet Break and Triplet
            SbEncodedSubdivision(3, 160.toByte(), 6),
            // Four Sixteenths
            SbEncodedSubdivision(4, 240.toByte(), 8),
            // Sixteenth Break and Sixteenth and Sixteenth Break and Sixteenth
            SbEncodedSubdivision(4, 80, 9),
            // Eight and Two Sixteenth
            SbEncodedSubdivision(4, 176.toByte(), 11),
            // Sixteenth and Dotted Eight
            SbEncodedSubdivision(4, 192.toByte(), 13),
            // Sixteenth and eighth and sixteenth
            SbEncodedSubdivision(4, 208.toByte(), 14),
            // Two Sixteenth and Eight
            SbEncodedSubdivision(4, 224.toByte(), 10),
            // Dotted Eight and Sixteenth
            SbEncodedSubdivision(4, 144.toByte(), 12),
            // Triplet Break Triplet Triplet Break
            SbEncodedSubdivision(3, 64, 15)
    )

    /**
     * Sixteen slots: the first four resolve to identifier 1 (Quarter) and the remaining twelve to
     * identifier 0 (Break).
     */
    val DEFAULT_ENCODED_SUBDIVISIONS = getEncodedSubdivisionsList(intArrayOf(1,1,1,1,0,0,0,0,0,0,0,0,0,0,0,0))

    // Falls back to the first entry (Break) when the identifier is unknown
    fun getEncodedSubdivisionFor(subdivisionIdentifier: Int): SbEncodedSubdivision {
        var encodedSubdivision = encodedSubdivisions[0]
        // Returns the first match; -1 (GetError) or 16 match nothing and leave Break in place.
        for (item in encodedSubdivisions) {
            if (subdivisionIdentifier == item.identifier) {
                encodedSubdivision = item
                break
            }
        }
        return encodedSubdivision
    }

    /**
     * The output keeps the input's length and order, and an empty array yields an empty list.
     */
    fun getEncodedSubdivisionsList(subdivisionIdentifiers: IntArray): List<SbEncodedSubdivision> = Array(subdivisionIdentifiers.size) { getEncodedSubdivisionFor(subdivisionIdentifiers[it]) }.toList()

    /**
     * Repeats one identifier across MAXIMUM_NUMERATOR slots, which is 16; an unknown identifier
     * yields sixteen Break entries.
     */
    fun getEncodedSubdivisionsList(subdivisionIdentifier: Int): List<SbEncodedSubdivision> = Array(MAXIMUM_NUMERATOR) { getEncodedSubdivisionFor(subdivisionIdentifier) }.toList()
}
