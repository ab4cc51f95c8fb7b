/*
 * Draws a pill-shaped, 36dp-high Material 3 button whose container, label and ripple colors come
 * from the current Android theme, falling back to light or dark color resources. Each color is
 * looked up through resolveThemeColor, which reads the theme from LocalContext. The button is then
 * composed inside a CompositionLocalProvider that supplies the tinted ripple. Two previews render
 * the disabled state in a padded column.
 */
package com.fendebex.pulse.ui.common.compose

import android.util.TypedValue
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography

@Composable
fun GrayRoundedButton(
  modifier: Modifier = Modifier,
  text: String,
  onClick: () -> Unit,
  enabled: Boolean = true
) {
  val neutral600 = resolveThemeColor(
    R.attr.neutral600,
    R.color.neutral600light,
    R.color.neutral600dark
  )
  val rippleHighlightColor = resolveThemeColor(
    R.attr.defaultHighlightColor,
    R.color.defaultHighlightColorLight,
    R.color.defaultHighlightColorDark
  )
  val titleColor = resolveThemeColor(
    R.attr.neutral900,
    R.color.neutral900light,
    R.color.neutral900dark
  )

  // Default (bounded) ripple tinted with the highlight color
  val settingsRipple = ripple(
    color = rippleHighlightColor
  )
  // Supplies the tinted ripple as LocalIndication to everything composed inside this block,
  // including the Button.
  CompositionLocalProvider(
    LocalIndication provides settingsRipple
  ) {
    Button(
      modifier = modifier.height(36.dp),
      onClick = onClick,
      enabled = enabled,
      shape = RoundedCornerShape(50.dp),
      colors = ButtonDefaults.buttonColors(
        containerColor = neutral600,
        contentColor = titleColor,
        disabledContainerColor = neutral600.copy(alpha = 0.5f),
        disabledContentColor = titleColor.copy(alpha = 0.7f)
      ),
      contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
    ) {
      val font = FontFamily(
        Font(com.fendebex.fonts.R.font.inter_semibold)
      )
      Text(
        text = text,
        fontSize = FendebexTypography.body.fontSize,
        fontFamily = font
      )
    }
  }
}

// Resolves a theme color attribute, falling back to the light or dark color resource
@Composable
private fun resolveThemeColor(attr: Int, lightResId: Int, darkResId: Int): Color {
  val context = LocalContext.current
  val isDarkTheme = isSystemInDarkTheme()
  val typedValue = TypedValue()
  // With resolveRefs set to true, attribute references are followed, so typedValue holds the final
  // value or the resource it points to.
  val resolved = context.theme.resolveAttribute(attr, typedValue, true)
  if (resolved) {
    // A nonzero resourceId means the value came from a resource, so it is loaded through
    // ContextCompat to get a single color int.
    if (typedValue.resourceId != 0) {
      return Color(ContextCompat.getColor(context, typedValue.resourceId))
    }
    // Otherwise only an inline color literal is accepted; any other value type falls through to
    // the fallback.
    if (typedValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
      return Color(typedValue.data)
    }
  }
  // Reached when the attribute is absent from the theme or holds no usable color; the choice
  // follows the system dark setting, not the app theme.
  val fallbackRes = if (isDarkTheme) darkResId else lightResId
  return Color(ContextCompat.getColor(context, fallbackRes))
}

@Preview(showBackground = true)
@Composable
private fun GrayRoundedButtonLightPreview() {
  Column(modifier = Modifier.padding(16.dp)) {
    GrayRoundedButton(
      modifier = Modifier.fillMaxWidth(),
      text = "Pause",
      onClick = {},
      enabled = false
    )
  }
}

/**
 * Uses the same arguments as the light preview, so both show the disabled button.
 */
@Preview(showBackground = true)
@Composable
private fun GrayRoundedButtonDarkPreview() {
  Column(modifier = Modifier.padding(16.dp)) {
    GrayRoundedButton(
      modifier = Modifier.fillMaxWidth(),
      text = "Pause",
      onClick = {},
      enabled = false
    )
  }
}
