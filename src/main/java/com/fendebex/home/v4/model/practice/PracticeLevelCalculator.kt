/*
 * Turns a total of practice minutes into level, progress, countdown and tier display data, using
 * thresholds and badge ranges from the snapshot that PracticeLevelAnalyticsRepository currently
 * holds. Public entry points either take one snapshot up front and pass it through the private
 * helpers, or fetch the current snapshot on each call. Levels are found by scanning
 * snapshot.levels for the last entry whose minimumHours the practice time reaches, so results
 * assume that list is ordered by ascending threshold. Names come from badge translations matched
 * against the resource locale, with fixed string resources per ten-level band as fallback; colors
 * and icons follow the same ten-level bands.
 */
package com.fendebex.home.v4.model.practice

import android.content.Context
import android.graphics.Color
import com.fendebex.commons.R
import java.math.MathContext
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ceil

object PracticeLevelCalculator {

    /**
     * Hands the context and callback straight to the repository; this object keeps no state of its
     * own.
     */
    fun refreshAnalytics(context: Context?, onChanged: () -> Unit = {}) {
        PracticeLevelAnalyticsRepository.refresh(context, onChanged)
    }

    /**
     * Reads the snapshot once so level, name, progress and countdown text all agree even if the
     * repository refreshes meanwhile. Negative input is treated as zero minutes.
     */
    fun buildRowModel(context: Context, totalPracticeMinutes: Int): PracticeLevelRowModel {
        val safeMinutes = totalPracticeMinutes.coerceAtLeast(0)
        val snapshot = PracticeLevelAnalyticsRepository.currentSnapshot()
        val level = getPracticeLevel(safeMinutes, snapshot)
        val levelProgress = getPracticeLevelPercentage(safeMinutes, snapshot)

        // Hours use integer division, so 119 minutes shows as 1, grouped in the resource locale's
        // style.
        return PracticeLevelRowModel(
            level = level,
            title = context.getString(R.string.HOME_CARD_PRACTICE_LEVEL),
            levelName = getLevelNameWithLevel(context, level),
            totalPracticeHours = NumberFormat.getIntegerInstance(context.resourceLocale())
                .format(safeMinutes / 60),
            totalPracticeHoursTitle = context.getString(R.string.PRACTICE_LEVEL_TOTAL_HOURS),
            nextLevelText = minutesToNextLevelText(context, safeMinutes, snapshot),
            accentColor = getLevelAccentColor(level),
            iconResId = getLevelIconResId(level),
            progress = levelProgress
        )
    }

    /**
     * Like the overloads below, fetches the current snapshot on each call, so two calls can see
     * different thresholds if a refresh lands between them.
     */
    fun getPracticeLevel(minutes: Int): Int =
        getPracticeLevel(minutes, PracticeLevelAnalyticsRepository.currentSnapshot())

    fun getPracticeLevelPercentage(minutes: Int): Float {
        return getPracticeLevelPercentage(
            minutes = minutes,
            snapshot = PracticeLevelAnalyticsRepository.currentSnapshot()
        )
    }

    fun minutesToNextLevelText(context: Context, minutes: Int): String =
        minutesToNextLevelText(context, minutes, PracticeLevelAnalyticsRepository.currentSnapshot())

