/*
 * Renders the high-scores section: a title, then one rounded box per entry in model.scores. On
 * tablets the boxes are split into two equal-width columns; otherwise they are stacked in a single
 * column. Each box chooses its icon, tint, label, value and suffix by matching the score's id
 * string, and ids not listed here fall back to the model's own title and value. The "song" value
 * is shown with an optional play-count suffix and the "install" value as plain text. Every other
 * value goes through valueGroupRegex, which splits it into number/unit pairs with bold numbers and
 * smaller unit text.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.model.scores.HighScoreModel
import com.fendebex.home.v4.model.scores.HighScoresRowModel
import com.fendebex.home.v4.utils.HomeColors
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.isTablet

private const val SCORE_BOX_CORNER_RADIUS_DP = 16
/**
 * Captures a digit run, whitespace, then the shortest stretch of non-digit text that ends before
 * the next whitespace-plus-digits or at the end of the string. For example, "2 h 15 min" gives
 * ("2","h") and ("15","min"). Text before the first digit is skipped, and a bare "42" gives no
 * match.
 */
private val valueGroupRegex = Regex("(\\d+)\\s+([^\\d]+?)(?=\\s+\\d+|$)")

/**
 * The "time" and "sessions" ids and any unknown id all share the hash icon.
 */
private fun iconResId(model: HighScoreModel): Int =
    when (model.id) {
        "streak"   -> R.drawable.ic_high_score_longest_streak
        "time"     -> R.drawable.ic_high_score_hash
        "sessions" -> R.drawable.ic_high_score_hash
        "song"     -> R.drawable.ic_high_score_music
        "install"  -> R.drawable.ic_high_score_first_app_install
        "session"  -> R.drawable.ic_high_score_longest_practice
        "videos"   -> R.drawable.ic_high_score_video
        else       -> R.drawable.ic_high_score_hash
    }

/**
 * This tint is applied to both the icon and the label. The value text always uses sbTextColor,
 * which is also the fallback tint for unknown ids.
 */
@Composable
private fun rowColor(model: HighScoreModel, colors: HomeColors): Color =
    when (model.id) {
        "streak"   -> colors.trackingHighlightColor
        "time"     -> colors.trackingHighlightColor
        "sessions" -> colors.trackingHighlightColor
        "song"     -> colors.defaultHighlightColor
        "install"  -> colors.defaultHighlightColor
        "session"  -> colors.trackingHighlightColor
        "videos"   -> colors.blueThemed
        else       -> colors.sbTextColor
    }

@Composable
fun HighScoresRow(model: HighScoresRowModel) {
    val tablet = isTablet()
    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitle(text = stringResource(R.string.HOME_CARD_HIGH_SCORES))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (tablet) {
                // Rounds up so that the left column gets the extra item. For example, 5 scores
                // give half = 3, so 3 go left and 2 go right. A single score leaves the right
                // column empty, but it still takes half the width.
                val half = (model.scores.size + 1) / 2
                val left = model.scores.take(half)
                val right = model.scores.drop(half)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Equal weights keep both columns the same width no matter how many items each
                    // one holds.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        left.forEach { score -> ScoreItem(score) }
                    }
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        right.forEach { score -> ScoreItem(score) }
                    }
                }
            } else {
                // Phone layout: every score is stacked in list order, 8 dp apart.
                model.scores.forEach { score -> ScoreItem(score) }
            }
        }
    }
}

