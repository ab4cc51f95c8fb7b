package com.fendebex.commons.ui.search

import androidx.compose.ui.graphics.Color

/**
 * Colours for the search UI. Use fendebexSearchColors to get the theme defaults.
 */
data class FendebexSearchColors(
  val background: Color,
  val field: Color,
  val text: Color,
  val secondaryText: Color,
  val navigationContainer: Color,
  val primary: Color,
  val resultContainer: Color,
)
