/*
 * Lays out a settings screen in Jetpack Compose: a collapsible top app bar, a body that hosts a
 * lazy list, and the order of that list's rows grouped into sections. The body packs every list
 * input into one remembered LazyListScope lambda and gives it to a LazyColumn. That LazyColumn
 * scrolls with a caller-owned LazyListState. The section builder adds items in a fixed order and
 * uses the corner styles TOP, CENTER and BOTTOM so that neighbouring rows join into one rounded
 * group. Some groups appear only when a flag or the registered state allows them. The small row
 * composables at the end each tie one SettingsScreenAction to a tap and pass their colours through
 * unchanged.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.pulse.ui.settings.main.SettingsHomeUiState
import androidx.compose.foundation.layout.ColumnScope
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R as PulseR
import androidx.compose.foundation.lazy.LazyItemScope
import com.fendebex.commons.R as CommonsR

/**
 * Empty space after the last list item. Because it is passed as content padding, it scrolls with
 * the list instead of shrinking the viewport, so the last row can be scrolled up by 72dp more.
 */
private val SettingsRootBottomContentPadding = 72.dp

/**
 * Uses the Large variant, so the bar collapses as scrollBehavior reports scrolling. A null
 * wrappedOnClose gives navigation type None, a transparent close icon and no click target. A
 * non-null one shows a Close icon tinted backIconColor, and tapping it calls that lambda. The back
 * icon is always transparent. actionIconColor tints both the navigation icon and the primary
 * action icon.
 */
@Composable
private fun SettingsTopBar(
    wrappedOnClose: (() -> Unit)?,
    titleColor: Color,
    backgroundColor: Color,
    actionIconColor: Color,
    backIconColor: Color,
    scrolledContainerColor: Color,
    scrollBehavior: TopAppBarScrollBehavior,
    onAction: (SettingsScreenAction) -> Unit,
) {
    FendebexScrollableTopAppBar(
        title = stringResource(R.string.TAB_BAR_SETTINGS),
        variant = FendebexTopAppBarVariant.Large,
        colors = FendebexTopAppBarColors(
            containerColor = backgroundColor,
            titleColor = titleColor,
            navigationIconColor = actionIconColor,
            primaryActionIconColor = actionIconColor,
            scrolledContainerColor = scrolledContainerColor,
            backIconColor = Color.Transparent,
            closeIconColor = if (wrappedOnClose != null) backIconColor else Color.Transparent,
        ),
        scrollBehavior = scrollBehavior,
        navigationType = if (wrappedOnClose != null) FendebexTopAppBarNavigationType.Close else FendebexTopAppBarNavigationType.None,
        onClickNavigation = wrappedOnClose,
    )
}

/**
 * Only forwards DEBUG_SCREEN to the handler it is given. The handler decides what that action
 * opens; nothing happens here beyond the single call.
 */
private fun onDebugScreenClick(
    onAction: (SettingsScreenAction) -> Unit
) {
    onAction.invoke(SettingsScreenAction.DEBUG_SCREEN)
}

/**
 * The Column is built in every case. When showSettingsList is false it stays empty, so only the
 * background and padding are drawn. listState comes from the caller, so the scroll position is
 * kept outside this composable and survives the list being rebuilt.
 */
