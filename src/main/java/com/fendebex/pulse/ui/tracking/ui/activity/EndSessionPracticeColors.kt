/*
 * Bundles three Compose colours, for page, card and muted control, into one value.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import androidx.compose.ui.graphics.Color

internal data class EndSessionPracticeColors(
    val page: Color,
    val card: Color,
    val mutedControl: Color,
)
