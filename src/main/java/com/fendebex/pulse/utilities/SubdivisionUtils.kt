/*
 * Maps a note denominator and a one-based subdivision number to a drawable resource id for a
 * metronome button. The public lookup picks one fixed 15-entry table by denominator and then
 * indexes into it. It returns -1 whenever the denominator has no table or the number falls outside
 * 1 to 15. Each table lists the same rhythm patterns in the same order, so a given subdivision
 * number names the same pattern at every denominator.
 */
package com.fendebex.pulse.utilities

import com.fendebex.pulse.R

class SubdivisionUtils {

    companion object {
        /**
         * subdivisionIdentifier is counted from 1. The result is an R.drawable id, or -1 instead
         * of an exception, so callers must check for -1 before loading the image.
         */
        fun getDrawableForDenominatorAndSubdivisionIdentifier(denominator: Int,
                                                              subdivisionIdentifier: Int): Int {
            // The early return covers any denominator other than 1, 2, 4 and 8, such as 3 or 16,
            // before any indexing happens.
            val subdivisionsDrawableArray = getSubdivisionsDrawableArrayForDenominator(
                    denominator) ?: return -1

            // Shifts the one-based number to a zero-based index and range-checks it. Identifier 1
            // gives index 0 (the quarter image) and identifier 15 gives index 14 (the last entry).
            // Identifiers 0 and 16 give indices -1 and 15, both outside 0..14, so the method
            // returns -1 rather than throwing ArrayIndexOutOfBoundsException.
            return if ((subdivisionIdentifier - 1) in subdivisionsDrawableArray.indices) {
                subdivisionsDrawableArray[subdivisionIdentifier - 1]
            } else {
                -1
            }
        }

        /**
         * Builds a new Array<Int> on every call; null means an unsupported denominator and is the
         * only other outcome.
         */
        private fun getSubdivisionsDrawableArrayForDenominator(denominator: Int)
                : Array<Int>? {
            // Only the four denominators below have tables, and the trailing number in every
            // drawable name matches its branch.
            return when (denominator) {
                // The order here defines the subdivision numbering: 1 quarter, 2 two eights, 3
                // eight break and eight, and 4 three triplets. Positions 5 to 7 hold the triplet
                // figures with one break, 8 four sixteenths, 9 to 14 the mixed sixteenth and
                // dotted figures, and 15 the triplet figure with two breaks.
                1 -> {
                    arrayOf(R.drawable.metronome_button_x_1_subdivisions_quarter_1,
                            R.drawable.metronome_button_x_1_subdivisions_two_eights_1,
                            R.drawable.metronome_button_x_1_subdivisions_eight_break_and_eight_1,
                            R.drawable.metronome_button_x_1_subdivisions_three_triplets_1,
                            R.drawable.metronome_button_x_1_subdivisions_triplet_break_and_two_triplets_1,
                            R.drawable.metronome_button_x_1_subdivisions_triplet_and_triplet_break_and_triplet_1,
                            R.drawable.metronome_button_x_1_subdivisions_two_triplets_and_triplet_break_1,
                            R.drawable.metronome_button_x_1_subdivisions_four_sixteenths_1,
                            R.drawable.metronome_button_x_1_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_1,
                            R.drawable.metronome_button_x_1_subdivisions_two_sixteenth_and_eight_1,
                            R.drawable.metronome_button_x_1_subdivisions_eight_and_two_sixteenth_1,
                            R.drawable.metronome_button_x_1_subdivisions_dotted_eight_and_sixteenth_1,
                            R.drawable.metronome_button_x_1_subdivisions_sixteenth_and_dotted_eight_1,
                            R.drawable.metronome_button_x_1_subdivisions_sixteenth_and_eight_and_sixteenth_1,
                            R.drawable.metronome_button_x_1_subdivisions_triplet_break_triplet_triplet_break_1)
                }
                // Holds the same fifteen patterns in the same positions as the denominator-1
                // table, drawn for denominator 2. Adding or reordering an entry in one table
                // without the others would make the same identifier show different rhythms.
                2 -> {
                    arrayOf(R.drawable.metronome_button_x_2_subdivisions_quarter_2,
                            R.drawable.metronome_button_x_2_subdivisions_two_eights_2,
                            R.drawable.metronome_button_x_2_subdivisions_eight_break_and_eight_2,
                            R.drawable.metronome_button_x_2_subdivisions_three_triplets_2,
                            R.drawable.metronome_button_x_2_subdivisions_triplet_break_and_two_triplets_2,
                            R.drawable.metronome_button_x_2_subdivisions_triplet_and_triplet_break_and_triplet_2,
                            R.drawable.metronome_button_x_2_subdivisions_two_triplets_and_triplet_break_2,
                            R.drawable.metronome_button_x_2_subdivisions_four_sixteenths_2,
                            R.drawable.metronome_button_x_2_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_2,
                            R.drawable.metronome_button_x_2_subdivisions_two_sixteenth_and_eight_2,
                            R.drawable.metronome_button_x_2_subdivisions_eight_and_two_sixteenth_2,
                            R.drawable.metronome_button_x_2_subdivisions_dotted_eight_and_sixteenth_2,
                            R.drawable.metronome_button_x_2_subdivisions_sixteenth_and_dotted_eight_2,
                            R.drawable.metronome_button_x_2_subdivisions_sixteenth_and_eight_and_sixteenth_2,
                            R.drawable.metronome_button_x_2_subdivisions_triplet_break_triplet_triplet_break_2)
                }
                // The same order again, for denominator 4. Example: denominator 4 with identifier
                // 8 returns the four-sixteenths drawable at index 7.
                4 -> {
                    arrayOf(R.drawable.metronome_button_x_4_subdivisions_quarter_4,
                            R.drawable.metronome_button_x_4_subdivisions_two_eights_4,
                            R.drawable.metronome_button_x_4_subdivisions_eight_break_and_eight_4,
                            R.drawable.metronome_button_x_4_subdivisions_three_triplets_4,
                            R.drawable.metronome_button_x_4_subdivisions_triplet_break_and_two_triplets_4,
                            R.drawable.metronome_button_x_4_subdivisions_triplet_and_triplet_break_and_triplet_4,
                            R.drawable.metronome_button_x_4_subdivisions_two_triplets_and_triplet_break_4,
                            R.drawable.metronome_button_x_4_subdivisions_four_sixteenths_4,
                            R.drawable.metronome_button_x_4_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_4,
                            R.drawable.metronome_button_x_4_subdivisions_two_sixteenth_and_eight_4,
                            R.drawable.metronome_button_x_4_subdivisions_eight_and_two_sixteenth_4,
                            R.drawable.metronome_button_x_4_subdivisions_dotted_eight_and_sixteenth_4,
                            R.drawable.metronome_button_x_4_subdivisions_sixteenth_and_dotted_eight_4,
                            R.drawable.metronome_button_x_4_subdivisions_sixteenth_and_eight_and_sixteenth_4,
                            R.drawable.metronome_button_x_4_subdivisions_triplet_break_triplet_triplet_break_4)
                }
                // The denominator-8 table, again fifteen entries in the shared order; identifier
                // 12 here yields the dotted-eight-and-sixteenth image.
                8 -> {
                    arrayOf(R.drawable.metronome_button_x_8_subdivisions_quarter_8,
                            R.drawable.metronome_button_x_8_subdivisions_two_eights_8,
                            R.drawable.metronome_button_x_8_subdivisions_eight_break_and_eight_8,
                            R.drawable.metronome_button_x_8_subdivisions_three_triplets_8,
                            R.drawable.metronome_button_x_8_subdivisions_triplet_break_and_two_triplets_8,
                            R.drawable.metronome_button_x_8_subdivisions_triplet_and_triplet_break_and_triplet_8,
                            R.drawable.metronome_button_x_8_subdivisions_two_triplets_and_triplet_break_8,
                            R.drawable.metronome_button_x_8_subdivisions_four_sixteenths_8,
                            R.drawable.metronome_button_x_8_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_8,
                            R.drawable.metronome_button_x_8_subdivisions_two_sixteenth_and_eight_8,
                            R.drawable.metronome_button_x_8_subdivisions_eight_and_two_sixteenth_8,
                            R.drawable.metronome_button_x_8_subdivisions_dotted_eight_and_sixteenth_8,
                            R.drawable.metronome_button_x_8_subdivisions_sixteenth_and_dotted_eight_8,
                            R.drawable.metronome_button_x_8_subdivisions_sixteenth_and_eight_and_sixteenth_8,
                            R.drawable.metronome_button_x_8_subdivisions_triplet_break_triplet_triplet_break_8)
                }
                else -> {
                    // Reached for any other denominator, including 0, negative values and numbers
                    // such as 16; the caller turns this null into -1.
                    null
                }
            }
        }
    }
}
