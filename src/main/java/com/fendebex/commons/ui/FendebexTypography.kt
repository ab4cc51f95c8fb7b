package com.fendebex.commons.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fendebex.fonts.R

/**
 * Each weight maps to its own Inter file. A weight not listed here resolves to the closest one
 * that is.
 */
internal val FendebexFontFamily: FontFamily = FontFamily(
  Font(R.font.inter_regular, weight = FontWeight.Normal),
  Font(R.font.inter_medium, weight = FontWeight.Medium),
  Font(R.font.inter_bold, weight = FontWeight.Bold),
  Font(R.font.inter_semibold, weight = FontWeight.SemiBold)
)

/**
 * Only Normal and Bold exist, so other weights fall back to one of these.
 */
internal val FendebexTitleFontFamily: FontFamily = FontFamily(Font(R.font.merriweather_regular, weight = FontWeight.Normal), Font(R.font.merriweather_bold, weight = FontWeight.Bold))

/** The two families as the app's screens read them. */
@get:JvmName("fendebexFontFamilyValue")
val fendebexFontFamily: FontFamily get() = FendebexFontFamily
fun getFendebexFontFamily(): FontFamily = FendebexFontFamily
val fendebexTitleFontFamily: FontFamily get() = FendebexTitleFontFamily

internal val TextMedium = 16.sp

/**
 * The app's text styles. Body and title styles use Inter; the *Title and Merriweather styles use
 * Merriweather. Sizes follow the names: small 12sp, medium 14sp, body 16sp, large 18sp and up.
 */
object FendebexTypography {

    val bodySmall = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp)

    val bodySmallSemiBold = bodySmall.copy(fontWeight = FontWeight.SemiBold)

    val bodyMedium = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 20.sp)

    val bodyMediumSemiBold = bodyMedium.copy(fontWeight = FontWeight.SemiBold)

    val body = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Normal, fontSize = TextMedium, lineHeight = 22.sp)

    val bodySemiBold = body.copy(fontWeight = FontWeight.SemiBold)

    val bodyLarge = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Normal, fontSize = 18.sp, lineHeight = 24.sp)

    val titleMedium = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, lineHeight = 24.sp)

    val titleMediumBold = titleMedium.copy(fontWeight = FontWeight.Bold)

    val titleLarge = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 26.sp)

    val titleLargeNormal = titleLarge.copy(fontWeight = FontWeight.Normal)

    val titleExtraLarge = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 34.sp)

    val titleExtraLargeNormal = titleExtraLarge.copy(fontWeight = FontWeight.Normal)

    val topAppBarTitle = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, lineHeight = 24.sp)

    val headlineMediumTitle = TextStyle(fontFamily = FendebexTitleFontFamily, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 36.sp)

    val headlineMediumMerriweatherBold = headlineMediumTitle

    val displaySmallTitle = TextStyle(fontFamily = FendebexTitleFontFamily, fontWeight = FontWeight.Bold, fontSize = 36.sp, lineHeight = 44.sp)

    val buttonLabel = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.SemiBold, fontSize = TextMedium, lineHeight = 22.sp)

    val popupMenuItem = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Normal, fontSize = TextMedium, lineHeight = 22.sp)

    val streakDayLabel = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp)

    val highScoreLabel = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 20.sp)

    val highScoreValue = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Normal, fontSize = 22.sp, lineHeight = 28.sp)

    val highScoreValueBold = highScoreValue.copy(fontWeight = FontWeight.Bold)

    val highScoreValueUnit = TextStyle(fontFamily = FendebexFontFamily, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 20.sp)
}
