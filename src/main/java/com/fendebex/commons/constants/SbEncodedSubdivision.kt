/*
 * Pairs a tacton count, a pattern byte and an identifier; data class equality compares all three.
 */
package com.fendebex.commons.constants

data class SbEncodedSubdivision(val numberOfTactons: Int,
                                val pattern: Byte,
                                val identifier: Int)
