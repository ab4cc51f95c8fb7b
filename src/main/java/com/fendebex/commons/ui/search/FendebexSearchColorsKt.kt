/*
 * Builds a search colour set from theme attributes, with each entry overridable by parameter; the
 * primary colour comes from a fixed colour resource instead of a theme attribute.
 */
package com.fendebex.commons.ui.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fendebex.commons.R
import com.fendebex.commons.ui.fendebexThemeAttrColor

/**
 * resultContainer defaults to whatever field resolves to, so overriding field alone also changes
 * result containers.
 */
@Composable
fun fendebexSearchColors(
  background: Color = fendebexThemeAttrColor(R.attr.neutral100),
  field: Color = fendebexThemeAttrColor(R.attr.neutral200),
  text: Color = fendebexThemeAttrColor(R.attr.neutral900),
  secondaryText: Color = fendebexThemeAttrColor(R.attr.neutral800),
  navigationContainer: Color = fendebexThemeAttrColor(R.attr.neutral500),
  primary: Color = androidx.compose.ui.res.colorResource(R.color.Primary500),
  resultContainer: Color = field,
): FendebexSearchColors = FendebexSearchColors(
  background = background,
  field = field,
  text = text,
  secondaryText = secondaryText,
  navigationContainer = navigationContainer,
  primary = primary,
  resultContainer = resultContainer,
)
