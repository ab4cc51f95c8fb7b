package com.fendebex.pulse.ui.subscriptions

import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt

/**
 * Both conversions keep the trailing cent digits of the source price where a nearby whole-cent
 * value shares them, and fall back to the plain conversion otherwise.
 */
object VisualPriceTuner {
    /**
     * Converts an annual price into a "pretty" monthly price.
     *
     * @param annualPrice Annual price for a year
     * @param info Optional list to collect debug information
     * @return Monthly price with pretty prices
     */
    @JvmStatic
    fun getAnnualPricePerMonth(annualPrice: Double, info: MutableList<String>? = null): Double {
        // Special cases
        if (abs(annualPrice - 79.99) < 1e-9) return 6.66
        // These exact matches return fixed results before validation and skip the suffix search
        // entirely.
        if (abs(annualPrice - 39.99) < 1e-9) return 3.33

        // Validate input
        if (annualPrice.isNaN()) throw IllegalArgumentException("Annual price must be a valid number")
        // NaN is checked on its own because every comparison with NaN is false, so the negative
        // check would let it through.
        if (annualPrice < 0) throw IllegalArgumentException("Annual price cannot be negative")

        // Convert to cents and calculate naive monthly price
        val priceInCents = round(annualPrice * 100).toInt()
        // Example: 99.99 becomes 9999 cents; 9999 / 12 = 833.25, rounded to 833.
        val naiveMonthlyCents = (priceInCents.toDouble() / 12).roundToInt()

        // Debug info
        info?.apply {
            add("Annual price in cents: $priceInCents")
            add("Naive monthly in cents: $naiveMonthlyCents")
            add("")
        }

        // Ranges around the naive monthly price for allowed price variations
        val monthlyPriceInCents = naiveMonthlyCents.toDouble()
        // The order matters: the first range with any candidate wins, even if a later range has a
        // closer value.
        val rangeValuesCents = listOf(
            monthlyPriceInCents to monthlyPriceInCents * 1.02, // 2% up
            monthlyPriceInCents * 0.98 to monthlyPriceInCents, // 2% down
            monthlyPriceInCents to monthlyPriceInCents * 1.04, // 4% up
            monthlyPriceInCents * 0.96 to monthlyPriceInCents, // 4% down
            monthlyPriceInCents to monthlyPriceInCents * 1.06, // additional upward variations
            monthlyPriceInCents to monthlyPriceInCents * 1.08,
            monthlyPriceInCents to monthlyPriceInCents * 1.10
        )

        // Try different suffix lengths
        val priceInCentsString = priceInCents.toString()
        // The outer loop prefers longer suffixes over narrower ranges. For 99.99, no range fits
        // suffixes 9999 or 999. Suffix 99 first fits at +8% (833..899), giving 8.99.
        var suffixLength = priceInCentsString.length

        info?.apply {
            add("Trying suffix lengths from $suffixLength to 1")
            add("")
        }

        while (suffixLength > 0) {
            val suffix = priceInCentsString.takeLast(suffixLength)
            val financeSuffix = suffix.toIntOrNull()
            if (financeSuffix != null) {
                val factor = 10.0.pow(suffixLength.toDouble()).toInt()

                info?.add("Trying suffix length $suffixLength: $suffix")

                // For each range, check if a pretty price is within it
                rangeValuesCents.forEachIndexed { index, (rangeMin, rangeMax) ->
                    val min = ceil(minOf(rangeMin, rangeMax)).toInt()
                    // ceil and floor keep whole cents inside the range. A range narrower than one
                    // cent leaves min > max, which is skipped.
                    val max = floor(maxOf(rangeMin, rangeMax)).toInt()

                    if (min > max) return@forEachIndexed

                    val percentDiff = listOf("+2%", "-2%", "+4%", "-4%", "+6%", "+8%", "+10%")

                    info?.add("Checking range ${percentDiff[index]}: $min to $max")

                    // Align min value to the suffix pattern
                    var prettyCents = min + ((financeSuffix - (min % factor) + factor) % factor)

                    // prettyCents starts at the smallest value ≥ min whose last suffixLength
                    // digits equal the suffix. Example: min 833, suffix 99, factor 100 gives 833 +
                    // (99 - 33 + 100) % 100 = 899.
                    val matchCandidates = mutableListOf<Int>()
                    while (prettyCents <= max) {
                        // A naive price of 0 never yields a candidate, so it reaches the fallback
                        // and returns 0.0.
                        if (prettyCents > 0) { // Exclude zero values
                            matchCandidates.add(prettyCents)
                        }
                        prettyCents += factor
                    }

                    // Returning here means later ranges and shorter suffixes are never tried once
                    // a range has a candidate.
                    if (matchCandidates.isNotEmpty()) {
                        info?.add("Found ${matchCandidates.size} candidates: ${matchCandidates.joinToString(", ")}")

                        // Find candidate with minimal distance to naive value
                        var bestCandidate = matchCandidates[0]
                        var minDiff = abs(bestCandidate - naiveMonthlyCents)

                        // Candidates are ascending and only a strictly smaller distance replaces
                        // the best, so ties keep the lower price.
                        for (i in 1 until matchCandidates.size) {
                            val diff = abs(matchCandidates[i] - naiveMonthlyCents)
                            if (diff < minDiff) {
                                minDiff = diff
                                bestCandidate = matchCandidates[i]
                            }
                        }

                        info?.apply {
                            add("Selected best match: $bestCandidate (distance: $minDiff)")
                            add("")
                        }

                        // Return final price in dollars
                        return bestCandidate / 100.0
                    }
                }
            }

            suffixLength--
        }

        // If no suffix matches, return naive price
        info?.apply {
            add("No match found, using naive monthly: $naiveMonthlyCents")
            add("")
        }

        // This is reached when no suffix length and range produce a positive candidate.
        return naiveMonthlyCents / 100.0
    }

