package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.settings.main.SettingsHomeUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.graphics.Color
import com.fendebex.pulse.ui.compose.views.SubscriptionPopup
import androidx.compose.foundation.lazy.LazyListScope
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.R as PulseR
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.tooling.preview.Preview
import java.util.Locale

const val SettingsDeviceRemovalAnimationMillis = 240

private val SettingsRootBottomContentPadding: Dp = 72.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    uiState: SettingsHomeUiState,
    devices: List<SbDevice>,
    connectedDeviceCount: Int,
    isBluetoothEnabled: Boolean,
    removingDeviceIds: Set<String> = emptySet(),
    enableItemAnimations: Boolean = true,
    onBackClick: (() -> Unit)? = null,
    onPlusClick: () -> Unit,
    onUserClick: () -> Unit,
    onSubscribedPlusClick: () -> Unit,
    onAppSettingsClick: (Int, Int) -> Unit,
    onHapticsCheckedChange: (Boolean) -> Unit,
    onAutoTrackingCheckedChange: (Boolean) -> Unit,
    onAlwaysScreenCheckedChange: (Boolean) -> Unit,
    onDeviceClick: (SbDevice) -> Unit,
    onDeviceRemoveClick: (SbDevice) -> Unit,
    onAddDeviceClick: () -> Unit,
    onCustomizeHomeClick: () -> Unit,
    onCustomizeNavigationClick: () -> Unit,
    onTrackingLoginRequiredClick: () -> Unit,
    onDefaultLoginRequiredClick: () -> Unit,
    onSettingsActionClick: (SettingsScreenAction) -> Unit,
    navigationReselectEvents: Flow<Unit>? = null,
) {
    val lightGray = getThemeColor(R.attr.neutral100)
    val softWhite = getThemeColor(R.attr.neutral200)
    val darkGray = getThemeColor(R.attr.neutral300)
    val textColor = getThemeColor(R.attr.SBTextColor)
    val mediumGray = getThemeColor(R.attr.neutral800)
    val highlightColor = getThemeColor(R.attr.defaultHighlightColor)

    val listState = rememberLazyListState()
    val topAppBarState = rememberTopAppBarState()
    // The behaviour keeps its offset in topAppBarState, which is also what the reselect handler
    // resets.
    val topAppBarScrollArea = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(topAppBarState)
    // Negative peer counts are clamped so they fall into the "no peers" branch instead of reaching
    // the plural string.
    val abletonLinkPeersConnected = uiState.abletonLinkPeersConnected.coerceAtLeast(0)

    // Reselecting the current navigation tab brings the list and the top bar back to the top.
    LaunchedEffect(navigationReselectEvents) {
        // The effect restarts whenever a different flow is passed; with null nothing is collected.
        // collectLatest cancels a scroll still animating from an earlier reselect and starts over.
        navigationReselectEvents?.collectLatest {
            // The bar is expanded by resetting its offset directly, because with
            // exitUntilCollapsed the offset is only changed through the nested scroll connection.
            topAppBarState.heightOffset = 0f
            listState.animateScrollToItem(0)
        }
    }

    // The disabled state takes priority over any peer count. Otherwise 0 and 1 use fixed strings,
    // and a count such as 3 is formatted into the plural string.
    val abletonLinkSubtitle = when {
        !uiState.isAbletonLinkEnabled -> {
            stringResource(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
        }

        abletonLinkPeersConnected == 0 -> {
            stringResource(R.string.APP_SETTINGS_ABLETON_LINK_NO_PEERS)
        }

        abletonLinkPeersConnected == 1 -> {
            stringResource(R.string.APP_SETTINGS_ABLETON_LINK_ONE_PEER)
        }

        else -> {
            stringResource(
                R.string.APP_SETTINGS_ABLETON_LINK_MULTIPLE_PEERS,
                abletonLinkPeersConnected
            )
        }
    }

    // The nested scroll connection sits on the Scaffold, above the list, so list scrolling reaches
    // the top bar's scroll behaviour and collapses or expands it.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(topAppBarScrollArea.nestedScrollConnection),
        topBar = {
            settingsScreenTopBar(
                backgroundColor = lightGray,
                borderColor = darkGray,
                textColor = textColor,
                defaultHighlightColor = highlightColor,
                onBackClick = onBackClick,
                buttonColor = softWhite,
                scrollBehavior = topAppBarScrollArea,
                onSettingsActionClick = onSettingsActionClick
            )
        },
        containerColor = lightGray,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
        content = { paddingValues ->
            settingsScreenList(
                backgroundColor = lightGray,
                enableItemAnimations = enableItemAnimations,
                state = listState,
                uiState = uiState,
                onPlusClick = onPlusClick,
                onSubscribedPlusClick = onSubscribedPlusClick,
                cardColor = softWhite,
                textColor = textColor,
                secondaryTextColor = mediumGray,
                onUserClick = onUserClick,
                connectedDevices = devices,
                removingDeviceIds = removingDeviceIds,
                connectedDeviceCount = connectedDeviceCount,
                isBluetoothEnabled = isBluetoothEnabled,
                onDeviceRemoveClick = onDeviceRemoveClick,
                onDeviceClick = onDeviceClick,
                onAddDeviceClick = onAddDeviceClick,
                onAppSettingsClick = onAppSettingsClick,
                abletonLinkDetailText = abletonLinkSubtitle,
                onHapticsCheckedChange = onHapticsCheckedChange,
                onTrackingLoginRequiredClick = onTrackingLoginRequiredClick,
                onAutoTrackingCheckedChange = onAutoTrackingCheckedChange,
                onDefaultLoginRequiredClick = onDefaultLoginRequiredClick,
                onAlwaysScreenCheckedChange = onAlwaysScreenCheckedChange,
                onSettingsActionClick = onSettingsActionClick,
                onCustomizeHomeClick = onCustomizeHomeClick,
                onCustomizeNavigationClick = onCustomizeNavigationClick,
                isPreviewMode = false,
                animateDeviceChanges = true,
                paddingValues = paddingValues
            )
        }
    )
}

