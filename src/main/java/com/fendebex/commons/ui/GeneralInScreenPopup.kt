/*
 * Draws a full-width rounded card with an optional icon beside a title, then an optional body,
 * then up to two stacked full-width buttons. The body is either caller-supplied content or a
 * description text. The public composable gets its default colors from themeColor, which reads the
 * theme from LocalContext on each composition. The button style value picks which button
 * composable draws the primary button. The private previews render three layouts in light and
 * dark, and the dp constants at the end set every gap and size.
 */
package com.fendebex.commons.ui

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

/**
 * Shared in-screen popup/card.
 * Structure is fixed to: [icon][title][description][button][button].
 * Title is required; icon and description are optional but highly recommended.
 * We support two button layouts with Primary button always stay on top:
 * One button
 * Two buttons: Primary button on top, Secondary button below
 * Theme-specific button styles are applied inside the composable so callers only pass content.
 */
@Composable
fun GeneralInScreenPopup(
    @DrawableRes iconRes: Int? = null,
    title: String,
    description: String? = null,
    primaryButtonText: String? = null,
    onPrimaryClick: (() -> Unit)? = null,
    secondaryButtonText: String? = null,
    onSecondaryClick: (() -> Unit)? = null,
    iconTint: Color? = null,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    backgroundColor: Color = themeColor(R.attr.neutral100),
    titleColor: Color = themeColor(R.attr.neutral900),
    descriptionColor: Color = themeColor(R.attr.neutral800),
    primaryButtonColor: Color = Color.Unspecified,
    secondaryButtonColor: Color = Color.Unspecified,
    buttonStyle: GeneralInScreenPopupButtonStyle = GeneralInScreenPopupButtonStyle.Default,
    content: (@Composable () -> Unit)? = null
) {
    // The secondary button's outline and text share one color, falling back to titleColor when
    // secondaryButtonColor is left Unspecified. In the first preview, both are previewTitle, so
    // the result is the same either way.
    val secondaryOutlineColor = if (secondaryButtonColor != Color.Unspecified) secondaryButtonColor else titleColor
    // Order matters here: clip comes before background, so the fill is cut to the 16 dp rounded
    // shape, and the card always stretches to the full available width.
    val baseModifier = modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(GENERAL_POPUP_CORNER_RADIUS))
        .background(backgroundColor)
    // The card becomes clickable only when onClick is non-null. Because clickable follows clip,
    // the press indication stays inside the rounded corners.
    val clickableModifier = onClick?.let { handler ->
        baseModifier.clickable(onClick = handler)
    } ?: baseModifier

    // The 16 dp padding is applied after clickable, so the margin area around the content also
    // responds to taps.
    Column(
        modifier = clickableModifier
            .padding(GENERAL_POPUP_MARGIN),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only used to drop the 12 dp gap before the text column when no icon is drawn, so the
        // title then starts right at the card margin.
        val hasVisibleIcon = iconRes != null
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (iconRes != null) {
                // The frame is 34 by 36 dp, which the 32 dp image exactly fills with its padding:
                // 2 + 32 = 34 wide and 4 + 32 = 36 tall.
                Box(
                    modifier = Modifier.size(
                        width = GENERAL_POPUP_ICON_FRAME_WIDTH,
                        height = GENERAL_POPUP_ICON_FRAME_HEIGHT
                    )
                ) {
                    // With a null contentDescription, accessibility services skip the icon.
                    // FillBounds stretches the drawable to the 32 dp square whatever its aspect
                    // ratio. A tint filter is built only when iconTint is given.
                    Image(
                        painter = painterResource(id = iconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(
                                start = GENERAL_POPUP_ICON_START_PADDING,
                                top = GENERAL_POPUP_ICON_TOP_PADDING
                            )
                            .size(GENERAL_POPUP_ICON_SIZE),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = iconTint?.let { ColorFilter.tint(it) }
                    )
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = if (hasVisibleIcon) GENERAL_POPUP_CONTENT_SPACING else 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    color = titleColor,
                    style = FendebexTypography.titleMedium
                )
                // Content takes precedence over description: when both are supplied, only content
                // is shown. With no content and a null or blank description, the box and its 4 dp
                // top gap are left out entirely.
                if (content != null || !description.isNullOrBlank()) {
                    Box(
                        modifier = Modifier.padding(top = GENERAL_POPUP_DESCRIPTION_TOP_PADDING)
                    ) {
                        if (content != null) {
                            content()
                        } else {
                            // The outer check guarantees description is non-blank in this branch;
                            // orEmpty only satisfies the nullable type.
                            Text(
                                text = description.orEmpty(),
                                color = descriptionColor,
                                style = FendebexTypography.bodyMedium
                            )
                        }
                    }
                }
            }
        }
        // The primary button needs both a non-blank label and a handler; if either is missing it
        // is silently not drawn. The checks also smart-cast both values to non-null for the calls
        // below.
        if (!primaryButtonText.isNullOrBlank() && onPrimaryClick != null) {
            val buttonModifier = Modifier
                .fillMaxWidth()
                .padding(top = GENERAL_POPUP_BUTTON_TOP_PADDING)
            // primaryButtonColor is passed only in the Default branch, so it has no effect when
            // PersonalizeGradient is chosen.
            when (buttonStyle) {
                GeneralInScreenPopupButtonStyle.PersonalizeGradient ->
                    PersonalizeGradientButton(
                        text = primaryButtonText,
                        onClick = onPrimaryClick,
                        modifier = buttonModifier
                    )
                GeneralInScreenPopupButtonStyle.Default ->
                    GeneralTealButton(
                        text = primaryButtonText,
                        onClick = onPrimaryClick,
                        modifier = buttonModifier,
                        backgroundColor = primaryButtonColor
                    )
            }
        }
        // Declared after the primary button, so it always sits below it. If only the secondary
        // pair is valid, it appears alone with the same 16 dp top gap.
        if (!secondaryButtonText.isNullOrBlank() && onSecondaryClick != null) {
            val secondaryModifier = Modifier
                .fillMaxWidth()
                .padding(top = GENERAL_POPUP_BUTTON_TOP_PADDING)

            GeneralOutlinedButton(
                text = secondaryButtonText,
                onClick = onSecondaryClick,
                modifier = secondaryModifier,
                color = secondaryOutlineColor,
                textColor = secondaryOutlineColor
            )
        }
    }
}