@Composable
fun ScoreItem(score: HighScoreModel) {
    val colors = LocalHomeColors.current
    val shape = RoundedCornerShape(SCORE_BOX_CORNER_RADIUS_DP.dp)
    // The result depends only on the id, so every box with the same id gets the same tint.
    val valueColor = rowColor(score, colors)
    val sbNeutral800 = colors.sbTextColor
    val label = localizedLabel(score)
    val value = localizedValue(score)
    // The suffix is always computed, but only the "song" branch below displays it.
    val valueSuffix = localizedValueSuffix(score)

    // Padding is applied after the background, so the grey fills the whole rounded shape and the
    // content is inset 16 dp horizontally and 13 dp vertically.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.neutral200, shape = shape)
            .padding(horizontal = 16.dp, vertical = 13.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Label row: icon + text
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(iconResId(score)),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = valueColor
                )
                Text(
                    text = label,
                    style = FendebexTypography.highScoreLabel,
                    color = valueColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // The id decides the value layout. Any id other than "song" or "install" is parsed
            // into number/unit groups.
            when (score.id) {
                "song" -> Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The weight gives the song title whatever width the suffix leaves, so a long
                    // title is cut with an ellipsis instead of pushing the suffix out.
                    Text(
                        text = value,
                        style = FendebexTypography.highScoreValue,
                        color = sbNeutral800,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (valueSuffix != null) {
                        // The 3 dp bottom padding lifts the smaller suffix text off the bottom
                        // edge of the bottom-aligned row.
                        Text(
                            text = valueSuffix,
                            style = FendebexTypography.highScoreValueUnit,
                            color = sbNeutral800,
                            modifier = Modifier.padding(start = 4.dp, bottom = 3.dp),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                "install" -> Text(
                    text = value,
                    style = FendebexTypography.highScoreValue,
                    color = sbNeutral800,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                else -> HighScoreGroupedValue(value, sbNeutral800)
            }
        }
    }
}

@Composable
private fun HighScoreGroupedValue(value: String, sbNeutral800: Color) {
    // Each pair is the digit run and the trimmed unit text. Trimming removes trailing whitespace
    // that the lazy unit group can keep when it runs to the end of the string.
    val groups = valueGroupRegex.findAll(value)
        .map { match -> match.groupValues[1] to match.groupValues[2].trim() }
        .toList()
    // If nothing parses (for example "None" or a lone number), the whole string is shown unchanged
    // in the regular value style.
    if (groups.isEmpty()) {
        Text(
            text = value,
            style = FendebexTypography.highScoreValue,
            color = sbNeutral800,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Pairs sit 8 dp apart, and each number sits 4 dp from its unit.
        groups.forEach { (number, unit) ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                Text(
                    text = number,
                    style = FendebexTypography.highScoreValueBold,
                    color = sbNeutral800,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = unit,
                    style = FendebexTypography.highScoreValueUnit,
                    color = sbNeutral800,
                    modifier = Modifier.padding(bottom = 3.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Known ids get a localized string resource. Unknown ids show model.title exactly as supplied.
 */
@Composable
private fun localizedLabel(model: HighScoreModel): String =
    when (model.id) {
        "install" -> stringResource(R.string.PERSONAL_HIGH_SCORE_FIRST_APP_INSTALL)
        "streak" -> stringResource(R.string.PERSONAL_HIGH_SCORE_LONGEST_PRACTICE_STREAK)
        "time" -> stringResource(R.string.WIDGET_PRACTICE_TIME_TITLE)
        "sessions" -> stringResource(R.string.PRACTICE_STATS_ALL_SESSIONS)
        "videos" -> stringResource(R.string.PERSONAL_HIGH_SCORE_LEARN_VIDEOS_WATCHED)
        "session" -> stringResource(R.string.PERSONAL_HIGH_SCORE_LONGEST_PRACTICE_SESSION)
        "song" -> stringResource(R.string.PERSONAL_HIGH_SCORE_MOST_PLAYED_SONG)
        else -> model.title
    }

@Composable
private fun localizedValue(model: HighScoreModel): String =
    when {
        // Only values starting with "0 " are rebuilt, as "0 " plus a localized unit. For example,
        // a "streak" value of "0 days" becomes "0 " followed by the daily plural string. Non-zero
        // values pass through untouched, and "time" and "session" share the minutes string.
        model.id == "streak" && model.value.startsWith("0 ") ->
            "0 " + stringResource(R.string.PRACTICE_STREAK_TYPE_DAILY_PLURAL)
        model.id == "time" && model.value.startsWith("0 ") ->
            "0 " + stringResource(R.string.PRACTICE_TRACKING_TOTAL_MINUTES)
        model.id == "session" && model.value.startsWith("0 ") ->
            "0 " + stringResource(R.string.PRACTICE_TRACKING_TOTAL_MINUTES)
        model.id == "sessions" && model.value.startsWith("0 ") ->
            "0 " + stringResource(R.string.LOCK_SCREEN_WIDGET_SESSIONS)
        // This needs an exact, case-sensitive match on "None". Any other song value is shown as
        // given.
        model.id == "song" && model.value == "None" ->
            stringResource(R.string.NONE_MOST_PLAYED_SONG)
        else -> model.value
    }

@Composable
private fun localizedValueSuffix(model: HighScoreModel): String? {
    // A null subtitle means no suffix is drawn.
    val suffix = model.subtitle ?: return null
    // The case-insensitive "time" check also matches "times". For a song subtitle such as "Played
    // 12 times", the first digit run (12) fills the localized played-times string.
    if (model.id == "song" && suffix.contains("time", ignoreCase = true)) {
        // toIntOrNull returns null for a digit run too large for an Int. In that case, or when
        // there are no digits at all, the raw subtitle is returned below.
        val count = Regex("\\d+").find(suffix)?.value?.toIntOrNull()
        if (count != null) {
            return stringResource(R.string.PERSONAL_HIGH_SCORE_PLAYED_TIMES, count)
        }
    }
    // Subtitles for ids other than "song", and song subtitles without a usable count, are shown
    // unchanged.
    return suffix
}