    /**
     * Builds one tier per badge in snapshot order, each showing its level span, its hour span and
     * the share of musicians.
     */
    fun buildTierModels(context: Context): List<PracticeLevelTierModel> {
        val snapshot = PracticeLevelAnalyticsRepository.currentSnapshot()
        return snapshot.badges.map { badge ->
            val levelPrefix = context.getString(R.string.GENERAL_LEVEL)
            // A badge covering one level shows "5"; one covering 10 to 19 shows "10 - 19".
            val levelRange = if (badge.minLevel == badge.maxLevel) {
                badge.minLevel.toString()
            } else {
                "${badge.minLevel} - ${badge.maxLevel}"
            }
            // A badge whose minLevel has no entry in snapshot.levels starts at 0 hours.
            val startHours = minimumHoursForLevel(snapshot, badge.minLevel) ?: 0.0
            val nextMinimumHours = nextMinimumHoursAfterLevel(snapshot, badge.maxLevel)
            val exclusiveEndHours = minimumHoursForLevel(snapshot, badge.maxLevel)
            // Normally the span runs to the threshold of the first level above maxLevel. Without
            // such a level, a multi-level badge ends at its own maxLevel threshold if that lies
            // above the start; otherwise the span is open-ended, such as "4,000+".
            val hoursRangeText = when {
                nextMinimumHours == null -> {
                    if (badge.minLevel < badge.maxLevel && exclusiveEndHours != null && exclusiveEndHours > startHours) {
                        "${formatHours(context, startHours)} - ${formatHours(context, exclusiveEndHours)}"
                    } else {
                        "${formatHours(context, startHours)}+"
                    }
                }
                else -> "${formatHours(context, startHours)} - ${formatHours(context, nextMinimumHours)}"
            }

            // Tiers starting at level 0 or below never get a percentage or a loading flag. Others
            // show no text while percentage is null, and are flagged as loading only if the
            // repository is refreshing at that moment.
            PracticeLevelTierModel(
                minLevel = badge.minLevel,
                maxLevel = badge.maxLevel,
                levelName = "${localizedName(badge, context) ?: fallbackLevelName(context, badge.minLevel)} ($levelPrefix $levelRange)",
                practiceHours = context.getString(R.string.PRACTICE_LEVEL_PRACTICE_HOURS_RANGE, hoursRangeText),
                musicianPercentage = if (badge.minLevel <= 0) {
                    null
                } else {
                    badge.percentage?.let { formatMusicianPercentageText(context, it) }
                },
                isMusicianPercentageLoading = badge.minLevel > 0 &&
                    badge.percentage == null &&
                    PracticeLevelAnalyticsRepository.isRefreshing,
                accentColor = getLevelAccentColor(badge.minLevel),
                iconResId = getLevelIconResId(badge.minLevel)
            )
        }
    }

    /**
     * Returns null for level 0, for a level absent from the snapshot, and for one without a
     * percentage.
     */
    fun getMusicianPercentageTextForLevel(context: Context, level: Int): String? {
        if (level == 0) return null

        val levelAnalytics = PracticeLevelAnalyticsRepository.currentSnapshot().levels
            .firstOrNull { it.level == level }
            ?: return null

        return levelAnalytics.percentage?.let { formatMusicianPercentageText(context, it) }
    }

    /**
     * Produces text such as "<name> (<level prefix> 12)", with the prefix taken from the
     * GENERAL_LEVEL string.
     */
    fun getLevelNameWithLevel(context: Context, level: Int): String {
        val levelName = getLevelName(context, level)
        val levelPrefix = context.getString(R.string.GENERAL_LEVEL)
        return "$levelName ($levelPrefix $level)"
    }

    /**
     * Prefers a non-blank translation from the first badge whose range contains the level. Falls
     * back to the band name when no badge matches or no translation fits the locale.
     */
    fun getLevelName(context: Context, level: Int): String {
        val snapshot = PracticeLevelAnalyticsRepository.currentSnapshot()
        return badgeForLevel(snapshot, level)?.let { localizedName(it, context) }
            ?: fallbackLevelName(context, level)
    }

    /**
     * Unlike levelForMinutes, returns 0 when no threshold is reached instead of the first known
     * level; an empty list also gives 0.
     */
    private fun getPracticeLevel(minutes: Int, snapshot: PracticeLevelAnalyticsSnapshot): Int {
        val practiceHours = minutes.coerceAtLeast(0) / 60.0
        val matchedLevel = snapshot.levels
            .lastOrNull { practiceHours >= it.minimumHours }
            ?.level
        return matchedLevel ?: 0
    }

