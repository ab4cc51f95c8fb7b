/*
 * Shows a modal dialog card with an optional icon, title and message and one or two text buttons,
 * all colored from theme attributes. The colors are read on each composition before the Dialog
 * opens, and the content lambdas use them. Each button first runs its own callback and then
 * onDismiss. The caller's dismiss handler therefore runs for button taps as well as for window
 * dismiss requests. The dialog keeps no shown/hidden state of its own, so the caller must stop
 * composing it to hide it.
 */
package com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * A null title, message or iconRes leaves that element out. A null action2Text leaves out the
 * second button. onAction2Click may be null while action2Text is set; that button then only
 * dismisses.
 */
@Composable
fun BasicMaterialDialogWithCompose(
    title: String?,
    message: String?,
    iconRes: Int? = null,
    action1Text: String?,
    action2Text: String? = null,
    backgroundColor: Color = Color.Unspecified,
    onDismiss: () -> Unit,
    onAction1Click: () -> Unit,
    onAction2Click: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // Each color comes from a theme attribute looked up through getThemeColor, so the card follows
    // the active theme instead of fixed colors.
    val backgroundThemeColor = getThemeColor(R.attr.neutral200)
    val textThemeColour = getThemeColor(R.attr.SBTextColor)
    val highLightThemeColour = getThemeColor(R.attr.SBHighLightColor)
    FontFamily(Font(com.fendebex.fonts.R.font.inter_regular))
    val semiBoldSBFontFamily = FontFamily(Font(com.fendebex.fonts.R.font.inter_semibold))

    // Dismiss requests from the window, such as back or a tap outside, go straight to onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        // Fills the dialog window with a 32dp inset and centers the card inside it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // Modifier order matters here: the rounded background is drawn first, then the clip,
            // then the 24dp padding. Because widthIn comes after the padding, the 312 to 360dp
            // range limits the content area. The card itself is therefore 48dp wider, for example
            // 312 + 48 = 360dp at the minimum, as far as the window allows.
            Column(
                modifier = Modifier
                    .background(
                        backgroundThemeColor,
                        RoundedCornerShape(28.dp)
                    )
                    .clip(
                        RoundedCornerShape(28.dp)
                    )
                    .padding(horizontal = 24.dp, vertical = 24.dp)
                    .widthIn(min = 312.dp, max = 360.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A 24dp icon tinted with the text color. Its null contentDescription marks it as
                // decorative for accessibility.
                iconRes?.let { icon ->
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(textThemeColour)
                    )
                }

                // The title is centered with a 16dp gap above it, while the message below it is
                // start-aligned.
                title?.let { dialogTitle ->
                    Text(
                        text = dialogTitle,
                        modifier = Modifier.padding(top = 16.dp),
                        color = textThemeColour,
                        style = TextStyle(
                            fontSize = FendebexTypography.titleExtraLarge.fontSize,
                            fontWeight = FontWeight.Normal,
                            fontFamily = fendebexFontFamily
                        ),
                        textAlign = TextAlign.Center
                    )
                }

                // Message
                message?.let { text ->
                    Text(
                        text = text,
                        modifier = Modifier.padding(top = 16.dp),
                        color = textThemeColour,
                        style = TextStyle(
                            fontSize = FendebexTypography.body.fontSize,
                            fontWeight = FontWeight.Normal,
                            fontFamily = fendebexFontFamily
                        ),
                        textAlign = TextAlign.Start
                    )
                }

                // Buttons
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top) {
                    // The secondary button is composed only when its label exists. It sits left of
                    // the primary button because the row is end-arranged. The 32dp spacer after it
                    // separates the two.
                    action2Text?.let {
                        TextButton(
                            onClick = {
                                onAction2Click?.invoke()
                                onDismiss()
                            },
                            modifier = Modifier.padding(vertical = 4.dp)
                        ) {
                            Text(
                                text = it,
                                color = highLightThemeColour,
                                fontSize = FendebexTypography.body.fontSize,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = fendebexFontFamily
                            )
                        }
                        Spacer(Modifier.width(32.dp))
                    }

                    // The primary button is always shown. Its callback runs before onDismiss, so
                    // the action sees the dialog still in composition.
                    TextButton(
                        onClick = {
                            onAction1Click()
                            onDismiss()
                        },
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        // A null action1Text gives an empty label, but the button stays clickable
                        // and still dismisses the dialog.
                        Text(
                            text = action1Text ?: "",
                            color = highLightThemeColour,
                            fontSize = FendebexTypography.body.fontSize,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = fendebexFontFamily
                        )
                    }
                }
            }
        }
    }
}
