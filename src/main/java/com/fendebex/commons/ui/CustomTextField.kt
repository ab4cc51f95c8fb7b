/*
 * A Material 3 text field composable that keeps its own TextFieldValue so it can control where the
 * cursor sits, while the caller only ever sees plain strings. The caller's value reaches the local
 * state through a keyed LaunchedEffect, and edits go to the local state first and are then
 * forwarded as text. The corner shape comes from an explicit shape, then from a grouped position,
 * then from a 16dp default. Keyboard options are rebuilt for password or typed fields. Default
 * colors are resolved from theme attributes through LocalContext, and the previews swap that
 * context to show light and dark themes.
 */
package com.fendebex.commons.ui

import android.content.res.Configuration
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.annotation.AttrRes
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.fendebex.commons.R

@Composable
fun CustomTextField(value: String,
                    onValueChange: (String) -> Unit,
                    label: String,
                    modifier: Modifier = Modifier,
                    enabled: Boolean = true,
                    readOnly: Boolean = false,
                    singleLine: Boolean = true,
                    fieldPosition: CustomTextFieldPosition? = null,
                    fieldGroupCornerStyle: CustomTextFieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.STANDARD,
                    fontFamily: FontFamily? = null,
                    isPassword: Boolean = false,
                    keyboardType: KeyboardType? = null,
                    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
                    keyboardActions: KeyboardActions = KeyboardActions.Default,
                    visualTransformation: VisualTransformation = VisualTransformation.None,
                    shape: Shape? = null,
                    height: androidx.compose.ui.unit.Dp = 56.dp,
                    backgroundColor: androidx.compose.ui.graphics.Color = themeColor(R.attr.neutral200),
                    textColor: androidx.compose.ui.graphics.Color = themeColor(R.attr.neutral900),
                    labelColor: androidx.compose.ui.graphics.Color = themeColor(R.attr.neutral800),
                    cursorColor: androidx.compose.ui.graphics.Color = themeColor(R.attr.defaultHighlightColor),
                    textStyle: TextStyle = FendebexTypography.titleLargeNormal,
                    labelStyle: TextStyle = FendebexTypography.bodySmall,
                    centeredLabelStyle: TextStyle = FendebexTypography.titleLargeNormal,
                    disabledAlpha: Float = 0.5f,
                    trailingIcon: (@Composable () -> Unit)? = null,
                    placeCursorAtEndOnFocus: Boolean = false
                    ) {
    // The same interaction source is passed to TextField, so isFocused tracks that field's own
    // focus; it drives both the label style and the cursor-on-focus effect.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // The remember has no key, so value seeds the state only once; later changes to value arrive
    // through the effect below. The cursor starts at the end, so "abc" gives TextRange(3).
    var fieldValue by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }

    // Sync external value changes into the field, placing the cursor at the end.
    LaunchedEffect(value) {
        // When the caller echoes back text the user just typed, the texts match and the selection
        // is left alone; without this check every keystroke would move the cursor to the end.
        if (fieldValue.text != value) {
            fieldValue = TextFieldValue(value, TextRange(value.length))
        }
    }
    // Keyed on focus, so the effect reruns on both gaining and losing focus; the condition below
    // skips the loss case.
    LaunchedEffect(isFocused, placeCursorAtEndOnFocus) {
        if (isFocused && placeCursorAtEndOnFocus) {
            // Collapses the selection to the end of the text, so "hello" becomes TextRange(5) and
            // any selected range is dropped.
            fieldValue = fieldValue.copy(selection = TextRange(fieldValue.text.length))
        }
    }

    val text = fieldValue.text
    // An explicit shape always wins; otherwise a grouped position picks its shape, and a field
    // with neither gets 16dp on all corners.
    val effectiveClipShape = shape ?: fieldPosition?.let {
        customTextFieldGroupedShape(it, fieldGroupCornerStyle)
    } ?: RoundedCornerShape(16.dp)
    // Only fields with a group position are forced to full width; a standalone field keeps
    // whatever width the caller's modifier gives it.
    val effectiveModifier = if (fieldPosition != null) {
        modifier.fillMaxWidth()
    } else {
        modifier
    }
    // The same optional font family override is applied to the text style and to both label
    // styles.
    val focusedTextStyle = withOptionalFontFamily(textStyle, fontFamily)
    val labelStyleCompat = withOptionalFontFamily(labelStyle, fontFamily)
    val centeredLabelStyleCompat = withOptionalFontFamily(centeredLabelStyle, fontFamily)

    // Keep the label visually embedded only while empty and unfocused.
    val showEmbeddedLabel = text.isEmpty() && !isFocused

    // Returns the caller's options unchanged unless isPassword is set or keyboardType is given.
    val effectiveKeyboardOptions = keyboardOptions.withAuthShortcuts(isPassword, keyboardType)
    // A password field always masks its text and ignores the caller's visualTransformation.
    val effectiveVisualTransformation =
        if (isPassword) PasswordVisualTransformation() else visualTransformation
    // A disabled field is faded with alpha over the whole composable, label and trailing icon
    // included. The disabled colors below equal the enabled ones, so alpha is the only visual cue.
    val textFieldModifier = effectiveModifier
        .height(height)
        .alpha(if (enabled) 1f else disabledAlpha)
    // The edit callback stores the full TextFieldValue, selection included, before passing only
    // its text to the caller.
    TextField(
        value = fieldValue,
        onValueChange = { updatedValue ->
            fieldValue = updatedValue
            onValueChange(updatedValue.text)
        },
        modifier = textFieldModifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = focusedTextStyle.copy(color = textColor),
        label = {
            Text(
                text = label,
                color = labelColor,
                style = if (showEmbeddedLabel) {
                    // The larger style is used while the label sits inside the empty, unfocused
                    // field; once text exists or focus arrives, the label switches to labelStyle.
                    centeredLabelStyleCompat
                } else {
                    labelStyleCompat
                },
            )
        },
        trailingIcon = trailingIcon,
        visualTransformation = effectiveVisualTransformation,
        keyboardOptions = effectiveKeyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        interactionSource = interactionSource,
        shape = effectiveClipShape,
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            disabledTextColor = textColor,
            focusedContainerColor = backgroundColor,
            unfocusedContainerColor = backgroundColor,
            disabledContainerColor = backgroundColor,
            cursorColor = cursorColor,
            focusedIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
            unfocusedIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
            disabledIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
            focusedLabelColor = labelColor,
            unfocusedLabelColor = labelColor,
            disabledLabelColor = labelColor,
        ),
    )
}

