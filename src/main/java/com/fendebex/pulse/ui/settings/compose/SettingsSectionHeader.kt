/*
 * Shows a settings section title from a string resource in a caller-chosen colour, with padding
 * taken from dimension resources. Two previews render it on a light and a dark background.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography

@Composable
fun SettingsSectionHeader(
  @StringRes headerRes: Int,
  headerColor: Color,
) {
  // Padding is set only on the start, top and bottom sides, so the end side gets no inset.
  Text(
    text = stringResource(headerRes),
    modifier = Modifier.padding(
      start = dimensionResource(R.dimen.spacing_16dp),
      top = dimensionResource(R.dimen.division_gap),
      bottom = dimensionResource(R.dimen.spacing_10dp)
    ),
    color = headerColor,
    style = FendebexTypography.bodyMedium
  )
}

/**
 * Light preview, with a grey header on a white background.
 */
@Preview(name = "Section Header Light", showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun SettingsSectionHeaderLightPreview() {
  SettingsSectionHeader(
    headerRes = R.string.MAIN_SETTINGS_HEADER_TITLE_SUPPORT,
    headerColor = Color(0xFF7D7D7D)
  )
}

/**
 * Dark preview, which uses a different string and a lighter grey header on a dark background.
 */
@Preview(name = "Section Header Dark", showBackground = true, backgroundColor = 0xFF1F2128)
@Composable
private fun SettingsSectionHeaderDarkPreview() {
  SettingsSectionHeader(
    headerRes = R.string.ABOUT_NAVTITLE,
    headerColor = Color(0xFF9B9B9B)
  )
}