// Item builders for the settings list: the plus subscription banner and the app settings rows.
private fun androidx.compose.foundation.lazy.LazyListScope.PlusBannerItem(
    state: SettingsHomeUiState,
    onUpgradeClick: () -> Unit,
    onPlusClick: () -> Unit,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
) {
    // Each builder adds exactly one list item. stringResource is composable, so it can only be
    // called inside the item lambda, not in the LazyListScope body.
    item {
        val bannerTitle = stringResource(
            if (state.hasPlusEntitlement) R.string.PLUS_PERKS_TITLE
            else R.string.UPGRADE_YOUR_PRACTICE_TITLE
        )

        // Entitlement is checked first, so an entitled user who is also trial-eligible still sees
        // the perks subtitle. Trial eligibility only matters for users without plus.
        val bannerSubtitle = stringResource(
            when {
                state.hasPlusEntitlement -> R.string.PLUS_PERKS_SUBTITLE
                state.isTrialEligible -> R.string.UPGRADE_YOUR_PRACTICE_BANNER_SUBTITLE
                else -> R.string.SUBSCRIBE_PLUS_UNLOCK_ALL_BEST_FEATURES
            }
        )

        // Entitled users get an empty primary title. Only non-entitled users get call-to-action
        // text, either the free-trial or the learn-more label.
        val primaryTitle = if (state.hasPlusEntitlement) {
            ""
        } else {
            stringResource(
                if (state.isTrialEligible) R.string.REDEEM_FREE_TRIAL
                else R.string.LEARN_MORE_BUTTON_TITLE
            )
        }

        SubscriptionPopup(
            iconId = com.fendebex.pulse.R.drawable.ic_settings_plus,
            title = bannerTitle,
            subtitle = bannerSubtitle,
            primaryTitle = primaryTitle,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            onPrimaryClick = onUpgradeClick,
            onSecondaryClick = if (state.hasPlusEntitlement) {
                // Only entitled users get a secondary click handler. Everyone else passes null, so
                // onPlusClick is never wired for them.
                onPlusClick
            } else {
                null
            },
            modifier = Modifier.padding(
                start = 16.dp, end = 16.dp, bottom = 26.dp
            )
        )
    }
}