// Rebuilds the options for password or explicitly typed fields, keeping only the IME action.
private fun KeyboardOptions.withAuthShortcuts(
    isPassword: Boolean,
    keyboardType: KeyboardType?,
): KeyboardOptions {
    // With neither flag set, every setting the caller chose survives, including capitalization and
    // autocorrect.
    if (!isPassword && keyboardType == null) {
        return this
    }
    // Word capitalization applies only to an explicit Text type; for example, KeyboardType.Email
    // gets None.
    val capitalization = if (keyboardType == KeyboardType.Text) {
        KeyboardCapitalization.Words
    } else {
        KeyboardCapitalization.None
    }

    // A fresh KeyboardOptions is built, so every caller setting except imeAction falls back to its
    // default here.
    return KeyboardOptions(
        capitalization = capitalization,
        autoCorrectEnabled = !isPassword,
        keyboardType = if (isPassword) {
            KeyboardType.Password
        } else {
            keyboardType ?: KeyboardType.Text
        },
        imeAction = imeAction,
    )
}

/**
 * With no family, the style is returned as is. Otherwise the family is replaced, and the weight is
 * filled with Normal only when the style had none, so an explicit Bold survives.
 */
private fun withOptionalFontFamily(
    style: TextStyle,
    fontFamily: FontFamily?,
): TextStyle = if (fontFamily == null) {
    style
} else {
    style.copy(
        fontFamily = fontFamily,
        fontWeight = style.fontWeight ?: FontWeight.Normal,
    )
}

/**
 * Shapes a field by its place in a stacked group: outer edges get the large radius and edges where
 * fields meet get 4dp. TOP rounds its top corners, BOTTOM its bottom corners, CENTER uses 4dp on
 * every corner, and SINGLE uses the outer radius on every corner.
 */