    /**
     * Gives the fraction of the way from the current level's threshold to the next one. With
     * thresholds of 10 h and 20 h and 900 minutes (15 h): (15 - 10) / 10 = 0.5.
     */
    private fun getPracticeLevelPercentage(
        minutes: Int,
        snapshot: PracticeLevelAnalyticsSnapshot
    ): Float {
        val safeMinutes = minutes.coerceAtLeast(0)
        // Only an empty level list gives 0 here, since levelForMinutes falls back to the first
        // level.
        val currentLevel = levelForMinutes(snapshot, safeMinutes) ?: return 0f
        // At the top level there is nothing left to reach, so progress is full.
        val nextLevel = nextLevelAfter(snapshot, currentLevel.level) ?: return 1f
        val practiceHours = safeMinutes / 60.0
        val intervalSize = nextLevel.minimumHours - currentLevel.minimumHours
        // Equal or descending thresholds would divide by zero or give a negative span, so progress
        // is reported as 0 instead.
        if (intervalSize <= 0.0) return 0f
        return ((practiceHours - currentLevel.minimumHours) / intervalSize)
            .toFloat()
            .coerceIn(0f, 1f)
    }

    /**
     * 125 minutes becomes "2" + hours label + " 5" + minutes label, then the next-level label.
     * Exactly 60 minutes gives "1" + hours label, and 120 gives "2" + hours label with no minutes
     * part.
     */
    private fun minutesToNextLevelText(
        context: Context,
        minutes: Int,
        snapshot: PracticeLevelAnalyticsSnapshot
    ): String {
        // Null means no level follows the current one, or the list is empty, so the highest-level
        // text is shown.
        val minutesToNext = getMinutesToNextLevel(minutes, snapshot)
            ?: return context.getString(R.string.PRACTICE_LEVEL_HIGHEST)

        val nextLabel = context.getString(R.string.PRACTICE_LEVEL_NEXT)
        val hoursLabel = context.getString(R.string.TIME_UNIT_HOURS)
        val minutesLabel = context.getString(R.string.TIME_UNIT_MINUTES)
        val timeText = when {
            minutesToNext < 60 -> "$minutesToNext$minutesLabel"
            minutesToNext == 60 -> "1$hoursLabel"
            else -> {
                val hours = minutesToNext / 60
                val minutesPart = minutesToNext % 60
                if (minutesPart == 0) {
                    "$hours$hoursLabel"
                } else {
                    "$hours$hoursLabel $minutesPart$minutesLabel"
                }
            }
        }
        return "$timeText $nextLabel"
    }

    /**
     * Counts the whole minutes left until the next level's threshold, rounded up so that a partial
     * minute still counts.
     */
    private fun getMinutesToNextLevel(
        minutes: Int,
        snapshot: PracticeLevelAnalyticsSnapshot
    ): Int? {
        val safeMinutes = minutes.coerceAtLeast(0)
        val currentLevel = levelForMinutes(snapshot, safeMinutes) ?: return null
        val nextLevel = nextLevelAfter(snapshot, currentLevel.level) ?: return null
        // A 2.51 h threshold is 150.6 minutes; with 100 minutes done, ceil(50.6) = 51. The clamp
        // keeps the result from going negative.
        return ceil(nextLevel.minimumHours * 60.0 - safeMinutes)
            .toInt()
            .coerceAtLeast(0)
    }

    /**
     * Uses ten-level bands: 0 to 9 get the first name, 10 to 19 the second, and so on up to 90 to
     * 99. Levels of 100 and above, and negative levels, get the last name.
     */
    private fun fallbackLevelName(context: Context, level: Int): String {
        return when (level) {
            in 0..9 -> context.getString(R.string.STRAP_COLOR_MINT)
            in 10..19 -> context.getString(R.string.PRACTICE_LEVEL_CORAL_TITLE)
            in 20..29 -> context.getString(R.string.PRACTICE_LEVEL_INDIGO_TITLE)
            in 30..39 -> context.getString(R.string.PRACTICE_LEVEL_AMBER_TITLE)
            in 40..49 -> context.getString(R.string.COLOR_AZURE)
            in 50..59 -> context.getString(R.string.COLOR_DISPLAY_NAME_CYAN)
            in 60..69 -> context.getString(R.string.PRACTICE_LEVEL_CRIMSON_TITLE)
            in 70..79 -> context.getString(R.string.PRACTICE_LEVEL_VIRTUOSO_TITLE)
            in 80..89 -> context.getString(R.string.PRACTICE_LEVEL_ELITE_TITLE)
            in 90..99 -> context.getString(R.string.PRACTICE_LEVEL_LEGEND_TITLE)
            else -> context.getString(R.string.PRACTICE_LEVEL_MASTER_OF_CRAFT_TITLE)
        }
    }