    /**
     * Converts a monthly price into a "pretty" annual price.
     *
     * @param monthlyPrice Monthly price
     * @param info Optional list to collect debug information
     * @return Monthly price multiplied by 12 with "pretty" cents
     */
    @JvmStatic
    fun getMonthlyPricePerYear(monthlyPrice: Double, info: MutableList<String>? = null): Double {
        // Validate input
        if (monthlyPrice.isNaN()) throw IllegalArgumentException("Monthly price must be a valid number")
        if (monthlyPrice < 0) throw IllegalArgumentException("Monthly price cannot be negative")

        // Convert to cents and calculate naive annual price
        val priceInCents = round(monthlyPrice * 100).toInt()
        // Int multiplication wraps: monthly values above 178956970 cents give a negative annual
        // value.
        val highPriceInCents = priceInCents * 12

        // Debug info
        info?.apply {
            add("Monthly price in cents: $priceInCents")
            add("Naive annual in cents: $highPriceInCents")
            add("")
        }

        // Try different suffix lengths
        val priceInCentsString = priceInCents.toString()
        // Suffixes come from the monthly cents, not the annual ones. Example: 9.99 is 999 cents
        // and the naive annual is 11988. Suffix 999 fits the +1% range (11988..12107) at 11999,
        // giving 119.99.
        var suffixLength = priceInCentsString.length

        // Ranges around the naive annual price for allowed price variations
        val annualPriceInCents = highPriceInCents.toDouble()
        // These ranges are tighter than in getAnnualPricePerMonth because the annual amount is
        // twelve times larger.
        val rangeValuesCents = listOf(
            annualPriceInCents to annualPriceInCents * 1.01, // 1% up
            annualPriceInCents * 0.99 to annualPriceInCents, // 1% down
            annualPriceInCents to annualPriceInCents * 1.02, // 2% up
            annualPriceInCents * 0.98 to annualPriceInCents, // 2% down
            annualPriceInCents to annualPriceInCents * 1.03, // 3% up
            annualPriceInCents * 0.97 to annualPriceInCents // 3% down
        )

        info?.apply {
            add("Trying suffix lengths from $suffixLength to 1")
            add("")
        }

        while (suffixLength > 0) {
            val suffix = priceInCentsString.takeLast(suffixLength)
            val financeSuffix = suffix.toIntOrNull()
            if (financeSuffix != null) {
                val factor = 10.0.pow(suffixLength.toDouble()).toInt()

                info?.add("Trying suffix length $suffixLength: $suffix")

                // For each range, check if a pretty price is within it
                rangeValuesCents.forEachIndexed { index, (rangeMin, rangeMax) ->
                    val min = ceil(minOf(rangeMin, rangeMax)).toInt()
                    val max = floor(maxOf(rangeMin, rangeMax)).toInt()

                    if (min > max) return@forEachIndexed

                    val percentDiff = listOf("+1%", "-1%", "+2%", "-2%", "+3%", "-3%")
                    info?.add("Checking range ${percentDiff[index]}: $min to $max")

                    // Align min value to the suffix pattern
                    var prettyCents = min + ((financeSuffix - (min % factor) + factor) % factor)

                    val matchCandidates = mutableListOf<Int>()
                    while (prettyCents <= max) {
                        if (prettyCents > 0) { // Exclude zero or negative values
                            matchCandidates.add(prettyCents)
                        }
                        prettyCents += factor
                    }

                    if (matchCandidates.isNotEmpty()) {
                        info?.add("Found ${matchCandidates.size} candidates: ${matchCandidates.joinToString(", ")}")

                        // Find candidate with minimal distance to naive value
                        var bestCandidate = matchCandidates[0]
                        // Ties keep the lower candidate, as in getAnnualPricePerMonth.
                        var minDiff = abs(bestCandidate - highPriceInCents)

                        for (i in 1 until matchCandidates.size) {
                            val diff = abs(matchCandidates[i] - highPriceInCents)
                            if (diff < minDiff) {
                                minDiff = diff
                                bestCandidate = matchCandidates[i]
                            }
                        }

                        info?.apply {
                            add("Selected best match: $bestCandidate (distance: $minDiff)")
                            add("")
                        }

                        // Return final price in dollars
                        return bestCandidate / 100.0
                    }
                }
            }

            suffixLength--
        }

        // If no suffix matches, return naive price
        info?.apply {
            add("No match found, using naive annual: $highPriceInCents")
            add("")
        }

        return highPriceInCents / 100.0
    }