private fun customTextFieldGroupedShape(
    fieldPosition: CustomTextFieldPosition,
    fieldGroupCornerStyle: CustomTextFieldGroupCornerStyle,
): Shape {
    // STANDARD gives the same 16dp as the ungrouped default; LARGE gives 26dp.
    val outerCornerRadius = when (fieldGroupCornerStyle) {
        CustomTextFieldGroupCornerStyle.STANDARD -> 16.dp
        CustomTextFieldGroupCornerStyle.LARGE -> 26.dp
    }
    val innerCornerRadius = 4.dp
    return when (fieldPosition) {
        CustomTextFieldPosition.TOP -> RoundedCornerShape(
            topStart = outerCornerRadius,
            topEnd = outerCornerRadius,
            bottomEnd = innerCornerRadius,
            bottomStart = innerCornerRadius,
        )

        CustomTextFieldPosition.CENTER -> RoundedCornerShape(innerCornerRadius)

        CustomTextFieldPosition.BOTTOM -> RoundedCornerShape(
            topStart = innerCornerRadius,
            topEnd = innerCornerRadius,
            bottomEnd = outerCornerRadius,
            bottomStart = outerCornerRadius,
        )

        CustomTextFieldPosition.SINGLE -> RoundedCornerShape(outerCornerRadius)
    }
}

/**
 * Resolves a theme attribute to a Compose color through the current LocalContext, following
 * references. Because it is called from default parameters, it reads the caller's composition
 * context at each call site.
 */
@Composable
private fun themeColor(
    @AttrRes attr: Int,
): androidx.compose.ui.graphics.Color {
    val context = LocalContext.current
    val value = TypedValue()
    // An attribute the theme does not define gives Unspecified rather than throwing.
    if (!context.theme.resolveAttribute(attr, value, true)) {
        return androidx.compose.ui.graphics.Color.Unspecified
    }

    return when {
        // A non-zero resourceId means the attribute pointed at a color resource, which
        // ContextCompat.getColor loads for the context's theme.
        value.resourceId != 0 -> androidx.compose.ui.graphics.Color(
            ContextCompat.getColor(context, value.resourceId),
        )
        // A literal color stored directly in the theme arrives as a color type, and its int in
        // data is used as is.
        value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT -> {
            androidx.compose.ui.graphics.Color(value.data)
        }
        else -> androidx.compose.ui.graphics.Color.Unspecified
    }
}

/**
 * Light preview: forces the day configuration.
 */
@Preview(showBackground = true, name = "CustomTextField - Light", uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
private fun CustomTextFieldLightPreview() {
    CustomTextFieldPreview(isLight = true)
}

/**
 * Dark preview: forces the night configuration.
 */
@Preview(showBackground = true, name = "CustomTextField - Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun CustomTextFieldDarkPreview() {
    CustomTextFieldPreview(isLight = false)
}

@Composable
private fun CustomTextFieldPreview(isLight: Boolean) {
    val context = LocalContext.current
    // Rebuilt only when the context or the requested mode changes.
    val themedContext = remember(context, isLight) {
        val targetMode =
            if (isLight) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        val config = Configuration(context.resources.configuration).apply {
            // Replaces the uiMode bits covered by 0x30 with targetMode and keeps all other uiMode
            // bits.
            uiMode = (uiMode and 0x30.inv()) or targetMode
        }
        // Wrapping in AppTheme makes theme attributes resolve under the forced mode.
        ContextThemeWrapper(
            context.createConfigurationContext(config),
            R.style.AppTheme,
        )
    }
    // Overriding LocalContext is what makes the themeColor defaults in the fields below pick up
    // the forced theme.
    CompositionLocalProvider(LocalContext provides themedContext) {
        Column(modifier = Modifier.padding(8.dp)) {
            // Empty and unfocused, so the label shows in the embedded style.
            CustomTextField(
                value = "",
                onValueChange = {},
                label = "Label",
            )
            // Has text and a CENTER position: 4dp corners on all sides, stretched to full width.
            CustomTextField(
                value = "Value",
                onValueChange = {},
                label = "Label",
                fieldPosition = CustomTextFieldPosition.CENTER,
            )
            // Disabled, so it is drawn at the default 0.5 alpha.
            CustomTextField(
                value = "",
                onValueChange = {},
                label = "Label",
                enabled = false,
            )
        }
    }
}
