/*
 * Builds the password settings screen in Compose: a small top app bar scaffold with a back action,
 * and under it a scrolling column holding one in-screen popup card whose primary button runs the
 * send-email callback. Every color is read from a theme attribute through getThemeColor, so the
 * screen follows whatever theme the current LocalContext carries. The private previews wrap the
 * screen in a context with forced night-mode bits and the app theme, so light and dark variants
 * render from the same code.
 */
package com.fendebex.pulse.ui.user.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Stateless: both actions are hoisted to the caller, and the modifier goes to the scaffold only,
 * never to the inner content.
 */
@Composable
fun UserPasswordScreen(
    onBackClick: () -> Unit,
    onSendEmailClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Colors resolve against the theme of the current context, so a caller that swaps
    // LocalContext, as the preview does, changes every color below.
    val backgroundColor = getThemeColor(com.fendebex.commons.R.attr.neutral100)
    val cardColor = getThemeColor(com.fendebex.commons.R.attr.neutral200)
    val topBarColor = getThemeColor(R.attr.neutral300)
    val textColor = getThemeColor(com.fendebex.commons.R.attr.SBTextColor)
    val subtitleColor = getThemeColor(com.fendebex.commons.R.attr.neutral800)
    val iconColor = getThemeColor(R.attr.defaultHighlightColor)

    val title = stringResource(com.fendebex.commons.R.string.USER_SETTINGS_MENU_ITEM_PASSWORD)

    UserSettingsSmallTopAppBarScaffold(
        title = title,
        containerColor = backgroundColor,
        titleContentColor = textColor,
        navigationIconContentColor = textColor,
        actionIconContentColor = iconColor,
        onBackClick = onBackClick,
        modifier = modifier
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(padding)
        ) {
            // Horizontal padding sits before verticalScroll, so the side margins stay fixed while
            // the content scrolls; in the short landscape preview the card's button can still be
            // reached by scrolling.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .fendebexScreenHorizontalPadding()
                    .verticalScroll(rememberScrollState())
            ) {
                // The icon drawable comes from the app module's resources, while all text comes
                // from the commons module.
                GeneralInScreenPopup(
                    iconRes = com.fendebex.pulse.R.drawable.ic_settings_password,
                    title = stringResource(com.fendebex.commons.R.string.SETTINGS_TITLE_SET_PASSWORD),
                    description = stringResource(com.fendebex.commons.R.string.SETTINGS_SUBTITLE_SET_PASSWORD),
                    primaryButtonText = stringResource(com.fendebex.commons.R.string.USER_FORGOT_PASSWORD_BUTTON_TITLE),
                    onPrimaryClick = onSendEmailClick,
                    modifier = Modifier.padding(bottom = 16.dp),
                    backgroundColor = cardColor,
                    titleColor = textColor,
                    descriptionColor = subtitleColor,
                    iconTint = iconColor
                )
            }
        }
    }
}

@Preview(name = "UserPasswordScreen Light", showBackground = true)
@Composable
private fun UserPasswordScreenLightPreview() {
    UserPasswordScreenPreview(isDarkMode = false)
}

@Preview(name = "UserPasswordScreen Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun UserPasswordScreenDarkPreview() {
    UserPasswordScreenPreview(isDarkMode = true)
}

@Preview(name = "UserPasswordScreen Light Landscape", showBackground = true, widthDp = 800, heightDp = 360)
@Composable
private fun UserPasswordScreenLandscapePreview() {
    UserPasswordScreenPreview(isDarkMode = false)
}

/**
 * Shared by the three previews; the landscape one reuses light mode and differs only in preview
 * size.
 */
@Suppress("MagicNumber")
@Composable
private fun UserPasswordScreenPreview(isDarkMode: Boolean) {
    val baseContext = LocalContext.current
    // Keyed on the base context and the mode, so the wrapped context is rebuilt only when either
    // changes, not on every recomposition.
    val themedContext = remember(baseContext, isDarkMode) {
        // Works on a copy so the real resources' configuration is left untouched.
        val config = Configuration(baseContext.resources.configuration)
        val uiModeMask = Configuration.UI_MODE_NIGHT_MASK
        val newUiMode = if (isDarkMode) {
            Configuration.UI_MODE_NIGHT_YES
        } else {
            Configuration.UI_MODE_NIGHT_NO
        }
        // Clears only the night bits and keeps the UI mode type bits; for example 0x11
        // (TYPE_NORMAL | NIGHT_NO) becomes 0x21 for dark.
        config.uiMode = (config.uiMode and uiModeMask.inv()) or newUiMode
        // createConfigurationContext makes resources resolve with the new night mode, and the
        // theme wrapper supplies the attributes that getThemeColor looks up.
        ContextThemeWrapper(baseContext.createConfigurationContext(config), R.style.AppTheme)
    }
    // Overrides LocalContext only for the screen subtree, leaving the surrounding preview context
    // as it was.
    CompositionLocalProvider(LocalContext provides themedContext) {
        UserPasswordScreen(onBackClick = {}, onSendEmailClick = {})
    }
}
