package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.ui.settings.main.SettingsHomeUiState
import com.fendebex.pulse.R as PulseR

/** Builds the rows, section headers and footer of the settings list. */
private fun LazyListScope.settingsList(
    list: List<SbDevice>, state: SettingsHomeUiState,
    showTunerSection: Boolean, showDebugMenu: Boolean,
    onUserProfile: () -> Unit, onSetUp: () -> Unit,
    l: Color, l1: Color, l2: Color, onProfileClick: () -> Unit, scope: ColumnScope,
    highlight: Set<String>,
    preferencesLoginState: Int,
    showDeviceActions: Boolean,
    onDevices: (Boolean) -> Unit,
    onDevices2: (Boolean) -> Unit,
    onSetUpDevice: () -> Unit,
    onHeaderClick: (String, Boolean) -> Unit, footer: String,
    metronomeHapticScreen: (Boolean) -> Unit,
    onHelpCenterAction: () -> Unit,
    onHelpCenter: (Boolean) -> Unit,
    onHelpCenterAction2: () -> Unit,
    onSwitchChanged: (Boolean) -> Unit,
    onRowClick: (Boolean) -> Unit,
    onCustomizeHome: () -> Unit,
    onCustomizeNavigation: () -> Unit,
) {
    // Only the device rows carry explicit keys, their MAC addresses, which must be unique because
    // a lazy list rejects a repeated key. Every other item is identified by its position, so each
    // conditional block below shifts the positions of all items after it.
    item { settingsItem4(state, onUserProfile, onSetUp, l, l1, l2) }
    /* USER */
    item { UserSettingsRow(state.isRegistered, state.userEmail, state.profileImageBitmap, l, l1, l2, iconTextCornerStyle = SettingsRowCornerStyle.TOP, onClick = onProfileClick) }

    /* DEVICES */
    items(
        count = list.size,
        key = { i -> list[i].macAddress },
        contentType = { null },
        itemContent = deviceItemContent(
            list, scope, highlight, preferencesLoginState,
            l, l1, l2, showDeviceActions, onDevices, onDevices2
        )
    )
    /* SETUP */
    item { SetUpDeviceSettingsRow(l, l1, l1, SettingsRowCornerStyle.BOTTOM, onSetUpDevice) }

    /* METRONOME */
    item { SettingsSectionHeader(R.string.SETTINGS_CELL_TITLE_METRONOME,  l2) }
    item { settingsItem12(state, l, l1, l2, onHeaderClick) }
    item { settingsItem15(state, l, l1, l2, onHeaderClick) }
    item { settingsItem18(state, l, l1, l2, onHeaderClick) }
    item { settingsItem21(state, l, l1, l2, onHeaderClick) }
    item { settingsItem24(state, l, l1, l2, onHeaderClick) }
    item { settingsItem27(footer, l, l1, l2, onHeaderClick) }
    item { settingsItem30(l, l1, l2, state, onHeaderClick) }
    // The haptics row closes the metronome card group with BOTTOM corners. It is added only for
    // registered users. Without it, settingsItem30 is the last row of the group.
    if (state.isRegistered) {
        item {
            SettingsSwitchRow(
                titleRes = R.string.APP_SETTINGS_MENU_ITEM_METRONOME_HAPTICS,
                description = stringResource(id = R.string.APP_SETTINGS_MENU_ITEM_FOOTER_METRONOME_HAPTICS),
                iconResId = PulseR.drawable.ic_app_settings_haptics,
                isChecked = state.isHapticsEnabled,
                cardColor = l,
                borderColor = l1,
                textColors = l2,
                iconTint = Color.Unspecified,
                iconTextCornerStyle = SettingsRowCornerStyle.BOTTOM,
                onCheckedChanged = metronomeHapticScreen,
            )
        }
    }
    /* Tracking */
    item { SettingsSectionHeader(R.string.TRACKING_TAG, l2) }
    item {
        settingsItem35(
            state, l, l1, l2,
            onHeaderClick, onHelpCenterAction
        )
    }

    item {
        settingsItem38(
            state, l, l1, l2,
            onHeaderClick, onHelpCenterAction
        )
    }
    item { settingsItem41(state, l, l1, l2, onHelpCenter, onHelpCenterAction2) }
    // The whole tuner block, header included, is left out when the flag is false, so no empty
    // section header is ever shown.
    if (showTunerSection) {

        /* TUNER */
        item { SettingsSectionHeader(R.string.HOME_FEATURE_ICON_TUNER_TITLE, l2) }
        // The tuner rows run TOP, CENTER, CENTER, BOTTOM. Keep this order when adding or removing
        // rows so that only the outer rows of the card get rounded corners.
        item {
            SettingsActionRow(
                titleRes = R.string.APP_SETTING_TUNER_INTERFACE_RESPONSIVENESS,
                description = stringResource(id = R.string.APP_SETTING_TUNER_INTERFACE_AUTOMATIC),
                iconResId = PulseR.drawable.ic_settings_tuner_responsiveness,
                cardColor = l,
                borderColor = l1,
                textColors = l2,
                iconTint = Color.Unspecified,
                iconTextCornerStyle = SettingsRowCornerStyle.TOP,
                onClick = {},
            )
        }
        item {
            SettingsSwitchRow(
                titleRes = R.string.APP_SETTING_TUNER_INTERFACE_DISPLAY_OCTAVES_TITLE,
                iconResId = PulseR.drawable.ic_settings_tuner_display_octaves,
                isChecked = state.isAlwaysScreenEnabled,
                cardColor = l,
                borderColor = l1,
                textColors = l2,
                iconTint = Color.Unspecified,
                iconTextCornerStyle = SettingsRowCornerStyle.CENTER,
                onCheckedChanged = onSwitchChanged,
            )
        }
        item {
            SettingsSwitchRow(
                titleRes = R.string.APP_SETTING_TUNER_INTERFACE_SUCCESS_SOUND_TITLE,
                iconResId = PulseR.drawable.ic_settings_tuner_success_sound,
                isChecked = state.isAlwaysScreenEnabled,
                cardColor = l,
                borderColor = l1,
                textColors = l2,
                iconTint = Color.Unspecified,
                iconTextCornerStyle = SettingsRowCornerStyle.CENTER,
                onCheckedChanged = onSwitchChanged,
            )
        }
        // This row must stay last in the tuner group because it carries the BOTTOM corners.
        item {
            SettingsSwitchRow(
                titleRes = R.string.APP_SETTING_TUNER_INTERFACE_SUCCESS_VISUALS_TITLE,
                description = stringResource(id = R.string.APP_SETTING_TUNER_INTERFACE_SUCCESS_VISUALS_SUBTITLE),
                iconResId = PulseR.drawable.ic_settings_tuner_success_visuals,
                isChecked = state.isAlwaysScreenEnabled,
                cardColor = l,
                borderColor = l1,
                textColors = l2,
                iconTint = Color.Unspecified,
                iconTextCornerStyle = SettingsRowCornerStyle.BOTTOM,
                onCheckedChanged = onSwitchChanged,
            )
        }
    }
    /* GENERAL */
    item { SettingsSectionHeader(R.string.SETTINGS_CELL_TITLE_GENERAL,  l2) }

    item {
        settingsItem52(state, l, l1, l2, onRowClick)
    }
    item {
        settingsItem55(state, l, l1, l2, onHeaderClick)
    }
    item {
        settingsItem58(state, l, l1, l2, onHeaderClick)
    }
    item {
        settingsItem61(state, l, l1, l2, onHeaderClick)
    }

    // The two customize rows use CENTER corners because they sit inside the GENERAL group, between
    // the settingsItem rows and the closing switch row.
    item { SettingsActionRow(
        titleRes = R.string.SETTINGS_CUSTOMIZE_HOME,
        description = stringResource(id = R.string.HOME_APPS_SETTINGS_DESCRIPTION),
        showChevron = true,
        iconResId = PulseR.drawable.ic_settings_customize_home,
        cardColor = l,
        borderColor = l1,
        textColors = l2,
        iconTint = Color.Unspecified,
        iconTextCornerStyle = SettingsRowCornerStyle.CENTER,
        onClick = onCustomizeHome
    ) }
    item { SettingsActionRow(
        titleRes = R.string.PAYWALL_CUSTOMIZE_NAVIGATION_TITLE,
        description = stringResource(id = R.string.CUSTOMIZE_NAVIGATION_SETTINGS_DESCRIPTION),
        showChevron = true,
        iconResId = PulseR.drawable.ic_settings_customize_navigation,
        cardColor = l,
        borderColor = l1,
        textColors = l2,
        iconTint = Color.Unspecified,
        iconTextCornerStyle = SettingsRowCornerStyle.CENTER,
        onClick = onCustomizeNavigation
    ) }
    // The screen-always-on switch closes the GENERAL group with BOTTOM corners, so new general
    // rows belong above it.
    item {
        SettingsSwitchRow(
            titleRes = R.string.APP_SETTINGS_MENU_ITEM_SCREEN_ALWAYS_ON,
            description = stringResource(
                id = R.string.GENERAL_MAIN_SETTINGS_FOOTER
            ),
            iconResId = PulseR.drawable.ic_settings_screen_always_on,
            isChecked = state.isAlwaysScreenEnabled,
            cardColor = l,
            borderColor = l1,
            textColors = l2,
            iconTint = Color.Unspecified,
            iconTextCornerStyle = SettingsRowCornerStyle.BOTTOM,
            onCheckedChanged = onSwitchChanged,
        )
    }
    /* SUPPORT */
    item { SettingsSectionHeader(R.string.MAIN_SETTINGS_HEADER_TITLE_SUPPORT,  l2) }
    item {
        settingsItem68(l, l1, l2, onRowClick)
    }

    item {
        settingsItem71(l, l1, l2, onRowClick)
    }
    /* COMPANY */
    item {
        // This block has no section header, so the 26 dp top padding is what separates it from the
        // support rows above.
        SettingsSocialHeader(
            name = stringResource(R.string.MAIN_SETTINGS_SOCIAL_COMPANY_TITLE),
            location = stringResource(R.string.MAIN_SETTINGS_SOCIAL_COMPANY_SUBTITLE),
            avatarResId = PulseR.drawable.ic_settings_social_company,
            cardColor = l,
            borderColor = l1,
            textColors = l2,
            modifier = Modifier.padding(top = 26.dp),
        )

    }
    item {
        settingsItem75(l, l1, l2, onRowClick)
    }
    item {
        settingsItem78(l, l1, l2, onRowClick)
    }
    item {
        settingsItem81(l, l1, l2, onRowClick)
    }
    item {
        settingsItem84(l, l1, l2, onRowClick)
    }
    item {
        settingsItem87(l, l1, l2, onRowClick)
    }
    item {
        settingsItem90(l, l1, l2, onRowClick)
    }
    /* FOUNDER */
    item {
        // As with the company header, the 26 dp top padding separates this block from the rows
        // above it.
        SettingsSocialHeader(
            name = stringResource(R.string.MAIN_SETTINGS_SOCIAL_FOUNDER_TITLE),
            location = stringResource(R.string.MAIN_SETTINGS_SOCIAL_FOUNDER_SUBTITLE),
            avatarResId = PulseR.drawable.settings_social_florian,
            cardColor = l,
            borderColor = l1,
            textColors = l2,
            modifier = Modifier.padding(top = 26.dp),
        )
    }
    item {
        settingsItem94(l, l1, l2, onRowClick)
    }
    item {
        settingsItem97(l, l1, l2, onRowClick)
    }
    item {
        settingsItem100(l, l1, l2, onRowClick)
    }
    item {
        settingsItem103(l, l1, l2, onRowClick)
    }
    item {
        settingsItem106(l, l1, l2, onRowClick)
    }
    /* APP INFO */
    item { SettingsSectionHeader(R.string.MAIN_SETTINGS_HEADER_TITLE_APP,  l2) }
    item {
        settingsItem110(l, l1, l2, onRowClick)
    }

    item {
        settingsItem113(l, l1, l2, onRowClick)
    }
    item {
        settingsItem116(l, l1, l2, onRowClick)
    }
    item {
        settingsItem119(l, l1, l2, onRowClick)
    }
    // This row receives showDebugMenu because, when the flag is set, the debug row below follows
    // it in the same group.
    item {
        settingsItem122(showDebugMenu, l, l1, l2, onRowClick)
    }

    /* DEBUG (debug only) */
    if (showDebugMenu) {
        // The debug entry is added only when showDebugMenu is true. It sits between the app-info
        // rows and the footer, so the footer's position depends on this flag.
        item {
            settingsItem125(l, l1, l2, onHeaderClick)
        }
    }
    /* FOOTER */
    item { SettingsFooter(l2) }

}
