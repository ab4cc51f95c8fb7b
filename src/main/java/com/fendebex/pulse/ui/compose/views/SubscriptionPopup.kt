/*
 * Renders a full-width card with rounded corners that shows an icon beside a title and an optional
 * description, followed by an optional full-width subscription button. The default colours are
 * read from theme attributes during composition, so they follow the current theme. The whole card
 * responds to taps only when onClick is supplied, while the button calls onButtonClick separately.
 * A blank description or buttonText removes that element and its padding instead of leaving an
 * empty gap.
 */
package com.fendebex.pulse.ui.compose.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.common.views.SubscriptionButton

/**
 * Inner padding of the card; it is applied after the background, so the tinted area includes it.
 */
private val SUBSCRIPTION_POPUP_MARGIN = 16.dp
private val SUBSCRIPTION_POPUP_CORNER_RADIUS = 16.dp
private val SUBSCRIPTION_POPUP_ICON_WIDTH = 32.dp
private val SUBSCRIPTION_POPUP_ICON_TOP_PADDING = 4.dp
private val SUBSCRIPTION_POPUP_CONTENT_SPACING = 12.dp
private val SUBSCRIPTION_POPUP_DESCRIPTION_TOP_PADDING = 6.dp
private val SUBSCRIPTION_POPUP_BUTTON_TOP_PADDING = 16.dp

@Composable
fun SubscriptionPopup(
    iconRes: Int,
    title: String,
    description: String,
    buttonText: String,
    onButtonClick: () -> Unit,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    backgroundColor: Color = getThemeColor(R.attr.neutral100),
    titleColor: Color = getThemeColor(R.attr.neutral900),
    descriptionColor: Color = getThemeColor(R.attr.neutral800)
) {
    val shape = RoundedCornerShape(SUBSCRIPTION_POPUP_CORNER_RADIUS)
    // The modifier order is clip, background, clickable, padding, so the fill and the ripple stay
    // inside the rounded corners and the touch area covers the padding too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(backgroundColor)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(SUBSCRIPTION_POPUP_MARGIN)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The icon is decorative, so a null contentDescription keeps it out of accessibility.
            // FillWidth scales it to 32dp wide while keeping its aspect ratio.
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier
                    .width(SUBSCRIPTION_POPUP_ICON_WIDTH)
                    .padding(top = SUBSCRIPTION_POPUP_ICON_TOP_PADDING),
                contentScale = ContentScale.FillWidth
            )
            // Because the Row has already measured the icon, fillMaxWidth here takes only the
            // width left after the icon.
            Column(
                modifier = Modifier.fillMaxWidth().padding(start = SUBSCRIPTION_POPUP_CONTENT_SPACING)
            ) {
                Text(
                    text = title,
                    color = titleColor,
                    style = FendebexTypography.titleMedium
                )
                // isNotBlank means a description made only of whitespace is hidden too.
                if (description.isNotBlank()) {
                    Text(
                        text = description,
                        modifier = Modifier.padding(top = SUBSCRIPTION_POPUP_DESCRIPTION_TOP_PADDING),
                        color = descriptionColor,
                        style = FendebexTypography.bodyLarge
                    )
                }
            }
        }

        // When the button is hidden, onButtonClick can never fire.
        if (buttonText.isNotBlank()) {
            SubscriptionButton(
                buttonText,
                onButtonClick,
                modifier = Modifier.fillMaxWidth().padding(top = SUBSCRIPTION_POPUP_BUTTON_TOP_PADDING)
            )
        }
    }
}
