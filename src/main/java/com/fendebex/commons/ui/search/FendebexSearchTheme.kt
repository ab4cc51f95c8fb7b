/*
 * Wraps content in a MaterialTheme built from a FendebexSearchColors set and an optional body text
 * style, with the expressive motion scheme. The enclosing theme's colors and typography are
 * copied, so any role not overridden here keeps its outer value.
 */
package com.fendebex.commons.ui.search

import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fendebex.commons.ui.FendebexTypography

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun FendebexSearchTheme(
    colors: FendebexSearchColors,
    style: TextStyle = FendebexTypography.titleLargeNormal,
    content: @Composable () -> Unit,
) {
    // A few search colors fill many roles: every surface and container tier becomes either
    // background or field, and text and secondaryText act as the on-colors and outline.
    val scheme = MaterialTheme.colorScheme.copy(
        primary = colors.primary,
        background = colors.background,
        onBackground = colors.text,
        surface = colors.background,
        onSurface = colors.text,
        surfaceVariant = colors.field,
        onSurfaceVariant = colors.secondaryText,
        outline = colors.secondaryText,
        outlineVariant = colors.field,
        surfaceContainer = colors.background,
        surfaceContainerHigh = colors.field,
        surfaceContainerHighest = colors.field,
        surfaceContainerLow = colors.background,
    )
    // Only bodyLarge follows the style parameter; the other four slots use fixed Fendebex styles
    // with a weight or size change.
    val typography = MaterialTheme.typography.copy(
        titleMedium = FendebexTypography.titleLargeNormal.copy(fontWeight = FontWeight.Medium),
        bodyLarge = style,
        bodyMedium = FendebexTypography.bodyMedium,
        labelLarge = FendebexTypography.bodyMedium.copy(fontWeight = FontWeight.Medium),
        labelSmall = FendebexTypography.bodySmall.copy(fontSize = 11.sp),
    )
    MaterialTheme(
        colorScheme = scheme,
        motionScheme = MotionScheme.expressive(),
        typography = typography,
    ) {
        // Plain Text and Icon calls in content draw in colors.text unless a Material surface
        // provides its own content color.
        CompositionLocalProvider(LocalContentColor provides colors.text) {
            content()
        }
    }
}