@Composable
private fun SettingsScreenBody(
    paddingValues: PaddingValues,
    backgroundColor: Color,
    showSettingsList: Boolean,
    listState: androidx.compose.foundation.lazy.LazyListState,
    uiState: SettingsHomeUiState,
    wrappedOnClose: () -> Unit,
    wrappedOnReset: () -> Unit,
    primaryTextColor: Color,
    secondaryTextColor: Color,
    cardBackgroundColor: Color,
    onShowDialog: () -> Unit,
    settingsItems: List<Any>,
    selectedKeys: Set<Any>,
    selectedIndex: Int,
    isEnabled: Boolean,
    onItemSelected: (Any) -> Unit,
    onItemToggled: (Any) -> Unit,
    onOpenSection: () -> Unit,
    onPreferenceChanged: (String, Boolean) -> Unit,
    versionText: String,
    onValueSelected: (Any) -> Unit,
    onOpenAccount: () -> Unit,
    onAccountAction: (Any) -> Unit,
    onOpenSupport: () -> Unit,
    onOptionSelected: (Any) -> Unit,
    onLinkSelected: (Any) -> Unit,
    onOpenAbout: () -> Unit,
    onOpenExtras: () -> Unit,
    showDebug: Boolean,
    showBeta: Boolean,
) {
    // background comes before padding in the modifier chain, so the colour fills the whole area,
    // including the insets from paddingValues, while children start inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(paddingValues),
    ) {
        // remember sits inside this branch, so hiding the list drops the cached lambda from
        // composition. Showing the list again builds it afresh, even if no key has changed.
        if (showSettingsList) {
            // The list content is only rebuilt when one of its inputs changes.
            val listContent: LazyListScope.() -> Unit = remember(
                uiState,
                wrappedOnClose,
                wrappedOnReset,
                primaryTextColor,
                secondaryTextColor,
                cardBackgroundColor,
                onShowDialog,
                settingsItems,
                selectedKeys,
                selectedIndex,
                isEnabled,
                onItemSelected,
                onItemToggled,
                onOpenSection,
                onPreferenceChanged,
                versionText,
                onValueSelected,
                onOpenAccount,
                onAccountAction,
                onOpenSupport,
                onOptionSelected,
                onLinkSelected,
                onOpenAbout,
                onOpenExtras,
                showDebug,
                showBeta
            ) {
                {
                    // The lambda captures this@Column and every parameter it reads. Because it is
                    // created inside remember, each value read here must also appear among the
                    // remember keys. A value read but not keyed would keep drawing its old value
                    // after it changes. A changed key, such as a new selectedIndex, builds a new
                    // lambda, and LazyColumn then recomposes its items.
                    lazyListContent(
                        settingsItems,
                        uiState,
                        showDebug,
                        showBeta,
                        wrappedOnClose,
                        wrappedOnReset,
                        primaryTextColor,
                        secondaryTextColor,
                        cardBackgroundColor,
                        onShowDialog,
                        this@Column,
                        selectedKeys,
                        selectedIndex,
                        isEnabled,
                        onItemSelected,
                        onItemToggled,
                        onOpenSection,
                        onPreferenceChanged,
                        versionText,
                        onValueSelected,
                        onOpenAccount,
                        onAccountAction,
                        onOpenSupport,
                        onOptionSelected,
                        onLinkSelected,
                        onOpenAbout,
                        onOpenExtras
                    )
                }
            }


            // fillMaxSize fills what is left inside the padded Column. spacedBy(2.dp) puts a 2dp
            // gap only between neighbouring items, never before the first or after the last. The
            // 72dp bottom content padding then follows the final item.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .fendebexHorizontalSafeAreaPadding(),
                state = listState,
                contentPadding = PaddingValues(bottom = SettingsRootBottomContentPadding),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                content = listContent
            )
        }
    }
}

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
    // Items appear in the order they are emitted, so adding or removing one shifts the index of
    // every later item. The user row opens with TOP corners and the setup row closes with BOTTOM,
    // joining user, devices and setup into one group. Device rows use macAddress as their key, so
    // each address must be unique in list, since LazyColumn rejects duplicate keys. An empty list
    // adds no device rows, and the setup row then follows the user row directly. A null
    // contentType puts device rows in the shared pool of untyped items.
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
    // The seven metronome rows after the header all report through onHeaderClick. settingsItem27
    // is the only one given footer instead of state, and settingsItem30 takes state after the
    // colours rather than before them.
    item { settingsItem12(state, l, l1, l2, onHeaderClick) }
    item { settingsItem15(state, l, l1, l2, onHeaderClick) }
    item { settingsItem18(state, l, l1, l2, onHeaderClick) }
    item { settingsItem21(state, l, l1, l2, onHeaderClick) }
    item { settingsItem24(state, l, l1, l2, onHeaderClick) }
    item { settingsItem27(footer, l, l1, l2, onHeaderClick) }
    item { settingsItem30(l, l1, l2, state, onHeaderClick) }
    // The haptics switch is emitted only while state.isRegistered is true, so a change in
    // registration adds or removes this item on the next pass of the builder. isChecked is read
    // from state on each pass, so the switch shows state.isHapticsEnabled, and new values go out
    // through metronomeHapticScreen.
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
    // The first two tracking rows get the same pair of callbacks, onHeaderClick and
    // onHelpCenterAction. Whatever tells their events apart is set inside each row function.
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
    // The last tracking row takes a different pair of callbacks: onHelpCenter, which carries a
    // Boolean, and onHelpCenterAction2.
    item { settingsItem41(state, l, l1, l2, onHelpCenter, onHelpCenterAction2) }
    // The tuner group is emitted only when showTunerSection is true. Its four rows run TOP,
    // CENTER, CENTER, BOTTOM, so removing or adding a row here means moving the end styles to keep
    // the rounded group intact.
    if (showTunerSection) {

        /* TUNER */
        item { SettingsSectionHeader(R.string.HOME_FEATURE_ICON_TUNER_TITLE, l2) }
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

    // The general group opens with settingsItem52, which alone here reports through onRowClick.
    // The next three rows use onHeaderClick, followed by two chevron rows and the screen-always-on
    // switch, whose BOTTOM corners close the group.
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

    // showChevron is set on both customize rows, and each calls its callback directly with no
    // argument. The two rows differ only in text, icon and callback.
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
    // The checked state is read from state.isAlwaysScreenEnabled on every pass, and changes are
    // reported through onSwitchChanged. That callback receives only the new Boolean, not which row
    // sent it.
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
    // Both support rows report through onRowClick, which takes a Boolean. The value each row
    // passes is set inside its own row function.
    item {
        settingsItem68(l, l1, l2, onRowClick)
    }

    item {
        settingsItem71(l, l1, l2, onRowClick)
    }
    /* COMPANY */
    item {
        // This header takes no corner style. Instead, 26dp of top padding sets it apart from the
        // support rows above, where other groups use SettingsSectionHeader.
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
    // Six link rows follow the company header, and all of them call the single onRowClick callback
    // with a Boolean.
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
        // This header has the same layout and 26dp top padding as the company header, with its own
        // text and avatar, and five link rows follow it.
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
    // This row receives showDebugMenu, the same flag that decides just below whether the debug row
    // is emitted.
    item {
        settingsItem122(showDebugMenu, l, l1, l2, onRowClick)
    }

    /* DEBUG (debug only) */
    if (showDebugMenu) {
        // The debug row exists only when showDebugMenu is true. Unlike the other app info rows, it
        // reports through onHeaderClick rather than onRowClick.
        item {
            settingsItem125(l, l1, l2, onHeaderClick)
        }
    }
    /* FOOTER */
    item { SettingsFooter(l2) }

}

// Settings rows that open the support, website and social links. Each row gets its colours
// and forwards its chosen action to the screen callback.
@Composable
private fun LazyItemScope.emailSupportItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    // BOTTOM corners make this row the last of its group. It has no trailing icon, unlike the link
    // rows after it. backgroundColor is passed as Color.Unspecified, and detailColor is forwarded
    // unchanged. A tap sends EMAIL_SUPPORT to onAction.
    SettingsActionRow(
        title = CommonsR.string.HELP_MENU_ITEM_EMAIL_SUPPORT,
        iconRes = PulseR.drawable.ic_settings_report_a_problem,
        cornerStyle = SettingsRowCornerStyle.BOTTOM,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        onClick = { onAction(SettingsScreenAction.EMAIL_SUPPORT) }
    )
}

