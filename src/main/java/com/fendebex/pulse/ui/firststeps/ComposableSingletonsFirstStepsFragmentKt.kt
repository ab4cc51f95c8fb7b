/*
 * Holds one shared composable lambda, scoped to RowScope, that draws the first-steps wearable
 * setup button label as white text, using the body font size from FendebexTypography, an Inter
 * regular font family and slight letter spacing.
 */
package com.fendebex.pulse.ui.firststeps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography

internal object `ComposableSingletons$FirstStepsFragmentKt` {
    /**
     * As a RowScope extension it can only be invoked inside row content, such as a Material
     * button's content slot.
     */
    internal val `lambda$11518999`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.FIRST_STEPS_WELCOME_SETUP_WEARABLE_BUTTON),
                fontSize = FendebexTypography.body.fontSize,
                fontFamily = FontFamily(
                    Font(
                        resId = com.fendebex.fonts.R.font.inter_regular
                    )
                ),
                letterSpacing = 0.05.sp,
                color = Color.White
            )
        }

}
