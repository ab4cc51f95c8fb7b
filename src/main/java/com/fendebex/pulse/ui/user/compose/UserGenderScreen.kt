/*
 * Shows a gender picker: theme colors and a spacing dimension are resolved, each option becomes a
 * radio row, and a top-bar scaffold with a back action hosts a scrolling column holding one radio
 * group. The chosen code lives in saveable local state seeded from selectedGender. Each pick
 * updates that state first and then passes the code to onGenderSelected. The previews render the
 * screen with sample options through a context forced into light or dark night mode.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun UserGenderScreen(
    genderOptions: List<UserGenderOption>,
    selectedGender: String?,
    onGenderSelected: (String) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val neutral100 = getThemeColor(R.attr.neutral100)
    val neutral300 = getThemeColor(R.attr.neutral300)
    val headlineColor = getThemeColor(R.attr.SBTextColor)
    val backIconTint = getThemeColor(R.attr.defaultHighlightColor)
    // Seeded only on first composition and restored after recreation, so a later, different
    // selectedGender argument does not overwrite it; null is passed through unchanged as the
    // group's selectedKey.
    var selectedCode by rememberSaveable { mutableStateOf(selectedGender) }
    val divisionGap = dimensionResource(R.dimen.division_gap)
    // Keyed on genderOptions, so rows are rebuilt only when an unequal list arrives; each option's
    // code becomes the row key compared against selectedCode.
    val rows = remember(genderOptions) {
        genderOptions.map { option ->
            FendebexRadioRowItem(
                key = option.code,
                title = option.title
            )
        }
    }

    // The container color matches the Box background below, so the bar and the content area share
    // neutral100.
    UserSettingsSmallTopAppBarScaffold(
        title = stringResource(R.string.USER_SETTINGS_NAVTITLE_GENDER),
        containerColor = neutral100,
        titleContentColor = headlineColor,
        navigationIconContentColor = headlineColor,
        actionIconContentColor = backIconTint,
        onBackClick = onBackClick,
        modifier = modifier
    ) { scaffoldPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(neutral100)
                .padding(scaffoldPadding)
        ) {
            // The Box applies the scaffold padding, which keeps this column below the top bar. The
            // bottom padding comes after verticalScroll, so the 16dp gap sits inside the scrolled
            // content and is reached only at its end.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .fendebexScreenHorizontalPadding()
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(divisionGap),
                horizontalAlignment = Alignment.Start
            ) {
                // On a pick, local state changes before the callback runs, so the row shows the
                // choice even if the caller does not feed it back through selectedGender.
                FendebexRadioRowGroup(
                    items = rows,
                    selectedKey = selectedCode,
                    onSelectedKeyChange = { value ->
                        selectedCode = value
                        onGenderSelected(value)
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Preview
@Composable
private fun UserGenderScreenLightPreview() {
    UserGenderScreenPreview(isLightMode = true)
}

@Preview
@Composable
private fun UserGenderScreenDarkPreview() {
    UserGenderScreenPreview(isLightMode = false)
}

@Preview
@Composable
private fun UserGenderScreenLandscapePreview() {
    UserGenderScreenPreview(isLightMode = true)
}

@Composable
private fun UserGenderScreenPreview(isLightMode: Boolean) {
    val context = LocalContext.current
    val themedContext = remember(context, isLightMode) {
        val config = Configuration(context.resources.configuration)
        // Only the night bits change and the other uiMode bits stay, e.g. 0x21 with isLightMode
        // true gives (0x21 and not 0x30) or 0x10 = 0x11.
        config.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                if (isLightMode) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        val configContext = context.createConfigurationContext(config)
        // Wrapping in AppTheme lets the theme attribute lookups made by the screen resolve against
        // this configuration.
        ContextThemeWrapper(configContext, R.style.AppTheme)
    }
    // Context-based lookups inside the screen, such as stringResource and dimensionResource, read
    // this themed context instead of the preview host's.
    CompositionLocalProvider(LocalContext provides themedContext) {
        // Holding the selection here lets an interactive preview round-trip picks through
        // onGenderSelected.
        var selected by remember { mutableStateOf("male") }
        UserGenderScreen(
            genderOptions = listOf(
                UserGenderOption("male", "Male"),
                UserGenderOption("female", "Female"),
                UserGenderOption("other", "Other")
            ),
            selectedGender = selected,
            onGenderSelected = { selected = it },
            onBackClick = {}
        )
    }
}