/**
 * CENTER corners keep this row inside a group. Its trailing details icon is tinted with the same
 * detailColor used for detail text, and a tap sends WEBSITE.
 */
@Composable
private fun LazyItemScope.websiteItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.ABOUT_MENU_ITEM_FENDEBEX_URL,
        iconRes = PulseR.drawable.ic_settings_social_website,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.WEBSITE) }
    )
}

/**
 * Shares its layout with the website row; only the title, leading icon and the INSTAGRAM action
 * differ.
 */
@Composable
private fun LazyItemScope.instagramItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_INSTAGRAM,
        iconRes = PulseR.drawable.ic_settings_social_insta,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.INSTAGRAM) }
    )
}

/**
 * CENTER-styled link row whose tap sends FACEBOOK to onAction, with the trailing icon tinted by
 * detailColor.
 */
@Composable
private fun LazyItemScope.facebookItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_FACEBOOK,
        iconRes = PulseR.drawable.ic_settings_social_facebook,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.FACEBOOK) }
    )
}

/**
 * CENTER-styled link row whose tap sends TIKTOK to onAction. Colours are passed straight through
 * without change.
 */
@Composable
private fun LazyItemScope.tiktokItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_TIKTOK,
        iconRes = PulseR.drawable.ic_settings_social_tiktok,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.TIKTOK) }
    )
}

/**
 * CENTER-styled link row that sends TWITTER to onAction. Its title and icon resources are the ones
 * named for X.
 */
@Composable
private fun LazyItemScope.twitterItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_X,
        iconRes = PulseR.drawable.ic_settings_social_x,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.TWITTER) }
    )
}

/**
 * BOTTOM corners make this the closing row of the link group that starts with the website row. A
 * tap sends YOUTUBE.
 */
@Composable
private fun LazyItemScope.youtubeItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_YOUTUBE,
        iconRes = PulseR.drawable.ic_settings_social_youtube,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.BOTTOM,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.YOUTUBE) }
    )
}

/**
 * Uses the same title and icon as instagramItem and differs only in sending FOUNDER_INSTAGRAM. The
 * handler can tell the two rows apart by that action alone, so both must stay distinct values.
 */
@Composable
private fun LazyItemScope.founderInstagramItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_INSTAGRAM,
        iconRes = PulseR.drawable.ic_settings_social_insta,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.FOUNDER_INSTAGRAM) }
    )
}
