/*
 * Draws a title above an optional subtitle in a column, taking the gap and subtitle style from the
 * two-line row defaults, and previews three cases. Callers supply the colours, and any padding or
 * minimum height comes in through the modifier, as the preview shows.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
internal fun FendebexTwoLineText(
  title: String,
  subtitle: String?,
  titleColor: Color,
  subtitleColor: Color,
  modifier: Modifier = Modifier,
  titleMaxLines: Int = 1,
  subtitleMaxLines: Int = 1,
  titleStyle: TextStyle = FendebexTwoLineRowDefaults.titleStyle
) {
  // spacedBy with CenterVertically puts a 4dp gap between the two texts and centres them as a
  // group when the modifier makes the column taller than its content, as the preview's minimum
  // height does.
  Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(FendebexTwoLineRowDefaults.textGap, Alignment.CenterVertically), horizontalAlignment = Alignment.Start) {
    Text(
      text = title,
      color = titleColor,
      overflow = TextOverflow.Ellipsis,
      maxLines = titleMaxLines,
      style = titleStyle
    )
    // A null, empty or whitespace-only subtitle adds no second Text, so no gap is added either and
    // the title is centred alone.
    if (!subtitle.isNullOrBlank()) {
      Text(
        text = subtitle,
        color = subtitleColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = subtitleMaxLines,
        style = FendebexTwoLineRowDefaults.subtitleStyle
      )
    }
  }
}

@Suppress("UnusedPrivateMember")
@Preview(name = "Two-line text variants", showBackground = true)
@Composable
private fun FendebexTwoLineTextPreview() {
  Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
    // Covers a short subtitle, one long enough to wrap (the preview lifts its line limit), and
    // null, which takes the title-only path.
    listOf("Navigation bar items" to "5", "A longer settings title" to "A longer description that must wrap without losing its vertical padding.", "Title only" to null).forEach { (title, subtitle) ->
      FendebexTwoLineText(
        title = title,
        subtitle = subtitle,
        titleColor = Color.Black,
        subtitleColor = Color.DarkGray,
        modifier =
          Modifier.fillMaxWidth()
            .defaultMinSize(minHeight = FendebexTwoLineRowDefaults.minHeight)
            .padding(
              horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
              vertical = FendebexTwoLineRowDefaults.verticalPadding
            ),
        subtitleMaxLines = Int.MAX_VALUE
      )
    }
  }
}
