package com.fendebex.home.v4.compose.row

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.fendebex.commons.R
import com.fendebex.home.v4.utils.LocalHomeColors

private data class StreakTrackColors(
    val trackBorder: Color,
    val trackBackground: Color,
    val inactiveCircle: Color,
    val inactiveText: Color,
    val inactiveDot: Color,
    val activeCircle: Color,
    val activeText: Color
)

@Composable
private fun rememberStreakTrackColors(isDark: Boolean): StreakTrackColors {
    val context = LocalContext.current
    val homeColors = LocalHomeColors.current
    /**
     * Cached across recompositions and rebuilt only when the context, the home palette or isDark
     * changes, so the resource lookup does not run on every frame.
     */
    return remember(context, homeColors, isDark) {
        if (isDark) {
            // In dark mode all seven roles get this one resolved color, so active and inactive
            // states draw alike.
            val dark = Color(ContextCompat.getColor(context, R.color.neutral600dark))
            StreakTrackColors(
                trackBorder = dark,
                trackBackground = dark,
                inactiveCircle = dark,
                inactiveText = dark,
                inactiveDot = dark,
                activeCircle = dark,
                activeText = dark
            )
        } else {
            // The light palette comes straight from LocalHomeColors.
            StreakTrackColors(
                trackBorder = homeColors.trackingHighlightColor,
                trackBackground = homeColors.neutral200,
                inactiveCircle = homeColors.neutral600,
                inactiveText = homeColors.sbTextColor,
                inactiveDot = homeColors.neutral600,
                activeCircle = homeColors.neutral800,
                activeText = homeColors.sbTextColor
            )
        }
    }
}
