/*
 * Rounds to decimals places: 1.236.round(2) scales to 123.6, giving 1.24.
 */
package com.fendebex.commons.util

import kotlin.math.round

fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return round(this * multiplier) / multiplier
}
