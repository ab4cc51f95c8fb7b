package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.debug.HomeStreakDebugOverride
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel

internal val StreakTitleToSubtitleGap = 8.dp
internal val StreakHeaderToTrackGap = 20.dp
internal val StreakLabelToCircleGap = 12.dp

internal val StreakTitleIconWidth = 14.dp
internal val StreakTitleIconHeight = 24.dp
internal val StreakTitleRowHeight = 25.dp
internal val StreakTitleIconGap = 6.dp
internal val StreakTitleTextTopPadding = 2.dp

internal val StreakTrackEndPadding = 16.dp
internal val StreakFirstDayWidth = 42.dp
internal val StreakDayContentWidth = 26.dp
internal val StreakCompletedBackingDiameter = 24.dp

// Disable font padding for the streak text styles
private val streakTextNoFontPadding = PlatformTextStyle(includeFontPadding = false)

internal val streakSubtitleStyle = FendebexTypography.body.copy(
  lineHeight = 16.sp,
  platformStyle = streakTextNoFontPadding
)

internal val streakDayLabelStyle = FendebexTypography.streakDayLabel.copy(
  lineHeight = 13.sp,
  platformStyle = streakTextNoFontPadding
)

@Composable
fun StreakRow(
  model: PracticeCalendarRowModel,
  modifier: Modifier = Modifier,
  spec: StreakRowPreviewSpec? = null
) {
  val context = LocalContext.current
  val parseUtils = remember { ParseUtils() }
  // Read once per composition, so a later change in registration is not picked up here.
  val isRegistered = remember(parseUtils) { parseUtils.isRegistered }
  val resolvedIsRegistered = spec?.isRegistered ?: isRegistered
  val isStreakLoadingOverride = HomeStreakDebugOverride.isLoadingForced(context)
  val isStreakCloudRefreshInProgress = spec?.isCloudRefreshInProgress
    ?: model.isStreakCloudRefreshInProgress
  // With a spec, the stored user streak counts only when preferParseStreakWhenSpecStreakNull is
  // set. Without a spec, either the model's streak or the stored one counts.
  val hasStreakData = spec?.let {
    it.streak != null ||
      (it.preferParseStreakWhenSpecStreakNull && PracticeTrackingStreak.getStreakUserObject() != null)
  } ?: (model.streak != null || PracticeTrackingStreak.getStreakUserObject() != null)
  val rowContentModifier = Modifier.padding(vertical = 16.dp)
  val rowModifier = modifier.fillMaxWidth().then(rowContentModifier)

  // A forced debug override always shows the shimmer. Otherwise it shows only during a cloud
  // refresh for a registered user with no streak yet, so guests never see it from a refresh alone.
  if (
    isStreakLoadingOverride ||
    (
      isStreakCloudRefreshInProgress &&
        resolvedIsRegistered &&
        !hasStreakData
      )
  ) {
    // This branch passes the caller's modifier without the 16dp vertical padding, so the shimmer's
    // height does not include the padding that the guest and signed-in rows get.
    StreakRowLoadingShimmer(modifier = modifier.fillMaxWidth())
  } else if (!resolvedIsRegistered) {
    StreakRowGuest(
      modifier = rowModifier,
      context = context
    )
  } else {
    // Without a spec this is always null.
    val resolvedStreak = spec?.let {
      when {
        it.streak != null -> it.streak
        it.preferParseStreakWhenSpecStreakNull -> PracticeTrackingStreak.getStreakUserObject()
        else -> null
      }
    }

    // Screen tracking runs only for real rows, not previews with a spec.
    StreakRowSignedIn(
      model = model,
      modifier = rowModifier,
      context = context,
      streak = resolvedStreak,
      shouldTrackStreakScreen = spec == null,
      todayIndexOverride = spec?.todayIndexOverride
    )
  }
}
