/*
 * Renders a full-width Material 3 text field whose visible fill is a themed background drawn in
 * one of several corner shapes chosen by an integer. The caller owns the text: it passes in the
 * current value and gets every edit back through onValueChange. isPassword both masks the shown
 * text and switches the keyboard options.
 */
package com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun CustomTextField(
    value: String,
    onValueChange: (String) -> Unit,
    shapeType: Int,
    label: String,
    myCustomFontFamily: FontFamily,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // Remembered so the same interaction source survives recomposition; it is the one handed to
    // the TextField below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // shapeType selects which corners are rounded with the large radius
    val shape = when (shapeType) {
        // Type 1 uses 26dp top corners and 4dp bottom corners, and type 3 is the mirror image.
        1 -> RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp, bottomStart = 4.dp, bottomEnd = 4.dp)
        // Type 2 gives all four corners the small 4dp radius.
        2 -> RoundedCornerShape(4.dp)
        3 -> RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp, bottomStart = 26.dp, bottomEnd = 26.dp)
        // Type 4 and the else branch both give all four corners a 26dp radius.
        4 -> RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp, bottomStart = 26.dp, bottomEnd = 26.dp)
        else -> RoundedCornerShape(26.dp)
    }

    // The text colour comes from the neutral900 theme attribute through getThemeColor, and the
    // font family is supplied by the caller.
    val textStyle = TextStyle(
        color = getThemeColor(R.attr.neutral900),
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = myCustomFontFamily
    )

    // Masking only changes how the text is drawn, so onValueChange still receives the real
    // characters.
    val visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None
    // Word capitalisation applies only when the keyboard type is Text. A password field turns
    // autocorrect off and always gets the Password keyboard, whatever keyboardType was passed.
    val keyboardOptions = KeyboardOptions(
        capitalization = if (keyboardType == KeyboardType.Text) KeyboardCapitalization.Words else KeyboardCapitalization.None,
        autoCorrectEnabled = !isPassword,
        keyboardType = if (isPassword) KeyboardType.Password else keyboardType
    )

    // The container and border colours are transparent, so the shaped Modifier.background fill is
    // the only visible surface behind the field.
    TextField(
        value = value,
        onValueChange = onValueChange,
        textStyle = textStyle,
        label = { Text(text = label, color = getThemeColor(R.attr.neutral800)) },
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        interactionSource = interactionSource,
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = getThemeColor(R.attr.neutral200),
                shape = shape
            ),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            cursorColor = getThemeColor(R.attr.neutral900),
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = getThemeColor(R.attr.neutral800),
            unfocusedLabelColor = getThemeColor(R.attr.neutral800),
        )
    )
}
