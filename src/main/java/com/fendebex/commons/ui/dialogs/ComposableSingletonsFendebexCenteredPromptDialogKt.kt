/*
 * Holds one shared composable lambda that draws the fixed text "LEVEL 20" in white, centered in
 * its enclosing box with the bold high-score text style.
 */
package com.fendebex.commons.ui.dialogs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.fendebex.commons.ui.FendebexTypography

/**
 * As an object property, the lambda is created once and the same instance is reused wherever it is
 * passed.
 */
internal object ComposableSingletonsFendebexCenteredPromptDialogKt {
    // Sample content shown centered inside a PromptSurface.
    internal val centeredLevelText: @Composable BoxScope.() -> Unit = {
        Text(
            text = "LEVEL 20",
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            style = FendebexTypography.highScoreValueBold,
        )
    }
}
