/*
 * Renders a settings screen for picking a weekly streak goal. UserStreakGoalScreen builds a
 * Scaffold with a back-navigating top bar and hands the scaffold padding to UserStreakGoalContent,
 * which stacks a callout above a radio group in a scrolling column. Selection state is not kept
 * here: the caller supplies selectedGoal and receives the tapped goal through onGoalSelected, so
 * the marked row changes only when the caller recomposes with a new value. The preview composables
 * wrap the screen in a context whose night mode matches each preview.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexSettingsScreenColors
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Screen for choosing the weekly streak goal from the given [options].
 */
@Composable
fun UserStreakGoalScreen(
    selectedGoal: Int,
    options: List<StreakGoalOption>,
    onGoalSelected: (Int) -> Unit,
    onBackClick: () -> Unit
) {
    // The palette is resolved once and passed to the top bar, the scaffold container and the
    // content, so all parts share the same colors.
    val colors = fendebexSettingsScreenColors(primaryAttr = R.attr.defaultHighlightColor)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            FendebexTopAppBar(
                title = stringResource(R.string.GENERIC_STREAK_GOAL),
                variant = FendebexTopAppBarVariant.Small,
                colors = colors.topAppBarColors(),
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets()
    ) { padding ->
        UserStreakGoalContent(selectedGoal, options, colors, onGoalSelected, Modifier.fillMaxSize().background(colors.backgroundColor).padding(padding))
    }
}

/**
 * The incoming modifier already carries the scaffold padding, so the padding added below stacks on
 * top of it.
 */
@Composable
private fun UserStreakGoalContent(
    selectedGoal: Int,
    options: List<StreakGoalOption>,
    colors: FendebexSettingsScreenColors,
    onGoalSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val contentPadding = dimensionResource(R.dimen.spacing_16dp)
    val spacing = dimensionResource(R.dimen.division_gap)
    // The navigation bar inset is reported in pixels and is converted to dp with the current
    // density so it can be added to the other dp values.
    val navBarBottom = with(density) { settingsNavigationBarInsets().getBottom(this).toDp() }
    // The bottom padding lets the last row scroll clear of the navigation bar; for example, a 48dp
    // bar, an 8dp gap and 16dp accessory padding give 72dp.
    val contentBottom = navBarBottom + spacing + settingsAccessoryContentPadding()

    // The top padding is 0 because the scaffold padding in the modifier already clears the top
    // bar.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(start = contentPadding, top = 0.dp, end = contentPadding, bottom = contentBottom),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start
    ) {
        // Emitted first, so the callout sits above the rows with one spacing gap between them.
        UserStreakGoalCallout(colors)

        // Goal options as radio rows
        FendebexRadioRowGroup(
            items = options.map { FendebexRadioRowItem(it.goal, it.title) },
            selectedKey = selectedGoal,
            onSelectedKeyChange = onGoalSelected,
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = colors.rowColor,
            pressedBackgroundColor = colors.pressedRowColor,
            titleColor = colors.textColor,
            radioSelectedColor = colors.primaryColor,
            radioUnselectedColor = colors.subtitleColor
        )
    }
}

/**
 * Callout at the top of [UserStreakGoalScreen] with the streak icon, the onboarding title
 * and the goal selection info (without the title) as message.
 */
@Composable
private fun UserStreakGoalCallout(colors: FendebexSettingsScreenColors) {
    val title = stringResource(R.string.STREAK_SELECTION_ONBOARDING_TITLE)
    GeneralInScreenPopup(
        iconRes = com.fendebex.pulse.R.drawable.ic_streak_goal_flame,
        title = title,
        description = streakGoalDescription(
            fullText = stringResource(R.string.STREAK_GOAL_SELECTION_INFO),
            title = title
        ),
        iconTint = colors.primaryColor,
        backgroundColor = colors.rowColor,
        titleColor = colors.textColor,
        descriptionColor = colors.subtitleColor
    )
}

/**
 * Strips the leading [title] from [fullText]; if it isn't there, drops everything up to
 * and including the first question mark (Latin, Arabic or full-width).
 */
private fun streakGoalDescription(fullText: String, title: String): String {
    // removePrefix returns the text unchanged when it does not start with title, so the comparison
    // below detects whether a title was removed.
    val prefix = fullText.removePrefix(title).trimStart()
    if (prefix != fullText) return prefix

    // indexOfFirst yields -1 when none of the three question marks occurs.
    val questionIndex = fullText.indexOfFirst { it == '?' || it == '؟' || it == '？' }
    // The range excludes -1 and the last index, so text with no question mark, or with one only at
    // its end, is returned whole instead of empty; "Pick a goal? Stay active" has its mark at 11
    // and yields "Stay active".
    return if (questionIndex in 0 until fullText.lastIndex) {
        fullText.substring(questionIndex + 1).trimStart()
    } else {
        fullText
    }
}

/**
 * The dark preview sets night mode through uiMode, which the shared preview content reads back to
 * theme the context.
 */
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun UserStreakGoalDarkPreview() {
    UserStreakGoalPreviewContent(selectedGoal = 3)
}

@Preview(showBackground = true)
@Composable
private fun UserStreakGoalLightPreview() {
    UserStreakGoalPreviewContent(selectedGoal = 7)
}

@Preview(showBackground = true)
@Composable
private fun UserStreakGoalLandscapePreview() {
    UserStreakGoalPreviewContent(selectedGoal = 5)
}

@Composable
private fun UserStreakGoalPreviewContent(selectedGoal: Int) {
    val context = LocalContext.current
    // Only the night bits of uiMode are compared, so other mode bits do not affect the result.
    val isLight = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_NO
    // Themed context whose night mode follows the preview's light/dark setting
    val themedContext = remember(context, isLight) {
        val configuration = Configuration(context.resources.configuration)
        // The night bits are replaced while the other uiMode bits, such as the UI type, are kept.
        configuration.uiMode = (if (isLight) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES) or
            (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
        // The configuration context resolves resources for the chosen night mode, and the theme
        // wrapper applies AppTheme so that attribute lookups such as the highlight color resolve.
        ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme)
    }
    // Composables below that read LocalContext resolve resources and theme attributes through the
    // themed context instead of the preview host's context.
    CompositionLocalProvider(LocalContext provides themedContext) {
        UserStreakGoalScreen(
            selectedGoal = selectedGoal,
            options = previewStreakGoalOptions(),
            onGoalSelected = {},
            onBackClick = {}
        )
    }
}

/**
 * The option keys run from 1 to 7 and include the selectedGoal values the previews pass in, so a
 * row is shown as selected in each preview.
 */
private fun previewStreakGoalOptions(): List<StreakGoalOption> = listOf(
    StreakGoalOption(1, "1 day per week"),
    StreakGoalOption(2, "2 days per week"),
    StreakGoalOption(3, "3 days per week"),
    StreakGoalOption(4, "4 days per week"),
    StreakGoalOption(5, "5 days per week"),
    StreakGoalOption(6, "6 days per week"),
    StreakGoalOption(7, "Every day")
)
