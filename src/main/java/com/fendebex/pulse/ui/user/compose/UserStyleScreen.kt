/*
 * Shows a settings screen where the user picks one music style from a radio list, inside a small
 * top app bar scaffold with a back action. The caller owns the selection: options arrive as code
 * and title pairs and are turned into radio rows keyed by code. Taps are only reported through
 * onStyleSelected, so the checked row changes only when the caller passes a new selectedStyleCode.
 * On first composition the list scrolls so the selected row is in view. Preview functions render
 * it in light, dark and landscape by overriding the night-mode bits of a copied configuration.
 */
package com.fendebex.pulse.ui.user.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

private val USER_STYLE_BOTTOM_PADDING = 72.dp
/**
 * Assumed height of one radio row; the initial scroll offset is this step times the selected
 * index, so it lands on the row only if rows are about 58dp tall.
 */
private val USER_STYLE_RADIO_ROW_SCROLL_STEP = 58.dp

@Composable
fun UserStyleScreen(
    styleOptions: List<UserStyleOption>,
    selectedStyleCode: String,
    onStyleSelected: (String) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val backgroundColor = getThemeColor(R.attr.neutral100)
    val appBarColor = getThemeColor(R.attr.neutral300)
    val textColor = getThemeColor(R.attr.SBTextColor)
    val tintColor = getThemeColor(R.attr.defaultHighlightColor)
    val scrollState = rememberScrollState()
    val density = LocalDensity.current
    // Rebuilt only when styleOptions changes; each option's code becomes the row key that
    // selectedKey is matched against and that onSelectedKeyChange reports back.
    val radioItems = remember(styleOptions) {
        styleOptions.map { option -> FendebexRadioRowItem(option.code, option.title) }
    }

    // Scroll once so that the selected style row is brought into view.
    LaunchedEffect(Unit) {
        val checkedIndex = radioItems.indexOfFirst { it.key == selectedStyleCode }
        // With "jazz" at index 2 the offset is 2 × 58dp = 116dp, converted to pixels through
        // density. Index 0 needs no scroll, and -1 (code not in the list) is skipped. Because the
        // effect is keyed on Unit, later selection changes do not scroll again.
        if (checkedIndex > 0) {
            scrollState.scrollTo(with(density) { (USER_STYLE_RADIO_ROW_SCROLL_STEP * checkedIndex).roundToPx() })
        }
    }

    UserSettingsSmallTopAppBarScaffold(
        title = stringResource(R.string.USER_SETTINGS_NAVTITLE_MUSIC_STYLE),
        containerColor = backgroundColor,
        titleContentColor = textColor,
        navigationIconContentColor = textColor,
        actionIconContentColor = tintColor,
        onBackClick = onBackClick,
        modifier = modifier
    ) { contentPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(contentPadding)
        ) {
            // The bottom padding comes after verticalScroll, so it adds 72dp of scrollable space
            // below the last row instead of shrinking the visible area.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .fendebexScreenHorizontalPadding()
                    .verticalScroll(scrollState)
                    .padding(bottom = USER_STYLE_BOTTOM_PADDING),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                FendebexRadioRowGroup(
                    items = radioItems,
                    selectedKey = selectedStyleCode,
                    onSelectedKeyChange = onStyleSelected,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Preview(
    name = "User Music Style - Light",
    showBackground = true,
    showSystemUi = true
)
@Composable
private fun UserStyleScreenLightPreview() = UserStyleScreenPreview(isLight = true)

@Preview(
    name = "User Music Style - Dark",
    showBackground = true,
    showSystemUi = true
)
@Composable
private fun UserStyleScreenDarkPreview() = UserStyleScreenPreview(isLight = false)

@Preview(
    name = "User Music Style - Landscape",
    showBackground = true,
    showSystemUi = true,
    widthDp = 840,
    heightDp = 360
)
@Composable
private fun UserStyleScreenLandscapePreview() = UserStyleScreenPreview(isLight = true)

@Composable
private fun UserStyleScreenPreview(isLight: Boolean) {
    val baseContext = LocalContext.current
    val themedContext = remember(baseContext, isLight) {
        val configuration = Configuration(baseContext.resources.configuration).apply {
            // Clears only the night bits and then sets NO or YES; infix and/or evaluate left to
            // right, so the other uiMode bits are kept.
            uiMode = uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or
                if (isLight) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        }
        // Remembered per base context and mode, so the configuration context and theme wrapper are
        // not rebuilt on every recomposition.
        ContextThemeWrapper(baseContext.createConfigurationContext(configuration), R.style.AppTheme)
    }

    // Content below reads this themed context from LocalContext; the preview selects "rock", index
    // 0, so no initial scroll happens.
    CompositionLocalProvider(LocalContext provides themedContext) {
        UserStyleScreen(
            styleOptions = listOf(
                UserStyleOption("rock", "Rock"),
                UserStyleOption("pop", "Pop"),
                UserStyleOption("jazz", "Jazz"),
                UserStyleOption("classical", "Classical")
            ),
            selectedStyleCode = "rock",
            onStyleSelected = { },
            onBackClick = { }
        )
    }
}
