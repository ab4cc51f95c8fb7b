/*
 * Renders a skill-level settings screen: a radio group of level options followed by two switch
 * rows, inside a small top-app-bar scaffold whose colors come from theme attributes. Each control
 * keeps its own saveable local state, seeded from the matching parameter. On a change it first
 * updates that state and then calls the caller's callback, so the new choice shows without waiting
 * for the caller. A private preview helper wraps the context with a forced night mode and the app
 * theme, and three previews call it for light, dark and landscape.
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
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow

@Composable
fun UserLevelScreen(
    levelOptions: List<UserLevelOption>,
    selectedCode: String,
    isMusicTeacher: Boolean,
    isMusicGroupMember: Boolean,
    onLevelSelected: (String) -> Unit,
    onMusicTeacherChange: (Boolean) -> Unit,
    onMusicGroupMemberChange: (Boolean) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val neutral100 = getThemeColor(R.attr.neutral100)
    val neutral200 = getThemeColor(R.attr.neutral200)
    val neutral300 = getThemeColor(R.attr.neutral300)
    val sbTextColor = getThemeColor(R.attr.SBTextColor)
    val neutral800 = getThemeColor(R.attr.neutral800)
    val appHighlight = getThemeColor(R.attr.defaultHighlightColor)
    // The parameters are read only on first composition or on restore from saved state. After
    // that, a different selectedCode, isMusicTeacher or isMusicGroupMember passed by the caller
    // does not replace the remembered values.
    var selectedLevelCode by rememberSaveable { mutableStateOf(selectedCode) }
    var musicTeacher by rememberSaveable { mutableStateOf(isMusicTeacher) }
    var musicGroupMember by rememberSaveable { mutableStateOf(isMusicGroupMember) }
    val sectionSpacing = dimensionResource(R.dimen.division_gap)
    // Keyed on levelOptions, so the list is mapped to radio items again only when a different list
    // is passed, not on every recomposition.
    val radioItems =
        remember(levelOptions) {
            levelOptions.map { FendebexRadioRowItem(it.code, it.title) }
        }
    // The scaffold supplies innerPadding for its bars, and the Box applies it after the background
    // so the neutral100 fill still covers the whole area.
    UserSettingsSmallTopAppBarScaffold(
        title = stringResource(R.string.USER_SETTINGS_NAVTITLE_SKILL_LEVEL),
        containerColor = neutral100,
        titleContentColor = sbTextColor,
        navigationIconContentColor = sbTextColor,
        actionIconContentColor = appHighlight,
        onBackClick = onBackClick,
        modifier = modifier,
    ) { innerPadding ->
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(neutral100)
                    .padding(innerPadding),
        ) {
            // Because padding(bottom) comes after verticalScroll, the 16dp gap sits inside the
            // scrolled content and shows only once the user scrolls to the end.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .fendebexScreenHorizontalPadding()
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(sectionSpacing),
                horizontalAlignment = Alignment.Start,
            ) {
                // The local selection is assigned before onLevelSelected is called, so the tapped
                // row is already marked when the callback runs.
                FendebexRadioRowGroup(
                    items = radioItems,
                    selectedKey = selectedLevelCode,
                    onSelectedKeyChange = { code ->
                        selectedLevelCode = code
                        onLevelSelected(code)
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The nested column repeats sectionSpacing, so the gap between the two switch rows
                // matches the gap between the radio group and the switches.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(sectionSpacing),
                ) {
                    // horizontalPadding is 0.dp because the outer column already applies
                    // fendebexScreenHorizontalPadding; any extra padding here would indent the row
                    // further.
                    SettingsSwitchRow(
                        titleRes = R.string.USER_SETTINGS_MENU_ITEM_MUSIC_TEACHER,
                        subtitle =
                            stringResource(R.string.USER_SETTINGS_FOOTER_MUSIC_EDUCATOR),
                        checked = musicTeacher,
                        backgroundColor = neutral200,
                        titleColor = sbTextColor,
                        subtitleColor = neutral800,
                        style = SettingsRowCornerStyle.SINGLE,
                        horizontalPadding = 0.dp,
                        onCheckedChange = { enabled ->
                            musicTeacher = enabled
                            onMusicTeacherChange(enabled)
                        },
                    )
                    SettingsSwitchRow(
                        titleRes = R.string.USER_SETTINGS_MUSIC_GROUP_MEMBER,
                        subtitle =
                            stringResource(R.string.USER_SETTINGS_FOOTER_MEMBER_OF_GROUP),
                        checked = musicGroupMember,
                        backgroundColor = neutral200,
                        titleColor = sbTextColor,
                        subtitleColor = neutral800,
                        style = SettingsRowCornerStyle.SINGLE,
                        horizontalPadding = 0.dp,
                        onCheckedChange = { enabled ->
                            musicGroupMember = enabled
                            onMusicGroupMemberChange(enabled)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Sample options for the previews only; "beginner" matches the selectedCode passed in
 * UserLevelScreenPreview, so one radio row shows as selected.
 */
