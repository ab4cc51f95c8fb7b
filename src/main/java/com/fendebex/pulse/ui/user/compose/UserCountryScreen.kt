/*
 * Shows a country picker: the caller's options become radio rows inside a settings scaffold that
 * has a title and a back action. A saved pending selection decides which row is checked. Each tap
 * updates that selection and passes the code straight to the caller. The list opens scrolled to
 * the incoming selection. The previews wrap the screen in a context forced into light or dark mode
 * with the app theme applied.
 */
package com.fendebex.pulse.ui.user.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexLazyRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Extra space after the last row, passed to the list as its bottom content padding.
 */
private val USER_COUNTRY_BOTTOM_PADDING = 72.dp

@Composable
fun UserCountryScreen(
    countryOptions: List<UserCountryOption>,
    selectedCountry: String?,
    onCountrySelected: (String) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val backgroundColor = getThemeColor(R.attr.neutral100)
    val neutral300Color = getThemeColor(R.attr.neutral300)
    val textColor = getThemeColor(R.attr.SBTextColor)
    val highlightColor = getThemeColor(R.attr.defaultHighlightColor)
    // The value is taken from selectedCountry only on first composition and then survives
    // configuration changes. A later selectedCountry from the caller does not reset it.
    var pendingCountry by rememberSaveable { mutableStateOf(selectedCountry) }
    // The rows are rebuilt only when countryOptions changes. Each option's code becomes the row
    // key that selection is matched against.
    val options = remember(countryOptions) {
        countryOptions.map {
            FendebexRadioRowItem(
                key = it.code,
                title = it.title
            )
        }
    }
    // Scroll so the currently selected country is visible, falling back to the top.
    val initialIndex = remember(options, selectedCountry) {
        // With the preview's DE, KR, CA and "KR", this yields 1. A null or unknown code gives -1,
        // which is clamped to 0.
        options.indexOfFirst { it.key == selectedCountry }.coerceAtLeast(0)
    }
    // The index is applied only when the list state is first created. A later change to
    // initialIndex does not scroll the list.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)

    // The background is applied before the inner padding, so it fills the whole area, including
    // the part the scaffold reserves.
    val content: @Composable (PaddingValues) -> Unit = { innerPadding ->
        FendebexLazyRadioRowGroup(
            items = options,
            selectedKey = pendingCountry,
            onSelectedKeyChange = {
                pendingCountry = it
                onCountrySelected(it)
            },
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(innerPadding)
                .fendebexScreenHorizontalPadding(),
            state = listState,
            contentPadding = PaddingValues(bottom = USER_COUNTRY_BOTTOM_PADDING)
        )
    }

    // Arguments are passed by position, so reordering them would send colors or callbacks into the
    // wrong parameters.
    UserSettingsSmallTopAppBarScaffold(
        stringResource(R.string.USER_SETTINGS_MENU_ITEM_COUNTRY),
        backgroundColor,
        neutral300Color,
        textColor,
        highlightColor,
        onBackClick,
        modifier,
        content
    )
}

@Composable
@Preview(name = "UserCountryScreen Light", showBackground = true)
private fun UserCountryScreenLightPreview() {
    UserCountryScreenPreview(isLight = true)
}

@Composable
@Preview(name = "UserCountryScreen Dark", uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
private fun UserCountryScreenDarkPreview() {
    UserCountryScreenPreview(isLight = false)
}

@Composable
@Preview(name = "UserCountryScreen Landscape", showBackground = true, widthDp = 800, heightDp = 360)
private fun UserCountryScreenLandscapePreview() {
    UserCountryScreenPreview(isLight = true)
}

@Composable
private fun UserCountryScreenPreview(isLight: Boolean) {
    val context = LocalContext.current
    // Keyed on isLight, so each preview builds its own themed context.
    val themedContext = remember(context, isLight) {
        val config = Configuration(context.resources.configuration)
        // Clearing the night bits with the inverted mask keeps the rest of uiMode. Then only NO or
        // YES is ORed in.
        config.uiMode =
            (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                if (isLight) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        // Wraps the reconfigured context in AppTheme, so theme attributes resolve in the chosen
        // mode.
        ContextThemeWrapper(
            context.createConfigurationContext(config),
            R.style.AppTheme
        )
    }
    // Replacing LocalContext makes every context lookup inside the screen use the themed context.
    CompositionLocalProvider(LocalContext provides themedContext) {
        MaterialTheme {
            Surface {
                UserCountryScreen(
                    countryOptions = listOf(
                        UserCountryOption(code = "DE", title = "Germany"),
                        UserCountryOption(code = "KR", title = "Korea"),
                        UserCountryOption(code = "CA", title = "Canada")
                    ),
                    selectedCountry = "KR",
                    onCountrySelected = {},
                    onBackClick = {}
                )
            }
        }
    }
}
