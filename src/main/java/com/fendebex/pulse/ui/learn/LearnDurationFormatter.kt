/*
 * Normalizes a duration label into minute and second units, returning null when nothing is left
 * after cleanup.
 */
package com.fendebex.pulse.ui.learn

fun formatLearnDuration(durationText: String, minuteUnit: String, secondUnit: String): String? {
    // Strip a trailing "read" label (optionally followed by a minute unit)
    val normalized = durationText.trim().replace(
        Regex("\\s+read(?:\\s+(?:${Regex.escape(minuteUnit)}|min|m))?$", RegexOption.IGNORE_CASE),
        ""
    ).trim()
    if (normalized.isEmpty()) return null

    // Example: "2:05" gives 2 minutes and 5 seconds, so "2"+minuteUnit+" 5"+secondUnit; "0:00"
    // builds an empty string and yields null.
    val clockMatch = LearnClockDurationPattern.matchEntire(normalized)
    if (clockMatch != null) {
        val minutes = clockMatch.groupValues[1].toIntOrNull() ?: return normalized
        val seconds = clockMatch.groupValues[2].toIntOrNull() ?: return normalized
        return buildString {
            if (minutes > 0) append("$minutes$minuteUnit")
            if (seconds > 0) {
                if (isNotEmpty()) append(" ")
                append("$seconds$secondUnit")
            }
        }.takeIf { it.isNotEmpty() }
    }

    val hasMinuteSuffix = Regex(
        "\\s*(?:${Regex.escape(minuteUnit)}|min|m)$",
        RegexOption.IGNORE_CASE
    ).containsMatchIn(normalized)
    // Non-clock text keeps its minute suffix if present, otherwise the minute unit is appended, so
    // "5" becomes "5 " plus minuteUnit.
    return if (hasMinuteSuffix) normalized else "$normalized $minuteUnit"
}

private val LearnClockDurationPattern = Regex("^\\s*(\\d+):([0-5]\\d)\\s*$")