/**
 * Sounds takes the TOP corner style, so it must stay the first row of the group. Moving it would
 * break the grouped card's rounded edges.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.SoundsRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.SOUNDS_TITLE,
            detail = stringResource(
                if (state.isMetronomeMuted) {
                    // This row's detail is inverted compared with its neighbours. A muted
                    // metronome shows "disabled", and an unmuted one shows "enabled".
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                }
            ),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_sound,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentToneSettings
                )
            }
        )
    }
}

/**
 * Like the other middle rows, this one uses CENTER corners and passes 3 as the first navigation
 * argument, with its own destination id.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.VisualEffectsRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.VISUAL_EFFECTS_TITLE,
            detail = stringResource(
                if (state.isMetronomeVisualEffectsEnabled) {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_visual_effects,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentAccentSettings
                )
            }
        )
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.CountInRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.APP_SETTINGS_COUNT_IN,
            detail = stringResource(
                if (state.isCountInEnabled) {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_timing_cues,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentCountIngSettings
                )
            }
        )
    }
}

/**
 * The detail text comes from a resource id held in state, so bpmWheelPreferenceTitleRes must
 * always name a valid string resource.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.BpmWheelRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.PULSE_BPM_DIAL_PAGE_TITLE,
            detail = stringResource(state.bpmWheelPreferenceTitleRes),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_bpm_dial,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentWheelSetting
                )
            }
        )
    }
}

/**
 * The latency is shown as the raw number plus a fixed, unlocalised unit, so an audioLatencyMs of
 * 120 renders as "120 ms".
 */
private fun androidx.compose.foundation.lazy.LazyListScope.LatencyRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.LATENCY_TITLE,
            detail = "${state.audioLatencyMs} ms",
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_latency,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentLatencySettings
                )
            }
        )
    }
}

