/*
 * Builds the settings footer text by filling a localized template with a version string and the
 * current year, then shows it centered, full width, with 24 dp padding and the given color. The
 * two previews differ only in the text color they pass.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import java.time.Year

@Composable
fun SettingsFooter(
    color: Color
) {
    val appVersion = "1.34.0"
    // Placeholders are swapped with plain string replacement, not format calls: "%d" takes the
    // version and "%y" takes the current year from the system clock, so a template "v%d %y"
    // becomes "v1.34.0 " plus the year.
    val footerText = stringResource(R.string.MAIN_SETTINGS_FOOTER_TITLE)
        .replace("%d", appVersion)
        .replace("%y", Year.now().toString())

    Text(
        text = footerText,
        color = color,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 24.dp),
        textAlign = TextAlign.Center,
        style = FendebexTypography.body
    )
}

@Preview(showBackground = true, showSystemUi = false, name = "Settings footer light")
@Composable
private fun SettingsFooterLightPreview() {
    SettingsFooter(color = Color(0xFF6B717A))
}

@Preview(showBackground = true, showSystemUi = false, name = "Settings footer dark")
@Composable
private fun SettingsFooterDarkPreview() {
    SettingsFooter(color = Color(0xFFB3B8C0))
}