    /**
     * Uses the same bands as fallbackLevelName; negative levels and levels of 100 or more take the
     * final color.
     */
    fun getLevelAccentColor(level: Int): Int = when (level) {
        in 0..9 -> Color.rgb(142, 190, 151)
        in 10..19 -> Color.rgb(209, 154, 154)
        in 20..29 -> Color.rgb(228, 202, 250)
        in 30..39 -> Color.rgb(246, 231, 170)
        in 40..49 -> Color.rgb(202, 231, 250)
        in 50..59 -> Color.rgb(121, 248, 176)
        in 60..69 -> Color.rgb(248, 131, 121)
        in 70..79 -> Color.rgb(255, 165, 0)
        in 80..89 -> Color.rgb(220, 20, 60)
        in 90..99 -> Color.rgb(0, 127, 255)
        else -> Color.rgb(0, 181, 156)
    }

    /**
     * Uses the same bands; negative levels and levels of 100 or more take the level-100 icon.
     */
    fun getLevelIconResId(level: Int): Int = when (level) {
        in 0..9 -> R.drawable.ic_practice_level_0_9
        in 10..19 -> R.drawable.ic_practice_level_10_19
        in 20..29 -> R.drawable.ic_practice_level_20_29
        in 30..39 -> R.drawable.ic_practice_level_30_39
        in 40..49 -> R.drawable.ic_practice_level_40_49
        in 50..59 -> R.drawable.ic_practice_level_50_59
        in 60..69 -> R.drawable.ic_practice_level_60_69
        in 70..79 -> R.drawable.ic_practice_level_70_79
        in 80..89 -> R.drawable.ic_practice_level_80_89
        in 90..99 -> R.drawable.ic_practice_level_90_99
        else -> R.drawable.ic_practice_level_100
    }

