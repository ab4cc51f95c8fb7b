/*
 * Draws a full-width, 45dp strip whose vertical gradient runs from transparent at the top to a
 * theme color at the bottom, with light and dark previews that each place it in a Column.
 */
package com.fendebex.pulse.ui.common.compose

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Full-width, 45dp tall vertical gradient shadow that fades from transparent
 * into the theme's neutral200 color.
 */
@Composable
fun OnboardingBottomGradientShadow(
    modifier: Modifier = Modifier,
) {
    // The end color is looked up from the neutral200 theme attribute on each composition, so it
    // follows the active theme instead of being a fixed value.
    val themeColor = getThemeColor(R.attr.neutral200)

    // The caller's modifier comes before the size and background steps, so a caller padding of
    // 16dp narrows the area that fillMaxWidth fills and the gradient covers.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(45.dp)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                    Color.Transparent,
                        themeColor
                )
            )
        )
    )
}

@Preview(name = "Light", showBackground = true)
@Composable
private fun OnboardingBottomGradientShadowLightPreview() {
    Column{
        OnboardingBottomGradientShadow()
    }
}

/**
 * Night UI mode lets this preview show how the same attribute lookup renders under the dark
 * configuration.
 */
@Preview(
    name = "Dark",
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES
)
@Composable
private fun OnboardingBottomGradientShadowDarkPreview() {
    Column{
        OnboardingBottomGradientShadow()
    }
}