/**
 * Being composable lets this serve as a default parameter value. Defaults therefore follow
 * whatever theme the current context carries, resolved through ColorsUtil.
 */
@Composable
private fun themeColor(@AttrRes attribute: Int): Color {
    val context = LocalContext.current
    val color = ColorsUtil.resolveColorInt(
        context = context,
        attr = attribute
    )
    // Color(Int) reads the resolved value as packed ARGB.
    return Color(color)
}

@DevicePreviews
@Composable
private fun GeneralPopupLightPreview() {
    GeneralPopupPreview(isLight = true)
}

@DevicePreviews
@Composable
private fun GeneralPopupDarkPreview() {
    GeneralPopupPreview(isLight = false)
}

/**
 * Colors here are fixed literals rather than theme lookups, so both previews look the same
 * whatever theme the preview context has. The three cards cover, in turn, an icon with two
 * buttons, no icon with the gradient style, and a title alone.
 */
@Composable
private fun GeneralPopupPreview(isLight: Boolean) {
    val previewBackground = if (isLight) Color.White else Color(0xFF1E2024)
    val previewTitle = if (isLight) Color(0xFF15171A) else Color.White
    val previewDescription = if (isLight) Color(0xFF6B717A) else Color(0xFFB3B8C0)

    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        GeneralInScreenPopup(
            iconRes = android.R.drawable.ic_dialog_info,
            title = "Verification required",
            description = "Please verify your email before continuing.",
            primaryButtonText = "Resend email",
            onPrimaryClick = {},
            secondaryButtonText = "Use another email",
            onSecondaryClick = {},
            iconTint = colorResource(id = R.color.Primary500),
            backgroundColor = previewBackground,
            titleColor = previewTitle,
            descriptionColor = previewDescription,
            primaryButtonColor = Color.Unspecified,
            secondaryButtonColor = previewTitle
        )

        // With no icon, the text column gets zero start padding, and only the primary button
        // shows, drawn by the gradient style.
        GeneralInScreenPopup(
            iconRes = null,
            title = "Profile 66% complete",
            description = "Add the missing details to finish setting up your profile.",
            primaryButtonText = "Enter details",
            onPrimaryClick = {},
            secondaryButtonText = null,
            onSecondaryClick = null,
            iconTint = null,
            backgroundColor = previewBackground,
            titleColor = previewTitle,
            descriptionColor = previewDescription,
            buttonStyle = GeneralInScreenPopupButtonStyle.PersonalizeGradient
        )

        // With no description, content or buttons, only the title row is drawn, so the card is the
        // title height plus 32 dp of vertical margin.
        GeneralInScreenPopup(
            iconRes = null,
            title = "Subscription",
            description = null,
            primaryButtonText = null,
            onPrimaryClick = null,
            secondaryButtonText = null,
            onSecondaryClick = null,
            iconTint = null,
            backgroundColor = previewBackground,
            titleColor = previewTitle,
            descriptionColor = previewDescription
        )
    }
}

/**
 * Applied on all four sides inside the card, so it adds 32 dp to both the card height and the
 * horizontal inset of its content.
 */
private val GENERAL_POPUP_MARGIN = 16.dp
private val GENERAL_POPUP_CORNER_RADIUS = 16.dp
private val GENERAL_POPUP_ICON_FRAME_WIDTH = 34.dp
private val GENERAL_POPUP_ICON_FRAME_HEIGHT = 36.dp
private val GENERAL_POPUP_ICON_START_PADDING = 2.dp
private val GENERAL_POPUP_ICON_TOP_PADDING = 4.dp
private val GENERAL_POPUP_ICON_SIZE = 32.dp
/**
 * Gap between the icon frame and the text column, used only when an icon is present.
 */
private val GENERAL_POPUP_CONTENT_SPACING = 12.dp
private val GENERAL_POPUP_DESCRIPTION_TOP_PADDING = 4.dp
/**
 * Space above each button, including the first one below the text block.
 */
private val GENERAL_POPUP_BUTTON_TOP_PADDING = 16.dp