private val userLevelOptions = listOf(UserLevelOption("beginner", "Beginner"), UserLevelOption("advanced", "Advanced"))

@Composable
private fun UserLevelScreenPreview(isLightTheme: Boolean) {
    val context = LocalContext.current
    // Keyed on both context and isLightTheme, so the themed context is rebuilt only when one of
    // them changes.
    val wrappedContext =
        remember(context, isLightTheme) {
            // Builds a copy of the current configuration so that changing uiMode does not alter
            // the one held by the context's resources.
            val baseConfiguration = Configuration(context.resources.configuration)
            // Force the night mode bits so the preview renders in the requested theme.
            baseConfiguration.uiMode =
                (baseConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                    // For example, in the light case the mask clears the night bits and NIGHT_NO
                    // is OR-ed in, while the other uiMode bits, such as the UI type, are kept
                    // unchanged.
                    if (isLightTheme) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
            val configurationContext = context.createConfigurationContext(baseConfiguration)
            // Wrapping with AppTheme means theme lookups through LocalContext see that theme under
            // the chosen night mode.
            ContextThemeWrapper(configurationContext, R.style.AppTheme)
        }
    // Replaces LocalContext only for the content inside this block, so the screen reads its theme
    // colors and resources from the wrapped context.
    CompositionLocalProvider(LocalContext provides wrappedContext) {
        // The callbacks do nothing, but the rows still react in the preview because the screen
        // toggles its own local state.
        UserLevelScreen(
            levelOptions = userLevelOptions,
            selectedCode = "beginner",
            isMusicTeacher = false,
            isMusicGroupMember = false,
            onLevelSelected = {},
            onMusicTeacherChange = {},
            onMusicGroupMemberChange = {},
            onBackClick = {},
        )
    }
}

/**
 * Light preview with the system UI shown, using the default preview device.
 */
@Preview(name = "UserLevel • Light", showSystemUi = true, showBackground = true)
@Composable
private fun UserLevelScreenLightPreview() = UserLevelScreenPreview(isLightTheme = true)

/**
 * Same screen forced into night mode, so the dark theme attributes are used.
 */
@Preview(name = "UserLevel • Dark", showSystemUi = true, showBackground = true)
@Composable
private fun UserLevelScreenDarkPreview() = UserLevelScreenPreview(isLightTheme = false)

/**
 * Uses the light theme on a 640dp by 360dp landscape spec, so vertical scrolling of the column can
 * be checked at a short height.
 */
@Preview(
    name = "UserLevel • Landscape",
    showSystemUi = true,
    showBackground = true,
    device = "spec:width=640dp,height=360dp,orientation=landscape",
)
@Composable
private fun UserLevelScreenLandscapePreview() = UserLevelScreenPreview(isLightTheme = true)
