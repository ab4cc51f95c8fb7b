package com.fendebex.commons.ui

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

internal val TextMedium = 16.sp
