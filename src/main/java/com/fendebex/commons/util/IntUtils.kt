package com.fendebex.commons.util

/**
 * Bits count from 0 at the least significant end, e.g. contains(5, 2) is true.
 */
object IntUtils {
    /**
     * Checks if the given int number contains 1 in the position
     */
    fun contains(number: Int, positionOfTheBitToCompare: Int): Boolean =
        (number shr positionOfTheBitToCompare) and 0x01 == 0x01
}
