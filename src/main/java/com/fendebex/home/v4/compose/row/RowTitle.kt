/*
 * Draws a home-screen section header, 48dp tall and full width, with a one-line title, an optional
 * "see all" arrow and an optional share button. The title and arrow sit in an inner row that is
 * tappable only when onClick is given. The share button has its own separate tap target.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.home.v4.utils.LocalHomeColors

/**
 * Turning off includeFontPadding drops Android's extra font padding, so the 22sp text is centred
 * in the 48dp row by its glyphs alone.
 */
private val HomeSectionTitleStyle = TextStyle(
  fontSize = 22.sp,
  fontWeight = FontWeight.Normal,
  fontFamily = fendebexFontFamily,
  platformStyle = PlatformTextStyle(includeFontPadding = false)
)

private val HomeHeaderHeight = 48.dp
/**
 * Each icon is 24dp and aligned to the end of this 36dp box, which leaves 12dp of space before the
 * icon.
 */
private val HomeHeaderActionWidth = 36.dp
private val HomeHeaderIconSize = 24.dp

@Composable
fun RowTitle(
  text: String,
  modifier: Modifier = Modifier,
  showSeeAll: Boolean = false,
  onClick: (() -> Unit)? = null,
  onShareClick: (() -> Unit)? = null
) {
  val colors = LocalHomeColors.current
  Row(
    modifier = modifier
      .fillMaxWidth()
      .height(HomeHeaderHeight),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // With a null onClick the plain Modifier is used, so there is no click handling and no ripple.
    Row(
      verticalAlignment = Alignment.CenterVertically,
      modifier = Modifier.then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    ) {
      // The title never wraps; anything past one line is cut off with an ellipsis.
      Text(
        text = text,
        color = colors.sbTextColor,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style = HomeSectionTitleStyle
      )

      // This depends only on showSeeAll, so the arrow can appear even when the header has no
      // onClick.
      if (showSeeAll) {
        Box(
          modifier = Modifier.size(width = HomeHeaderActionWidth, height = HomeHeaderHeight),
          contentAlignment = Alignment.CenterEnd
        ) {
          Icon(
            painter = painterResource(id = R.drawable.ic_home_see_all),
            contentDescription = null,
            tint = Color.Unspecified,
            modifier = Modifier.size(HomeHeaderIconSize)
          )
        }
      }
    }

    if (onShareClick != null) {
      Box(
        modifier = Modifier
          .size(width = HomeHeaderActionWidth, height = HomeHeaderHeight)
          .clickable(onClick = onShareClick),
        contentAlignment = Alignment.CenterEnd
      ) {
        Icon(
          painter = painterResource(id = com.fendebex.home.R.drawable.ic_home_header_share),
          contentDescription = null,
          tint = colors.sbTextColor,
          modifier = Modifier.size(HomeHeaderIconSize)
        )
      }
    }
  }
}
