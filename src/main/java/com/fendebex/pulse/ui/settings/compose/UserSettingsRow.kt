/*
 * Draws the account row at the top of a settings list: a 54dp round avatar, then a two-line title
 * and subtitle whose default text depends on whether the user is logged in. A non-null title or
 * subtitle replaces the resource default. The corner style chooses which corners are rounded so
 * that stacked rows can share one outline. The background switches to the theme's neutral500 color
 * while the row is pressed or while the click feedback helper reports isActive. The three previews
 * cover a logged-in row, a logged-out row and every corner style.
 */
package com.fendebex.pulse.ui.settings.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTwoLineRowDefaults
import com.fendebex.commons.ui.FendebexTwoLineText
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * userEmail only appears when isLoggedIn is true and subtitle is null, and profileImage only when
 * isLoggedIn is true, so callers may pass any email or bitmap for a logged-out user.
 */
@Composable
fun UserSettingsRow(
    isLoggedIn: Boolean,
    userEmail: String,
    profileImage: Bitmap? = null,
    backgroundColor: Color,
    primaryColor: Color,
    secondaryColor: Color,
    title: String? = null,
    subtitle: String? = null,
    cornerStyle: SettingsRowCornerStyle = SettingsRowCornerStyle.CENTER,
    onClick: () -> Unit,
) {
    val userTitle = stringResource(R.string.USER_SETTINGS_NAVTITLE)
    val loginRegisterTitle = stringResource(R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER)
    val loginRegisterSubtitle = stringResource(R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER_SUBTITLE)
    // An explicit title wins in both states; for example, title = "Account" with isLoggedIn =
    // false shows "Account" above the login/register subtitle.
    val resolvedTitle = title ?: if (isLoggedIn) userTitle else loginRegisterTitle
    // For isLoggedIn = true and subtitle = null, the subtitle is the raw userEmail, so an empty
    // email gives an empty second line.
    val resolvedSubtitle = subtitle ?: if (isLoggedIn) userEmail else loginRegisterSubtitle

    val shape = cornerStyle.toRoundedCornerShape()
    // The remembered source outlives recompositions and is shared between clickable, which emits
    // press interactions into it, and collectIsPressedAsState, which turns those into isPressed.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The row wires clickFeedback.onClick into clickable instead of onClick itself, and its
    // isActive flag feeds the background choice below.
    val clickFeedback = rememberSettingsRowClickFeedback(
        onClick = onClick,
    )
    // Order matters here: the outer 16dp padding stays outside the clipped background as a margin,
    // clip comes before background so the fill follows the rounded shape, and the inner padding
    // comes after clickable so the padded area still takes taps.
    val rowModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)
        .defaultMinSize(minHeight = FendebexTwoLineRowDefaults.minHeight)
        .clip(shape)
        .background(
            color = if (isPressed || clickFeedback.isActive) {
                // With indication set to null there is no ripple, so this color swap is the only
                // visible press feedback.
                getThemeColor(R.attr.neutral500)
            } else {
                backgroundColor
            },
        )
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = clickFeedback.onClick,
        )
        .padding(
            horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
            vertical = FendebexTwoLineRowDefaults.verticalPadding,
        )

    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A bitmap is shown only when the user is logged in; otherwise the placeholder icon is
        // drawn and tinted with primaryColor, so it matches the title color.
        if (isLoggedIn && profileImage != null) {
            Image(
                bitmap = profileImage.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.ic_user_profile),
                contentDescription = null,
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape),
                colorFilter = ColorFilter.tint(primaryColor),
            )
        }

        // With a 54dp avatar and this 16dp gap, the text starts 70dp past the row's inner padding.
        Spacer(modifier = Modifier.width(16.dp))

        // weight(1f) gives the text all the width left after the avatar and spacer, so long text
        // stays inside the row.
        FendebexTwoLineText(
            title = resolvedTitle,
            subtitle = resolvedSubtitle,
            titleColor = primaryColor,
            subtitleColor = secondaryColor,
            modifier = Modifier.weight(1f),
        )
    }
}

@Preview
@Composable
private fun UserSettingsRowLightPreview() {
    UserSettingsRow(
        isLoggedIn = true,
        userEmail = "user@vendor.example",
        backgroundColor = Color(0xFFFFFFFF),
        primaryColor = Color(0xFF15171A),
        secondaryColor = Color(0xFF6B717A),
        cornerStyle = SettingsRowCornerStyle.TOP,
        onClick = {},
    )
}

@Preview
@Composable
private fun UserSettingsRowDarkPreview() {
    // The empty email is never shown because a logged-out row takes its subtitle from resources.
    UserSettingsRow(
        isLoggedIn = false,
        userEmail = "",
        backgroundColor = Color(0xFF1E2024),
        primaryColor = Color(0xFFFFFFFF),
        secondaryColor = Color(0xFFB3B8C0),
        cornerStyle = SettingsRowCornerStyle.SINGLE,
        onClick = {},
    )
}

@Preview
@Composable
private fun UserSettingsRowCornerStylesPreview() {
    // TOP, CENTER and BOTTOM are stacked with no gap so they read as one grouped card, and the
    // Spacer sets SINGLE apart as a standalone row.
    Column(modifier = Modifier.padding(16.dp)) {
        UserSettingsRow(
            isLoggedIn = true,
            userEmail = "top@vendor.example",
            backgroundColor = Color.White,
            primaryColor = Color(0xFF15171A),
            secondaryColor = Color(0xFF6B717A),
            cornerStyle = SettingsRowCornerStyle.TOP,
            onClick = {},
        )
        UserSettingsRow(
            isLoggedIn = true,
            userEmail = "center@vendor.example",
            backgroundColor = Color.White,
            primaryColor = Color(0xFF15171A),
            secondaryColor = Color(0xFF6B717A),
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {},
        )
        UserSettingsRow(
            isLoggedIn = true,
            userEmail = "bottom@vendor.example",
            backgroundColor = Color.White,
            primaryColor = Color(0xFF15171A),
            secondaryColor = Color(0xFF6B717A),
            cornerStyle = SettingsRowCornerStyle.BOTTOM,
            onClick = {},
        )
        Spacer(modifier = Modifier.height(16.dp))
        UserSettingsRow(
            isLoggedIn = true,
            userEmail = "single@vendor.example",
            backgroundColor = Color.White,
            primaryColor = Color(0xFF15171A),
            secondaryColor = Color(0xFF6B717A),
            cornerStyle = SettingsRowCornerStyle.SINGLE,
            onClick = {},
        )
    }
}