/**
 * Unlike its siblings, this builder receives a ready-made detail string instead of the state, so
 * the caller decides what text appears.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.AbletonLinkRowItem(
    detail: String,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.APP_SETTINGS_MENU_ITEM_ABLETON_LINK,
            detail = detail,
            iconResId = com.fendebex.pulse.R.drawable.ic_app_settings_ableton_link,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentAbletonSettings
                )
            }
        )
    }
}

/**
 * When the user is registered, this row stays CENTER and leaves the group open. Otherwise it
 * closes the card with BOTTOM corners.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.ShortcutsRowItem(
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    state: SettingsHomeUiState,
    onNavigate: (Int, Int) -> Unit,
) {
    // The footer text is shown under the title instead of beside it, because showDetailBelowTitle
    // is set only on this row.
    item {
        SettingsActionRow(
            titleRes = R.string.SHORTCUTS_TITLE,
            detail = stringResource(R.string.METRONOME_MAIN_SETTINGS_FOOTER_TEXT),
            showDetailBelowTitle = true,
            iconResId = com.fendebex.pulse.R.drawable.ic_app_settings_shortcut,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = if (state.isRegistered) SettingsRowCornerStyle.CENTER else SettingsRowCornerStyle.BOTTOM,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentFootPedalInputMenu
                )
            }
        )
    }
}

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
            icon = PulseR.drawable.ic_settings_streak_goal,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            onClick = {
                if (state.isRegistered) {
                    onNavigate(2, PulseR.id.fragmentUserStreak)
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
            icon = PulseR.drawable.ic_settings_instruments,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                if (state.isRegistered) {
                    onNavigate(2, PulseR.id.fragmentInstrumentMainScreen)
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
            icon = PulseR.drawable.ic_settings_automatic_sessions,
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
            icon = PulseR.drawable.ic_settings_app_notifications,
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
            icon = PulseR.drawable.ic_settings_theme,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, PulseR.id.fragmentAppTheme) }
        )
    }

    item {
        SettingsActionRow(
            title = CommonsR.string.APP_SETTINGS_MENU_ITEM_APP_ICON,
            trailingText = state.appIconAlias,
            icon = PulseR.drawable.ic_settings_app_icon,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, PulseR.id.fragmentAppIconSettings) }
        )
    }

    item {
        SettingsActionRow(
            title = CommonsR.string.APP_SETTINGS_MENU_ITEM_LANGUAGE,
            trailingText = state.languageLabel,
            icon = PulseR.drawable.ic_settings_app_language,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, PulseR.id.fragmentLanguageSettings) }
        )
    }

    // This row has no trailing text. iconEnd adds a trailing icon, and the click is handled
    // through onAction.
    item {
        SettingsActionRow(
            title = CommonsR.string.MAIN_SETTINGS_MENU_ITEM_SUGGEST_FEATURE,
            icon = PulseR.drawable.ic_settings_suggest_a_feature,
            containerColor = containerColor,
            contentColor = contentColor,
            iconBackgroundColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            iconEnd = PulseR.drawable.ic_settings_open_details,
            onClick = { onAction(SettingsScreenAction.SUGGEST_FEATURE) }
        )
    }

}

// Settings list items for the founder's social links and the what's-new, rate-app, share-app
// and terms rows.
private fun LazyListScope.founderSocialLinksSection(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This section has no TOP row: its first row is CENTER, so the top corners of this rounded
    // group come from a row placed before the section.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_FACEBOOK,
            iconRes = PulseR.drawable.ic_settings_social_facebook,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            // Social icons keep their own brand colours.
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_FACEBOOK) }
    }
    // Each social row has the same colours, untinted icon, open-details chevron and CENTER
    // corners. Only the title, icon and action differ.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_TIKTOK,
            iconRes = PulseR.drawable.ic_settings_social_tiktok,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_TIKTOK) }
    }
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_X,
            iconRes = PulseR.drawable.ic_settings_social_x,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_X) }
    }
    // YouTube is the only BOTTOM row and closes the group. A new social link belongs above it, or
    // the BOTTOM style has to move to the new last row.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_YOUTUBE,
            iconRes = PulseR.drawable.ic_settings_social_youtube,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.BOTTOM,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_YOUTUBE) }
    }
}

private fun LazyListScope.whatsNewItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This is the only item here with TOP corners. Rate, share and terms are all CENTER, so none
    // of them closes a group by itself.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.ABOUT_CELL_TITLE_WHATS_NEW,
            iconRes = PulseR.drawable.ic_settings_whatsnew,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
        ) { onAction(SettingsScreenAction.WHATS_NEW) }
    }
}

private fun LazyListScope.rateAppItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This row has no trailing icon, unlike the founder and terms rows that carry the open-details
    // chevron.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.APP_RATING_PROMPT_TITLE_GOOGLE_PLAY,
            iconRes = PulseR.drawable.ic_settings_rateus,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.RATE_APP) }
    }
}

private fun LazyListScope.shareAppItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This row has no trailing icon, like the rate and what's-new rows.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.SHARE_APP_WITH_FRIEND,
            iconRes = PulseR.drawable.ic_settings_share_app,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.SHARE_APP) }
    }
}

private fun LazyListScope.termsOfUseItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This row passes no trailingTintColor, unlike the founder rows, so its chevron is tinted by
    // the SettingsActionRow default rather than secondaryColor.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.ABOUT_MENU_ITEM_TERMS_OF_USE,
            iconRes = PulseR.drawable.ic_settings_terms_of_service,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.TERMS_OF_USE) }
    }
}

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
        icon = PulseR.drawable.ic_settings_privacy_policy,
        containerColor = textColor,
        contentColor = trailingColor,
        disabledContainerColor = chevronColor,
        tint = Color.Unspecified,
        cornerStyle = if (hasRowBelow) SettingsRowCornerStyle.CENTER else SettingsRowCornerStyle.BOTTOM,
        trailingIcon = PulseR.drawable.ic_settings_open_details,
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
        icon = PulseR.drawable.ic_settings_hall_of_fame,
        containerColor = textColor,
        contentColor = trailingColor,
        disabledContainerColor = chevronColor,
        tint = Color.Unspecified,
        cornerStyle = SettingsRowCornerStyle.BOTTOM,
        onClick = {
            onNavigate(3, PulseR.id.fragmentHallOfFame)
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