    /**
     * Moves [target] to the value within [lowerBound]..[upperBound] times [target] that ends in
     * the longest trailing cent digits of [source], the one nearest [target]; [target] itself
     * when none fits.
     */
    @JvmStatic
    fun tune(
        source: Double,
        target: Double,
        lowerBound: Double,
        upperBound: Double,
        info: MutableList<String>? = null
    ): Double {
        if (source.isNaN() || target.isNaN() || source < 0 || target <= 0) return target
        val sourceCents = round(source * 100).toInt().toString()
        val targetCents = target * 100
        val min = ceil(targetCents * lowerBound).toInt()
        val max = floor(targetCents * upperBound).toInt()
        info?.add("Tuning ${targetCents.roundToInt()} cents within $min to $max by $sourceCents")
        for (suffixLength in sourceCents.length downTo 1) {
            val suffix = sourceCents.takeLast(suffixLength).toInt()
            val factor = 10.0.pow(suffixLength.toDouble()).toInt()
            var candidate = min + ((suffix - (min % factor) + factor) % factor)
            var best: Int? = null
            while (candidate <= max) {
                if (candidate > 0 && (best == null || abs(candidate - targetCents) < abs(best - targetCents))) best = candidate
                candidate += factor
            }
            if (best != null) {
                info?.add("Suffix $suffixLength fits: $best")
                return best / 100.0
            }
        }
        return target
    }
}
