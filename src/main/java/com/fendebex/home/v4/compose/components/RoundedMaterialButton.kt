/*
 * Renders a Material 3 button with fully rounded ends and a text label, plus a preview. The button
 * sits inside a CompositionLocalProvider that sets the minimum interactive size to zero. Button
 * takes the caller's modifier, container color and padding. The Text then layers contentColor,
 * SemiBold weight, the custom font family, zero letter spacing and the no-font-padding platform
 * style over textStyle.
 */
package com.fendebex.home.v4.compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.utils.myCustomFontFamily

@Composable
fun RoundedMaterialButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color,
    contentColor: Color,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(
        horizontal = 24.dp,
        vertical = 11.5.dp
    ),
    textStyle: TextStyle = FendebexTypography.bodyMediumSemiBold.copy(lineHeight = 17.sp)
) {
    // Drop the minimum interactive size so the button keeps its own height.
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentSize provides 0.dp
    ) {
        // defaultMinSize only applies when the incoming constraints have no minimum width, so here
        // it sets a 1.dp floor.
        val finalModifier = modifier.defaultMinSize(minWidth = 1.dp)

        // With the default padding and textStyle, the content is 11.5 + 17 + 11.5 = 40 units tall
        // at font scale 1. The 50.dp corner radius is clamped to half the height, so both ends
        // become semicircles. The explicit color, fontWeight and fontFamily given to Text override
        // what textStyle carries.
        Button(
            onClick = onClick,
            modifier = finalModifier,
            enabled = enabled,
            shape = RoundedCornerShape(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = containerColor),
            contentPadding = contentPadding
        ) {
            // Keep exact custom typography and disable font padding expansion.
            Text(
                text = text,
                color = contentColor,
                fontWeight = FontWeight.SemiBold,
                fontFamily = myCustomFontFamily,
                textAlign = TextAlign.Center,
                style = textStyle.copy(
                    letterSpacing = 0.sp,
                    platformStyle = buttonTextNoFontPadding
                )
            )
        }
    }
}

/**
 * A single top-level instance shared by every button. includeFontPadding = false removes the
 * platform's extra font padding, so the line height alone sizes the text.
 */
private val buttonTextNoFontPadding = PlatformTextStyle(
    includeFontPadding = false
)

/**
 * Shows one full-width button inset by 16.dp, using the Primary500 color from the commons
 * resources.
 */
@Preview(showBackground = true)
@Composable
private fun RoundedMaterialButtonPreview() {
    RoundedMaterialButton(
        text = "Learn more",
        onClick = { },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        containerColor = colorResource(id = R.color.Primary500),
        contentColor = Color.White
    )
}
