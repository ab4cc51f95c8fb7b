package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.main.SettingsHomeUiState

/**
 * Adds the settings rows to a lazy list in display order. The cornerStyle values follow that
 * order, so moving, adding or removing a row means updating the corner styles of its neighbours as
 * well. Click handlers read the state passed to this call.
 */
internal fun LazyListScope.settingsContent(
    state: SettingsHomeUiState,
    containerColor: Color,
    contentColor: Color,
    iconBackgroundColor: Color,
    onNavigate: (Int, Int) -> Unit,
    onAutoTrackingChanged: (Boolean) -> Unit,
    onDeviceNotRegistered: () -> Unit,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // Streak goal, instruments and automatic sessions need a registered device. When the device is
    // not registered, each of these rows calls onDeviceNotRegistered instead of acting.
    item {
        SettingsActionRow(
            title = CommonsR.string.GENERIC_STREAK_GOAL,
            trailingText = streakGoalSubtitle(state.streakGoalDays),
            icon = R.drawable.ic_settings_streak_goal,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            onClick = {
                if (state.isRegistered) {
                    onNavigate(2, R.id.fragmentUserStreak)
                } else {
                    onDeviceNotRegistered()
                }
            }
        )
    }

    item {
        SettingsActionRow(
            title = CommonsR.string.USER_SETTINGS_MENU_ITEM_INSTRUMENT,
            trailingText = state.numberOfInstruments,
            icon = R.drawable.ic_settings_instruments,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                if (state.isRegistered) {
                    onNavigate(2, R.id.fragmentInstrumentMainScreen)
                } else {
                    onDeviceNotRegistered()
                }
            }
        )
    }

    item {
        // The switch shows off whenever the device is not registered, even if
        // isAutoTrackingEnabled is true. Toggling it then never calls onAutoTrackingChanged, so
        // the stored flag is left unchanged.
        SettingsSwitchRow(
            title = CommonsR.string.AUTOMATIC_SESSIONS,
            trailingText = stringResource(CommonsR.string.PRACTICE_SESSIONS_MAIN_SETTINGS_FOOTER_TEXT),
            icon = R.drawable.ic_settings_automatic_sessions,
            checked = state.isRegistered && state.isAutoTrackingEnabled,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.BOTTOM,
            onCheckedChange = { isChecked ->
                if (state.isRegistered) {
                    onAutoTrackingChanged(isChecked)
                } else {
                    onDeviceNotRegistered()
                }
            }
        )
    }

    item {
        // The trailing text only reflects isAppNotificationsEnabled. Tapping the row goes through
        // onAction rather than onNavigate.
        SettingsActionRow(
            title = CommonsR.string.APP_SETTINGS_MENU_ITEM_APP_NOTIFICATIONS,
            trailingText = stringResource(
                if (state.isAppNotificationsEnabled) {
                    CommonsR.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    CommonsR.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            icon = R.drawable.ic_settings_app_notifications,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            onClick = { onAction(SettingsScreenAction.APP_NOTIFICATIONS) }
        )
    }

    // The theme, app icon and language rows navigate without any registration check.
    item {
        SettingsActionRow(
            title = CommonsR.string.THEME_SETTINGS_ITEM,
            trailingText = state.themeLabel,
            icon = R.drawable.ic_settings_theme,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, R.id.fragmentAppTheme) }
        )
    }

    item {
        SettingsActionRow(
            title = CommonsR.string.APP_SETTINGS_MENU_ITEM_APP_ICON,
            trailingText = state.appIconAlias,
            icon = R.drawable.ic_settings_app_icon,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, R.id.fragmentAppIconSettings) }
        )
    }

    item {
        SettingsActionRow(
            title = CommonsR.string.APP_SETTINGS_MENU_ITEM_LANGUAGE,
            trailingText = state.languageLabel,
            icon = R.drawable.ic_settings_app_language,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, R.id.fragmentLanguageSettings) }
        )
    }

    // This row has no trailing text. iconEnd adds a trailing icon, and the click is handled
    // through onAction.
    item {
        SettingsActionRow(
            title = CommonsR.string.MAIN_SETTINGS_MENU_ITEM_SUGGEST_FEATURE,
            icon = R.drawable.ic_settings_suggest_a_feature,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            iconEnd = R.drawable.ic_settings_open_details,
            onClick = { onAction(SettingsScreenAction.SUGGEST_FEATURE) }
        )
    }

}
