/*
 * Holds shared height, padding, gap and text styles for two-line rows; only the minimum height
 * reads a dimension resource, so it can be read only during composition.
 */
package com.fendebex.commons.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R

internal object FendebexTwoLineRowDefaults {
  val minHeight: Dp
    @Composable get() = dimensionResource(R.dimen.fendebex_two_line_row_min_height)

  val horizontalPadding: Dp = 16.dp
  val verticalPadding: Dp = 12.dp

  val textGap: Dp = 4.dp

  val titleStyle: TextStyle = FendebexTypography.titleLargeNormal
  val subtitleStyle: TextStyle = FendebexTypography.bodyMedium
}
