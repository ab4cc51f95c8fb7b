package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.main.SettingsHomeUiState
import java.util.Locale

@Composable
private fun LazyItemScope.privacyPolicyItem(
    hasRowBelow: Boolean,
    textColor: Color,
    trailingColor: Color,
    chevronColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // Rounds only its bottom corners when it is last in its group; with a row below it keeps the
    // center style so it joins that row.
    SettingsActionRow(
        title = com.fendebex.commons.R.string.ABOUT_TITLE_PRIVACY,
        icon = R.drawable.ic_settings_privacy_policy,
        containerColor = textColor,
        contentColor = trailingColor,
        disabledContainerColor = chevronColor,
        tint = Color.Unspecified,
        cornerStyle = if (hasRowBelow) SettingsRowCornerStyle.CENTER else SettingsRowCornerStyle.BOTTOM,
        trailingIcon = R.drawable.ic_settings_open_details,
        onClick = { onAction(SettingsScreenAction.PRIVACY_POLICY) },
    )
}

@Composable
private fun LazyItemScope.hallOfFameItem(
    textColor: Color,
    trailingColor: Color,
    chevronColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    // This row is always last in its group, so its bottom corner style is fixed.
    SettingsActionRow(
        title = com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_HALL_OF_FAME,
        icon = R.drawable.ic_settings_hall_of_fame,
        containerColor = textColor,
        contentColor = trailingColor,
        disabledContainerColor = chevronColor,
        tint = Color.Unspecified,
        cornerStyle = SettingsRowCornerStyle.BOTTOM,
        onClick = {
            onNavigate(3, R.id.fragmentHallOfFame)
        },
    )
}

@Composable
private fun streakGoalSubtitle(streakDays: Int): String {
    // Seven days a week shows the every-day label instead of a count.
    if (streakDays == 7) {
        return stringResource(com.fendebex.commons.R.string.GENERAL_TIME_TAG_EVERY_DAY)
    }

    // Only counts above one take the plural unit; one, and anything lower, takes the singular. It
    // is lowercased in the device locale so it reads mid-sentence.
    val dayUnit = stringResource(
        if (streakDays > 1) com.fendebex.commons.R.string.DISCOVER_COUNTDOWN_DAYS
        else com.fendebex.commons.R.string.GENERAL_DAY
    ).lowercase(Locale.getDefault())

    // Placeholders are swapped by plain text replacement, not String.format, so the resource must
    // hold a literal "%d" and "%y". With 3, "%d" becomes "3" and "%y" becomes the lowercased
    // plural unit.
    return stringResource(com.fendebex.commons.R.string.DAYS_PER_WEEK_STREAK)
        .replace("%d", streakDays.toString())
        .replace("%y", dayUnit)
}

@Preview
@Composable
private fun SettingsScreenLightPreview() {
    SettingsScreenPreview(isLightTheme = true)
}

@Preview
@Composable
private fun SettingsScreenDarkPreview() {
    SettingsScreenPreview(isLightTheme = false)
}

/**
 * Fixed sample state with no devices and no-op callbacks, shared by the light and dark previews.
 */
@Composable
private fun SettingsScreenPreview(isLightTheme: Boolean) {
    SettingsScreen(
        state = SettingsHomeUiState(
            isSignedIn = true,
            email = "user@mail.example",
            hasDevice = false,
            notificationsEnabled = true,
            isSyncEnabled = false,
            hapticsEnabled = true,
            soundEnabled = true,
            flashEnabled = true,
            isPremium = false,
            defaultOptionLabel = com.fendebex.commons.R.string.GENERIC_DEFAULT_OPTION,
            practiceMinutes = 0,
            streakGoal = 7,
            version = "2",
            themeName = stringResource(com.fendebex.commons.R.string.THEME_DARK_IDENTIFIER),
            appIconName = stringResource(com.fendebex.commons.R.string.APP_ICON_DISPLAY_NAME_CLASSIC),
            languageName = "English",
            showUpdateBadge = false,
            isLoaded = true,
        ),
        devices = emptyList<SbDevice>(),
        days = 0,
        isLightTheme = isLightTheme,
        onAction1 = {},
        onAction2 = {},
        onAction3 = {},
        onNavigate = { _, _ -> },
        onToggle0 = {},
        onToggle1 = {},
        onToggle2 = {},
        onDevice0 = {},
        onDevice1 = {},
        onAction4 = {},
        onAction5 = {},
        onAction6 = {},
        onAction7 = {},
        onAction8 = {},
        onScreenAction = {},
    )
}