    /**
     * Shows as many decimals as the value has, up to two. Non-finite values format as 0.
     */
    private fun formatHours(context: Context, value: Double): String {
        val safeValue = if (value.isFinite()) value else 0.0
        // stripTrailingZeros gives 2.0 a scale of 0 and 100.0 a negative scale, which is clamped
        // to 0. 1.5 keeps one decimal, and 1.234 is capped at two, so it prints about "1.23".
        val scale = java.math.BigDecimal.valueOf(safeValue)
            .stripTrailingZeros()
            .scale()
            .coerceAtLeast(0)
            .coerceAtMost(2)
        return NumberFormat.getNumberInstance(context.resourceLocale()).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = scale
        }.format(safeValue)
    }

    /**
     * Rounds to two significant digits and appends "%": 12.345 gives "12%", 0.456 gives "0.46%"
     * and 150 gives "150%" (1.5E+2 has scale -1, so no decimals). Negative and non-finite values
     * become 0.
     */
    private fun formatPercentage(context: Context, value: Double): String {
        val safeValue = if (value.isFinite()) value.coerceAtLeast(0.0) else 0.0
        val percentageDecimal = java.math.BigDecimal.valueOf(safeValue)
            .round(MathContext(2, RoundingMode.HALF_UP))
            .stripTrailingZeros()

        return NumberFormat.getNumberInstance(context.resourceLocale()).apply {
            // With grouping off, a value rounded to 1500 prints as "1500" rather than with a
            // separator.
            isGroupingUsed = false
            minimumFractionDigits = 0
            maximumFractionDigits = percentageDecimal.scale().coerceAtLeast(0)
        }.format(percentageDecimal) + "%"
    }

    /**
     * Zero or negative shares show the no-musician-yet text instead of a percentage.
     */
    private fun formatMusicianPercentageText(context: Context, percentage: Double): String {
        return if (percentage <= 0.0) {
            context.getString(R.string.PRACTICE_LEVEL_NO_MUSICIAN_YET)
        } else {
            context.getString(
                R.string.PRACTICE_LEVEL_TOP_PERCENT_OF_ALL_MUSICIANS,
                formatPercentage(context, percentage)
            )
        }
    }

    /**
     * Returns the matched level entry rather than only its number, so callers can read its
     * threshold.
     */
    private fun levelForMinutes(
        snapshot: PracticeLevelAnalyticsSnapshot,
        minutes: Int
    ): PracticeLevelAnalyticsLevel? {
        val practiceHours = minutes.coerceAtLeast(0) / 60.0
        // Below every threshold, the lowest known level is used.
        return snapshot.levels.lastOrNull { practiceHours >= it.minimumHours }
            ?: snapshot.levels.firstOrNull()
    }

    /**
     * Takes the first entry in list order with a higher level number, which is the next level only
     * if the list is sorted.
     */
    private fun nextLevelAfter(
        snapshot: PracticeLevelAnalyticsSnapshot,
        level: Int
    ): PracticeLevelAnalyticsLevel? {
        return snapshot.levels.firstOrNull { it.level > level }
    }

    /**
     * Null when the snapshot has no entry for exactly this level.
     */
    private fun minimumHoursForLevel(
        snapshot: PracticeLevelAnalyticsSnapshot,
        level: Int
    ): Double? {
        return snapshot.levels.firstOrNull { it.level == level }?.minimumHours
    }

    private fun nextMinimumHoursAfterLevel(
        snapshot: PracticeLevelAnalyticsSnapshot,
        level: Int
    ): Double? {
        return nextLevelAfter(snapshot, level)?.minimumHours
    }

    /**
     * Takes the first badge in list order whose inclusive range contains the level, so overlapping
     * badges resolve to the earlier one.
     */
    private fun badgeForLevel(
        snapshot: PracticeLevelAnalyticsSnapshot,
        level: Int
    ): PracticeLevelBadgeAnalytics? {
        return snapshot.badges.firstOrNull { level in it.minLevel..it.maxLevel }
    }

    /**
     * Null when no candidate key has a non-blank translation, which lets callers fall back to the
     * band name.
     */
    private fun localizedName(
        badge: PracticeLevelBadgeAnalytics,
        context: Context
    ): String? {
        val locale = context.resourceLocale()
        return locale.localeCandidates()
            .firstNotNullOfOrNull { candidate ->
                badge.localizedNames[candidate]?.takeIf { it.isNotBlank() }
            }
    }

    // Lookup keys in order of preference: full tag, Chinese script variant, bare language, English.
    private fun Locale.localeCandidates(): List<String> {
        // Hans conditions are checked first, so a Hans script or a CN or SG region wins over Hant.
        // A Chinese locale with neither a known script nor a listed region adds no script key.
        val chineseCandidate = if (language == "zh") {
            when {
                script.equals("Hans", ignoreCase = true) ||
                    country.equals("CN", ignoreCase = true) ||
                    country.equals("SG", ignoreCase = true) -> "zh-Hans"
                script.equals("Hant", ignoreCase = true) ||
                    country.equals("TW", ignoreCase = true) ||
                    country.equals("HK", ignoreCase = true) ||
                    country.equals("MO", ignoreCase = true) -> "zh-Hant"
                else -> null
            }
        } else {
            null
        }
        // zh-TW yields "zh-TW", "zh-Hant", "zh", "en". Plain English yields just "en", because
        // distinct drops the repeats.
        return listOfNotNull(
            toLanguageTag(),
            chineseCandidate,
            language.takeIf { it.isNotBlank() },
            "en"
        ).distinct()
    }

    /**
     * Uses the first locale configured on the resources, falling back to the JVM default only if
     * that is null.
     */
    private fun Context.resourceLocale(): Locale {
        return resources.configuration.locales.get(0) ?: Locale.getDefault()
    }

}
