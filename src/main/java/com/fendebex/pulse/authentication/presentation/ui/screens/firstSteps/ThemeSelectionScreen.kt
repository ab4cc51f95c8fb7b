/*
 * Shows a first-run screen where the user chooses a dark, light or system-matching theme, stores
 * the choice in shared preferences and recolors itself at once. Two remembered states drive it:
 * `isLightTheme` picks every color and the illustration, and `selectedTheme` is the radio index.
 * Picking an option writes the "theme_mode" and "light_theme" keys, updates both states and then
 * calls `onThemeChanged`. Next, the top-bar back arrow and the system back gesture only hand
 * control to the caller's callbacks. Both previews pass a fixed `lightTheme` so they do not read
 * stored preferences.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.CustomRadioGroup

/**
 * When `lightTheme` is non-null it replaces the stored preferences as the starting value of both
 * states, and the radio then starts on Dark (0) or Light (1), never on Match system (2).
 */
@Composable
fun ThemeSelectionScreen(
    onThemeChanged: () -> Unit,
    onNextClick: () -> Unit,
    onBackClick: () -> Unit,
    lightTheme: Boolean? = null
) {
    // The context is used for every preference read and write, for the current night-mode
    // configuration and for the button text color.
    val context = LocalContext.current

    // Initialize theme state
    var isLightTheme by remember {
        // Because this sits in `remember`, it is computed only on first composition, so a later
        // change to `lightTheme` does not reset it. With no argument and no stored key, the screen
        // starts dark.
        mutableStateOf(
            lightTheme ?: com.fendebex.commons.util.SharedPreferencesUtils.getBoolean(
                context,
                "light_theme",
                false
            )
        )
    }

    // Initialize theme mode selection
    var selectedTheme by remember {
        // The index follows the stored "theme_mode": for example "system_theme" gives 2, and a
        // missing key falls back to "dark_theme" and gives 0. An unrecognised stored string falls
        // back to the already-resolved `isLightTheme`, so this must be initialised after it.
        mutableIntStateOf(
            lightTheme?.let { if (it) 1 else 0 } ?: run {
                when (
                    com.fendebex.commons.util.SharedPreferencesUtils.getString(
                        context,
                        "theme_mode",
                        "dark_theme"
                    )
                ) {
                    "dark_theme" -> 0
                    "light_theme" -> 1
                    "system_theme" -> 2
                    else -> if (isLightTheme) 1 else 0
                }
            }
        )
    }

    // Routes the system back gesture to the same callback as the top-bar arrow.
    BackHandler {
        onBackClick()
    }

    // The neutral100 shade is the surface color for the scaffold, the column and the top bar
    // container, while the neutral900 shade below is used only for the title text.
    val supportBackgroundColor = colorResource(
        id = if (isLightTheme) R.color.neutral100light else R.color.neutral100dark
    )

    val backgroundColor = if (isLightTheme) {
        colorResource(id = R.color.neutral900light)
    } else {
        colorResource(id = R.color.neutral900dark)
    }

    // The container and scrolled colors are the same, so the bar keeps one color whatever the
    // scroll state.
    val themeSelectionTopBarColors = FendebexTopAppBarDefaults.colors(
        containerColor = supportBackgroundColor,
        scrolledContainerColor = supportBackgroundColor,
        titleColor = backgroundColor
    )

    Scaffold(
        topBar = {
            FendebexTopAppBar(
                title = stringResource(R.string.THEME_SELECTION_SCREEN_TITLE),
                variant = FendebexTopAppBarVariant.Medium,
                colors = themeSelectionTopBarColors,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
        containerColor = supportBackgroundColor
    ) { innerPadding ->
        Column(
            modifier =
            Modifier
                .fillMaxSize()
                .background(supportBackgroundColor)
                .padding(innerPadding)
                .navigationBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Theme radio group
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The order of these labels must match the indices 0, 1 and 2 used both in the
                // initial `selectedTheme` mapping and in `onSelectionChange`. Reordering them
                // would store the wrong mode.
                val themeOptions = listOf(
                    stringResource(R.string.THEME_DARK_IDENTIFIER),
                    stringResource(R.string.THEME_LIGHT_IDENTIFIER),
                    stringResource(R.string.THEME_MATCH_IDENTIFIER)
                )

                // `isLightTheme` is passed so the radio group can color itself for the active
                // theme. `onThemeChanged` runs after the branch below has written preferences, and
                // it runs for any index, including one no branch handles.
                CustomRadioGroup(
                    items = themeOptions,
                    selectedIndex = selectedTheme,
                    font = fendebexFontFamily,
                    onSelectionChange = { selectedIndex ->
                        selectedTheme = selectedIndex
                        when (selectedIndex) {
                            // Each branch writes the mode string and the boolean, then sets
                            // `isLightTheme`. That recomposition swaps the colors and the image
                            // without waiting for the caller.
                            0 -> {
                                // Dark Theme
                                com.fendebex.commons.util.SharedPreferencesUtils.setString(
                                    context,
                                    "theme_mode",
                                    "dark_theme"
                                )
                                com.fendebex.commons.util.SharedPreferencesUtils.setBoolean(
                                    context,
                                    "light_theme",
                                    false
                                )
                                isLightTheme = false
                            }
                            1 -> {
                                // Light Theme
                                com.fendebex.commons.util.SharedPreferencesUtils.setString(
                                    context,
                                    "theme_mode",
                                    "light_theme"
                                )
                                com.fendebex.commons.util.SharedPreferencesUtils.setBoolean(
                                    context,
                                    "light_theme",
                                    true
                                )
                                isLightTheme = true
                            }
                            // The system branch stores "system_theme" but resolves the boolean
                            // only once, from the configuration at the moment of tapping. This
                            // screen does not update "light_theme" if the system mode changes
                            // later.
                            2 -> {
                                // Match System Theme
                                com.fendebex.commons.util.SharedPreferencesUtils.setString(
                                    context,
                                    "theme_mode",
                                    "system_theme"
                                )
                                // Determine system theme
                                val nightModeFlags =
                                    context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
                                // If the night bits are neither YES nor NO (for example
                                // UI_MODE_NIGHT_UNDEFINED), neither branch matches. "light_theme"
                                // and `isLightTheme` then keep their previous values.
                                when (nightModeFlags) {
                                    android.content.res.Configuration.UI_MODE_NIGHT_YES -> {
                                        com.fendebex.commons.util.SharedPreferencesUtils.setBoolean(
                                            context,
                                            "light_theme",
                                            false
                                        )
                                        isLightTheme = false
                                    }
                                    android.content.res.Configuration.UI_MODE_NIGHT_NO -> {
                                        com.fendebex.commons.util.SharedPreferencesUtils.setBoolean(
                                            context,
                                            "light_theme",
                                            true
                                        )
                                        isLightTheme = true
                                    }
                                }
                            }
                        }
                        // Notify theme change
                        onThemeChanged()
                    },
                    isLightTheme = isLightTheme
                )
            }

            // Theme selection image
            Box(
                modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // This image sits inside the weight(1f) box, which takes whatever height the radio
                // group and button leave. FillHeight scales the artwork to that height, and the
                // drawable follows `isLightTheme`.
                Image(
                    painter = painterResource(
                        id = if (isLightTheme) {
                            com.fendebex.pulse.R.drawable.img_theme_selection_light
                        } else {
                            com.fendebex.pulse.R.drawable.img_theme_selection_dark
                        }
                    ),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillHeight
                )
            }

            // Next button
            val buttonBackgroundColor = colorResource(id = R.color.defaultHighlightColorLight)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 60.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The button text is always the light neutral color and the accent is always the
                // light highlight color, so the Next button looks the same in both themes.
                val buttonTextColor = Color(context.getColor(R.color.neutral100light))
                RoundedMaterialButton(
                    text = stringResource(R.string.USER_SETUP_NEXT),
                    onClick = onNextClick,
                    accentColor = buttonBackgroundColor,
                    textColor = buttonTextColor
                )
            }
        }
    }
}

/**
 * Passing `lightTheme = false` keeps the preview independent of stored preferences and starts it
 * dark with index 0.
 */
@Preview(name = "Theme Selection Dark - OG", group = "OG Themes")
@Composable
fun Preview_ThemeSelection_Dark() {
    ThemeSelectionScreen(
        onThemeChanged = { },
        onNextClick = { },
        onBackClick = { },
        lightTheme = false
    )
}

/**
 * Passing `lightTheme = true` starts the preview light with index 1, regardless of any stored
 * mode.
 */
@Preview(name = "Theme Selection Light - OG", group = "OG Themes")
@Composable
fun Preview_ThemeSelection_Light() {
    ThemeSelectionScreen(
        onThemeChanged = { },
        onNextClick = { },
        onBackClick = { },
        lightTheme = true
    )
}
