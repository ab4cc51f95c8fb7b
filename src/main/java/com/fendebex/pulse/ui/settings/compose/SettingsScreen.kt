/*
 * Builds the main settings tab as a Compose screen: a scaffold with a large collapsing top bar
 * over one lazy list of rows. SettingsScreen reads theme colours and derives the Link subtitle,
 * then hands state and callbacks down to settingsScreenList. settingsScreenList adds items in a
 * fixed order, partly through LazyListScope extension builders that each add their own item. Each
 * row group is styled TOP, CENTER… BOTTOM, so adding, hiding or reordering rows means fixing the
 * neighbouring corner styles too. Clicks are forwarded upward either as (Int, Int) navigation
 * pairs through onAppSettingsClick or as SettingsScreenAction values.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TopAppBarScrollBehavior
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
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

/**
 * Length in milliseconds of a device row's exit animation; the fade and the vertical shrink both
 * use it, so a removed row is fully collapsed after 240 ms.
 */
const val SettingsDeviceRemovalAnimationMillis = 240

/**
 * Space kept below the last list item, inside the scrollable area, on top of the scaffold's own
 * padding.
 */
private val SettingsRootBottomContentPadding: Dp = 72.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    uiState: SettingsHomeUiState,
    devices: List<SbDevice>,
    @Suppress("UNUSED_PARAMETER") deviceRowsVersion: Int,
    @Suppress("UNUSED_PARAMETER") isLightTheme: Boolean,
    removingDeviceIds: Set<String> = emptySet(),
    showDeviceRows: Boolean = true,
    onBackClick: (() -> Unit)? = null,
    onPlusClick: () -> Unit,
    onUserClick: () -> Unit,
    onAddDeviceClick: () -> Unit,
    onAppSettingsClick: (Int, Int) -> Unit,
    onHapticsCheckedChange: (Boolean) -> Unit,
    onAutoTrackingCheckedChange: (Boolean) -> Unit,
    onAlwaysScreenCheckedChange: (Boolean) -> Unit,
    onDeviceClick: (SbDevice) -> Unit,
    onDeviceRemoveClick: (SbDevice) -> Unit,
    @Suppress("UNUSED_PARAMETER") onRefreshDeviceRows: () -> Unit,
    onCustomizeHomeClick: () -> Unit,
    onCustomizeNavigationClick: () -> Unit,
    onTrackingLoginRequiredClick: () -> Unit,
    onDefaultLoginRequiredClick: () -> Unit,
    onSettingsActionClick: (SettingsScreenAction) -> Unit,
    navigationReselectEvents: Flow<Unit>? = null,
) {
    // Colours are read from theme attributes on every composition: lightGray fills both the bar
    // and the list, softWhite fills the cards, mediumGray colours subtitles and section headers.
    val lightGray = getThemeColor(R.attr.neutral100)
    val softWhite = getThemeColor(R.attr.neutral200)
    val darkGray = getThemeColor(R.attr.neutral300)
    val textColor = getThemeColor(R.attr.SBTextColor)
    val mediumGray = getThemeColor(R.attr.neutral800)
    val highlightColor = getThemeColor(R.attr.defaultHighlightColor)

    // The list state is hoisted here so the reselect handler below can scroll the same list that
    // settingsScreenList draws.
    val listState = rememberLazyListState()
    // The bar state is remembered separately so its heightOffset can be reset directly when the
    // tab is reselected.
    val topAppBarState = rememberTopAppBarState()
    // exitUntilCollapsed ties the large bar to this state; the Scaffold's nestedScroll modifier
    // feeds it the list's scroll deltas so scrolling up collapses the bar.
    val topAppBarScrollArea = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(topAppBarState)
    // Negative peer counts are clamped to 0, so they fall into the "no peers" case below instead
    // of the plural one.
    val abletonLinkPeersConnected = uiState.abletonLinkPeersConnected.coerceAtLeast(0)

    // Reselecting the current navigation tab brings the list and the top bar back to the top.
    LaunchedEffect(navigationReselectEvents) {
        // collectLatest cancels a scroll animation still running when another reselect arrives; a
        // null flow means nothing is collected, and a new flow instance restarts the effect.
        navigationReselectEvents?.collectLatest {
            // Setting the offset to 0 expands the collapsed bar at once; scrolling the list alone
            // would not restore it.
            topAppBarState.heightOffset = 0f
            // Runs after the bar reset, animating the list back to item 0.
            listState.animateScrollToItem(0)
        }
    }

    // The disabled case is checked first, so a disabled Link shows "disabled" whatever the peer
    // count; otherwise, for example, 0 gives the no-peers text, 1 the one-peer text and 3 the
    // plural text formatted with 3.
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

    // nestedScroll is on the Scaffold, around both bar and content, so the list's scrolling
    // reaches the top bar's scroll behaviour.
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
                showDeviceRows = showDeviceRows,
                state = listState,
                uiState = uiState,
                onPlusClick = onPlusClick,
                cardColor = softWhite,
                textColor = textColor,
                secondaryTextColor = mediumGray,
                onUserClick = onUserClick,
                connectedDevices = devices,
                removingDeviceIds = removingDeviceIds,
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

/**
 * Draws the large collapsible title bar; it uses the bar's scroll behaviour, the card colour for
 * icon containers and the border colour as shadow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun settingsScreenTopBar(
    backgroundColor: Color,
    borderColor: Color,
    textColor: Color,
    defaultHighlightColor: Color,
    onBackClick: (() -> Unit)?,
    buttonColor: Color,
    scrollBehavior: TopAppBarScrollBehavior,
    @Suppress("UNUSED_PARAMETER") onSettingsActionClick: (SettingsScreenAction) -> Unit,
) {
    // A close button shows only when the screen is opened on its own (onBackClick given).
    FendebexScrollableTopAppBar(
        title = stringResource(R.string.TAB_BAR_SETTINGS),
        variant = FendebexTopAppBarVariant.Large,
        colors = FendebexTopAppBarColors(
            containerColor = backgroundColor,
            titleColor = textColor,
            navigationIconColor = textColor,
            actionColor = defaultHighlightColor,
            iconContainerColor = buttonColor,
            shadowColor = borderColor,
        ),
        scrollBehavior = scrollBehavior,
        navigationType = if (onBackClick != null) FendebexTopAppBarNavigationType.Close else FendebexTopAppBarNavigationType.None,
        onNavigationClick = onBackClick,
    )
}

/**
 * The settings list: plus banner, user, devices, metronome, tracking and app rows, support and
 * socials, about rows and footer.
 */
@Composable
private fun settingsScreenList(
    backgroundColor: Color,
    showDeviceRows: Boolean,
    state: LazyListState,
    uiState: SettingsHomeUiState,
    onPlusClick: () -> Unit,
    cardColor: Color,
    textColor: Color,
    secondaryTextColor: Color,
    onUserClick: () -> Unit,
    connectedDevices: List<SbDevice>,
    removingDeviceIds: Set<String>,
    onDeviceRemoveClick: (SbDevice) -> Unit,
    onDeviceClick: (SbDevice) -> Unit,
    onAddDeviceClick: () -> Unit,
    onAppSettingsClick: (Int, Int) -> Unit,
    abletonLinkDetailText: String,
    onHapticsCheckedChange: (Boolean) -> Unit,
    onTrackingLoginRequiredClick: () -> Unit,
    onAutoTrackingCheckedChange: (Boolean) -> Unit,
    onDefaultLoginRequiredClick: () -> Unit,
    onAlwaysScreenCheckedChange: (Boolean) -> Unit,
    onSettingsActionClick: (SettingsScreenAction) -> Unit,
    onCustomizeHomeClick: () -> Unit,
    onCustomizeNavigationClick: () -> Unit,
    @Suppress("UNUSED_PARAMETER") isPreviewMode: Boolean,
    animateDeviceChanges: Boolean,
    paddingValues: PaddingValues,
) {
    // Scaffold padding is applied as outer padding before the horizontal safe-area padding, while
    // the 72 dp bottom padding is content padding so it scrolls with the rows; adjacent items are
    // 2 dp apart.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(paddingValues)
            .fendebexHorizontalSafeAreaPadding(),
        state = state,
        contentPadding = PaddingValues(bottom = SettingsRootBottomContentPadding),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The same onPlusClick is passed both as the banner's button callback and as its card
        // callback, with textColor for title and icon and secondaryTextColor for detail.
        PlusBannerItem(uiState, onPlusClick, onPlusClick, textColor, secondaryTextColor, textColor)
        // The user row opens the account and device group with a TOP corner; the set-up row closes
        // it with BOTTOM.
        item {
            UserSettingsRow(
                isLoggedIn = uiState.isRegistered,
                userEmail = uiState.userEmail,
                profileImage = uiState.profileImageBitmap,
                backgroundColor = cardColor,
                primaryColor = textColor,
                secondaryColor = secondaryTextColor,
                cornerStyle = SettingsRowCornerStyle.TOP,
                onClick = onUserClick,
            )
        }
        // Device rows are keyed by MAC address; a device being removed fades out first. A registered
        // user's rows and the set-up row wait for the Parse device list (showDeviceRows).
        if (showDeviceRows) items(connectedDevices, key = { it.macAddress }) { device ->
            AnimatedVisibility(
                visible = !removingDeviceIds.contains(device.macAddress),
                modifier = if (animateDeviceChanges) Modifier.animateItem() else Modifier,
                exit = fadeOut(tween(SettingsDeviceRemovalAnimationMillis)) +
                    shrinkVertically(tween(SettingsDeviceRemovalAnimationMillis)),
            ) {
                // Each row captures its own device, so a remove or open click always reports the
                // device it was drawn for, even after the list changes.
                DeviceSettingsRow(
                    device = device,
                    backgroundColor = cardColor,
                    titleColor = textColor,
                    accentColor = secondaryTextColor,
                    showStatus = true,
                    onRemoveClick = { onDeviceRemoveClick(device) },
                    onClick = { onDeviceClick(device) },
                )
            }
        }
        // Shown under the same flag as the device rows, so both appear and disappear together.
        if (showDeviceRows) item { SetUpDeviceSettingsRow(cardColor, textColor, textColor, SettingsRowCornerStyle.BOTTOM, onAddDeviceClick) }

        // Metronome group: Sounds opens it with TOP, and the last row is either the haptics switch
        // or, when not registered, the shortcuts row, which then takes the BOTTOM corner.
        item { SettingsSectionHeader(R.string.SETTINGS_CELL_TITLE_METRONOME, secondaryTextColor) }
        // These row builders add their own items, so they are called directly in the list scope
        // instead of inside item { }.
        SoundsRowItem(uiState, textColor, secondaryTextColor, textColor, onAppSettingsClick)
        VisualEffectsRowItem(uiState, textColor, secondaryTextColor, textColor, onAppSettingsClick)
        CountInRowItem(uiState, textColor, secondaryTextColor, textColor, onAppSettingsClick)
        BpmWheelRowItem(uiState, textColor, secondaryTextColor, textColor, onAppSettingsClick)
        LatencyRowItem(uiState, textColor, secondaryTextColor, textColor, onAppSettingsClick)
        AbletonLinkRowItem(abletonLinkDetailText, textColor, secondaryTextColor, textColor, onAppSettingsClick)
        ShortcutsRowItem(textColor, secondaryTextColor, textColor, uiState, onAppSettingsClick)
        // The haptics switch exists only for registered users; ShortcutsRowItem checks the same
        // flag to choose its corner style.
        if (uiState.isRegistered) {
            item {
                SettingsSwitchRow(
                    titleRes = R.string.APP_SETTINGS_MENU_ITEM_METRONOME_HAPTICS,
                    subtitle = stringResource(R.string.APP_SETTINGS_MENU_ITEM_FOOTER_METRONOME_HAPTICS),
                    iconRes = PulseR.drawable.ic_app_settings_haptics,
                    checked = uiState.isHapticsEnabled,
                    backgroundColor = cardColor,
                    titleColor = textColor,
                    subtitleColor = secondaryTextColor,
                    style = SettingsRowCornerStyle.BOTTOM,
                    onCheckedChange = onHapticsCheckedChange,
                )
            }
        }

        // Tracking section: settingsContent adds two corner groups here, streak to automatic
        // sessions and notifications to suggest-a-feature.
        item { SettingsSectionHeader(R.string.TRACKING_TAG, secondaryTextColor) }
        // Positional mapping: card colour as container, textColor as content, secondaryTextColor
        // as subtitle colour, and onTrackingLoginRequiredClick as the callback for rows that need
        // a registered user.
        settingsContent(
            uiState, cardColor, textColor, secondaryTextColor, onAppSettingsClick,
            onAutoTrackingCheckedChange, onTrackingLoginRequiredClick, onSettingsActionClick,
        )

        // App group: customize home (TOP), customize navigation (CENTER), screen always on
        // (BOTTOM).
        item { SettingsSectionHeader(R.string.MAIN_SETTINGS_HEADER_TITLE_APP, secondaryTextColor) }
        item {
            SettingsActionRow(
                titleRes = R.string.SETTINGS_CUSTOMIZE_HOME,
                subtitle = stringResource(R.string.HOME_APPS_SETTINGS_DESCRIPTION),
                iconRes = PulseR.drawable.ic_settings_customize_home,
                backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
                iconTint = Color.Unspecified, cornerStyle = SettingsRowCornerStyle.TOP,
                onClick = if (uiState.isRegistered) onCustomizeHomeClick else onDefaultLoginRequiredClick,
            )
        }
        item {
            SettingsActionRow(
                titleRes = R.string.PAYWALL_CUSTOMIZE_NAVIGATION_TITLE,
                subtitle = stringResource(R.string.CUSTOMIZE_NAVIGATION_SETTINGS_DESCRIPTION),
                iconRes = PulseR.drawable.ic_settings_customize_navigation,
                backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
                iconTint = Color.Unspecified, cornerStyle = SettingsRowCornerStyle.CENTER,
                onClick = onCustomizeNavigationClick,
            )
        }
        item {
            SettingsSwitchRow(
                titleRes = R.string.APP_SETTINGS_MENU_ITEM_SCREEN_ALWAYS_ON,
                iconRes = PulseR.drawable.ic_settings_screen_always_on,
                checked = uiState.isAlwaysScreenEnabled,
                backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
                style = SettingsRowCornerStyle.BOTTOM,
                onCheckedChange = onAlwaysScreenCheckedChange,
            )
        }

        item { SettingsSectionHeader(R.string.MAIN_SETTINGS_HEADER_TITLE_SUPPORT, secondaryTextColor) }
        // Each triple is title string, icon and action; list order is row order, and every row is
        // CENTER because the email support row after them closes the group with BOTTOM.
        val socialRows = listOf(
            Triple(R.string.ABOUT_MENU_ITEM_FENDEBEX_URL, PulseR.drawable.ic_settings_social_website, SettingsScreenAction.WEBSITE),
            Triple(R.string.MAIN_SETTINGS_SOCIAL_INSTAGRAM, PulseR.drawable.ic_settings_social_insta, SettingsScreenAction.INSTAGRAM),
            Triple(R.string.MAIN_SETTINGS_SOCIAL_FACEBOOK, PulseR.drawable.ic_settings_social_facebook, SettingsScreenAction.FACEBOOK),
            Triple(R.string.MAIN_SETTINGS_SOCIAL_TIKTOK, PulseR.drawable.ic_settings_social_tiktok, SettingsScreenAction.TIKTOK),
            Triple(R.string.MAIN_SETTINGS_SOCIAL_X, PulseR.drawable.ic_settings_social_x, SettingsScreenAction.TWITTER),
            Triple(R.string.MAIN_SETTINGS_SOCIAL_YOUTUBE, PulseR.drawable.ic_settings_social_youtube, SettingsScreenAction.YOUTUBE),
        )
        // The company header sits above the social rows and takes no corner style.
        item {
            SettingsSocialHeader(
                title = stringResource(R.string.MAIN_SETTINGS_SOCIAL_COMPANY_TITLE),
                subtitle = stringResource(R.string.MAIN_SETTINGS_SOCIAL_COMPANY_SUBTITLE),
                image = PulseR.drawable.ic_settings_social_company,
                backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
            )
        }
        // One item per triple, in list order; the items have no keys, so they are identified by
        // position.
        socialRows.forEach { (title, icon, action) ->
            item {
                SettingsActionRow(
                    titleRes = title, iconRes = icon,
                    backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
                    iconTint = Color.Unspecified, trailingIconRes = PulseR.drawable.ic_settings_open_details,
                    trailingIconTint = secondaryTextColor, cornerStyle = SettingsRowCornerStyle.CENTER,
                    onClick = { onSettingsActionClick(action) },
                )
            }
        }
        // Closes the support group with the BOTTOM corner.
        item {
            SettingsActionRow(
                titleRes = R.string.HELP_MENU_ITEM_EMAIL_SUPPORT,
                iconRes = PulseR.drawable.ic_settings_report_a_problem,
                backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
                iconTint = Color.Unspecified, cornerStyle = SettingsRowCornerStyle.BOTTOM,
                onClick = { onSettingsActionClick(SettingsScreenAction.EMAIL_SUPPORT) },
            )
        }
        // A second header starts the founder group; the Instagram row below and
        // founderSocialLinksSection continue it, ending with a BOTTOM row.
        item {
            SettingsSocialHeader(
                title = stringResource(R.string.MAIN_SETTINGS_SOCIAL_FOUNDER_TITLE),
                subtitle = stringResource(R.string.MAIN_SETTINGS_SOCIAL_FOUNDER_SUBTITLE),
                image = PulseR.drawable.settings_social_florian,
                backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
            )
        }
        item {
            SettingsActionRow(
                titleRes = R.string.MAIN_SETTINGS_SOCIAL_INSTAGRAM, iconRes = PulseR.drawable.ic_settings_social_insta,
                backgroundColor = cardColor, titleColor = textColor, subtitleColor = secondaryTextColor,
                iconTint = Color.Unspecified, trailingIconRes = PulseR.drawable.ic_settings_open_details,
                trailingIconTint = secondaryTextColor, cornerStyle = SettingsRowCornerStyle.CENTER,
                onClick = { onSettingsActionClick(SettingsScreenAction.FOUNDER_INSTAGRAM) },
            )
        }
        // Adds the remaining four founder link rows, the last one with the BOTTOM corner.
        founderSocialLinksSection(cardColor, textColor, secondaryTextColor, onSettingsActionClick)

        // General group: what's new (TOP), rate, share, terms, privacy (CENTER), hall of fame
        // (BOTTOM), then the footer.
        item { SettingsSectionHeader(R.string.SETTINGS_CELL_TITLE_GENERAL, secondaryTextColor) }
        // The first four builders add their own items, while privacy and hall of fame are
        // LazyItemScope composables and are wrapped in item { } here.
        whatsNewItem(cardColor, textColor, secondaryTextColor, onSettingsActionClick)
        rateAppItem(cardColor, textColor, secondaryTextColor, onSettingsActionClick)
        shareAppItem(cardColor, textColor, secondaryTextColor, onSettingsActionClick)
        termsOfUseItem(cardColor, textColor, secondaryTextColor, onSettingsActionClick)
        // true keeps the privacy row CENTER, because the hall-of-fame row below closes the group.
        item { privacyPolicyItem(true, cardColor, textColor, secondaryTextColor, onSettingsActionClick) }
        item { hallOfFameItem(cardColor, textColor, secondaryTextColor, onAppSettingsClick) }
        // The footer is the last item, so the 72 dp bottom content padding comes after it.
        item { SettingsFooter(secondaryTextColor) }
    }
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
    // The banner is one item; all its strings are resolved inside the item so they follow the
    // current configuration.
    item {
        // Entitled users see the perks title, all others the upgrade title.
        val bannerTitle = stringResource(
            if (state.hasPlusEntitlement) R.string.PLUS_PERKS_TITLE
            else R.string.UPGRADE_YOUR_PRACTICE_TITLE
        )

        // Entitlement is checked before trial eligibility, so an entitled user who is also trial
        // eligible still gets the perks subtitle; a user with neither gets the unlock-all text.
        val bannerSubtitle = stringResource(
            when {
                state.hasPlusEntitlement -> R.string.PLUS_PERKS_SUBTITLE
                state.isTrialEligible -> R.string.UPGRADE_YOUR_PRACTICE_BANNER_SUBTITLE
                else -> R.string.SUBSCRIBE_PLUS_UNLOCK_ALL_BEST_FEATURES
            }
        )

        // Entitled users get an empty button text; others see "redeem free trial" when trial
        // eligible and "learn more" otherwise.
        val primaryTitle = if (state.hasPlusEntitlement) {
            ""
        } else {
            stringResource(
                if (state.isTrialEligible) R.string.REDEEM_FREE_TRIAL
                else R.string.LEARN_MORE_BUTTON_TITLE
            )
        }

        // The button callback is always onUpgradeClick; the card-wide onClick is set only for
        // entitled users and null otherwise.
        SubscriptionPopup(
            iconRes = com.fendebex.pulse.R.drawable.ic_settings_plus,
            title = bannerTitle,
            description = bannerSubtitle,
            buttonText = primaryTitle,
            titleColor = titleColor,
            descriptionColor = detailColor,
            onButtonClick = onUpgradeClick,
            onClick = if (state.hasPlusEntitlement) {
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
 * The metronome rows all call onNavigate with 3 and a fragment id, and take their card colour
 * straight from the same theme attribute that SettingsScreen uses for cards; iconColor tints their
 * icons.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.SoundsRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        // The test is inverted compared with the other toggles: a muted metronome shows
        // "disabled", an unmuted one "enabled".
        SettingsActionRow(
            titleRes = R.string.SOUNDS_TITLE,
            subtitle = stringResource(
                if (state.isMetronomeMuted) {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                }
            ),
            iconRes = com.fendebex.pulse.R.drawable.ic_settings_app_sound,
            titleColor = titleColor,
            subtitleColor = detailColor,
            iconTint = iconColor,
            backgroundColor = getThemeColor(R.attr.neutral200),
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

private fun androidx.compose.foundation.lazy.LazyListScope.VisualEffectsRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        // Shows "enabled" or "disabled" from the visual-effects flag and opens the accent settings
        // fragment.
        SettingsActionRow(
            titleRes = R.string.VISUAL_EFFECTS_TITLE,
            subtitle = stringResource(
                if (state.isMetronomeVisualEffectsEnabled) {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            iconRes = com.fendebex.pulse.R.drawable.ic_settings_app_visual_effects,
            titleColor = titleColor,
            subtitleColor = detailColor,
            iconTint = iconColor,
            backgroundColor = getThemeColor(R.attr.neutral200),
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
        // Same enabled/disabled pattern, driven by isCountInEnabled.
        SettingsActionRow(
            titleRes = R.string.APP_SETTINGS_COUNT_IN,
            subtitle = stringResource(
                if (state.isCountInEnabled) {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            iconRes = com.fendebex.pulse.R.drawable.ic_settings_app_timing_cues,
            titleColor = titleColor,
            subtitleColor = detailColor,
            iconTint = iconColor,
            backgroundColor = getThemeColor(R.attr.neutral200),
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

private fun androidx.compose.foundation.lazy.LazyListScope.BpmWheelRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        // The subtitle comes from a string resource id carried in the state, so the state picks
        // which option label is shown.
        SettingsActionRow(
            titleRes = R.string.PULSE_BPM_DIAL_PAGE_TITLE,
            subtitle = stringResource(state.bpmWheelPreferenceTitleRes),
            iconRes = com.fendebex.pulse.R.drawable.ic_settings_app_bpm_dial,
            titleColor = titleColor,
            subtitleColor = detailColor,
            iconTint = iconColor,
            backgroundColor = getThemeColor(R.attr.neutral200),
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
            subtitle = "${state.audioLatencyMs} ms",
            iconRes = com.fendebex.pulse.R.drawable.ic_settings_app_latency,
            titleColor = titleColor,
            subtitleColor = detailColor,
            iconTint = iconColor,
            backgroundColor = getThemeColor(R.attr.neutral200),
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

private fun androidx.compose.foundation.lazy.LazyListScope.AbletonLinkRowItem(
    detail: String,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        // Shows the subtitle SettingsScreen already derived from the enabled flag and the clamped
        // peer count.
        SettingsActionRow(
            titleRes = R.string.APP_SETTINGS_MENU_ITEM_ABLETON_LINK,
            subtitle = detail,
            iconRes = com.fendebex.pulse.R.drawable.ic_app_settings_ableton_link,
            titleColor = titleColor,
            subtitleColor = detailColor,
            iconTint = iconColor,
            backgroundColor = getThemeColor(R.attr.neutral200),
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
 * The state comes fourth here, after the colours, unlike the other row builders.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.ShortcutsRowItem(
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    state: SettingsHomeUiState,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.SHORTCUTS_TITLE,
            subtitle = stringResource(R.string.METRONOME_MAIN_SETTINGS_FOOTER_TEXT),
            iconRes = com.fendebex.pulse.R.drawable.ic_app_settings_shortcut,
            titleColor = titleColor,
            subtitleColor = detailColor,
            iconTint = iconColor,
            backgroundColor = getThemeColor(R.attr.neutral200),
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
 * Internal rather than private, so it can be called from elsewhere in the module. Rows that need a
 * registered user call onDeviceNotRegistered instead of navigating, and navigation uses 2 for the
 * user rows and 3 for the app rows.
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
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.GENERIC_STREAK_GOAL,
            subtitle = streakGoalSubtitle(state.streakGoalDays),
            iconRes = PulseR.drawable.ic_settings_streak_goal,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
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
            titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_INSTRUMENT,
            subtitle = state.numberOfInstruments,
            iconRes = PulseR.drawable.ic_settings_instruments,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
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
        SettingsSwitchRow(
            titleRes = CommonsR.string.AUTOMATIC_SESSIONS,
            subtitle = stringResource(CommonsR.string.PRACTICE_SESSIONS_MAIN_SETTINGS_FOOTER_TEXT),
            iconRes = PulseR.drawable.ic_settings_automatic_sessions,
            checked = state.isRegistered && state.isAutoTrackingEnabled,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            style = SettingsRowCornerStyle.BOTTOM,
            onCheckedChange = { isChecked ->
                if (state.isRegistered) {
                    onAutoTrackingChanged(isChecked)
                } else {
                    onDeviceNotRegistered()
                }
            }
        )
    }

    // Opens the second group in this section with TOP; its last row, suggest-a-feature, closes it
    // with BOTTOM.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.APP_SETTINGS_MENU_ITEM_APP_NOTIFICATIONS,
            subtitle = stringResource(
                if (state.isAppNotificationsEnabled) {
                    CommonsR.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    CommonsR.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            iconRes = PulseR.drawable.ic_settings_app_notifications,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            onClick = { onAction(SettingsScreenAction.APP_NOTIFICATIONS) }
        )
    }

    item {
        SettingsActionRow(
            titleRes = CommonsR.string.THEME_SETTINGS_ITEM,
            subtitle = state.themeLabel,
            iconRes = PulseR.drawable.ic_settings_theme,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, PulseR.id.fragmentAppTheme) }
        )
    }

    item {
        SettingsActionRow(
            titleRes = CommonsR.string.APP_SETTINGS_MENU_ITEM_APP_ICON,
            subtitle = state.appIconAlias,
            iconRes = PulseR.drawable.ic_settings_app_icon,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, PulseR.id.fragmentAppIconSettings) }
        )
    }

    item {
        SettingsActionRow(
            titleRes = CommonsR.string.APP_SETTINGS_MENU_ITEM_LANGUAGE,
            subtitle = state.languageLabel,
            iconRes = PulseR.drawable.ic_settings_app_language,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = { onNavigate(3, PulseR.id.fragmentLanguageSettings) }
        )
    }

    // Closes the group with BOTTOM; the trailing icon marks a row whose tap is sent up as an
    // action.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_MENU_ITEM_SUGGEST_FEATURE,
            iconRes = PulseR.drawable.ic_settings_suggest_a_feature,
            backgroundColor = containerColor,
            titleColor = contentColor,
            subtitleColor = iconBackgroundColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.BOTTOM,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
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
    // These rows pass onClick as a trailing lambda; each sends its own founder action.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_FACEBOOK,
            iconRes = PulseR.drawable.ic_settings_social_facebook,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            // Social icons keep their own brand colours.
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingIconTint = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_FACEBOOK) }
    }
    // A middle row, so CENTER, with the secondary colour on its trailing icon.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_TIKTOK,
            iconRes = PulseR.drawable.ic_settings_social_tiktok,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingIconTint = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_TIKTOK) }
    }
    // Same layout as the other founder rows, sending FOUNDER_X.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_X,
            iconRes = PulseR.drawable.ic_settings_social_x,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingIconTint = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_X) }
    }
    // The last founder row closes the group started by the founder header, so it takes BOTTOM.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_YOUTUBE,
            iconRes = PulseR.drawable.ic_settings_social_youtube,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.BOTTOM,
            trailingIconTint = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_YOUTUBE) }
    }
}

/**
 * Opens the General group with TOP; the rows after it stay CENTER until hall of fame.
 */
private fun LazyListScope.whatsNewItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.ABOUT_CELL_TITLE_WHATS_NEW,
            iconRes = PulseR.drawable.ic_settings_whatsnew,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
        ) { onAction(SettingsScreenAction.WHATS_NEW) }
    }
}

/**
 * Sends RATE_APP; its title string is the store rating prompt title.
 */
private fun LazyListScope.rateAppItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.APP_RATING_PROMPT_TITLE_GOOGLE_PLAY,
            iconRes = PulseR.drawable.ic_settings_rateus,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.RATE_APP) }
    }
}

/**
 * Sends SHARE_APP; this row has no trailing icon.
 */
private fun LazyListScope.shareAppItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.SHARE_APP_WITH_FRIEND,
            iconRes = PulseR.drawable.ic_settings_share_app,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.SHARE_APP) }
    }
}

/**
 * Unlike what's new, rate and share, this row shows the trailing icon.
 */
private fun LazyListScope.termsOfUseItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.ABOUT_MENU_ITEM_TERMS_OF_USE,
            iconRes = PulseR.drawable.ic_settings_terms_of_service,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            subtitleColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = PulseR.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.TERMS_OF_USE) }
    }
}

/**
 * Goes by position, not by name: the first colour fills the row background, the second the title
 * and the third the subtitle.
 */
@Composable
private fun LazyItemScope.privacyPolicyItem(
    hasRowBelow: Boolean,
    textColor: Color,
    trailingColor: Color,
    chevronColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // hasRowBelow picks the corner: true gives CENTER, false gives BOTTOM for when the row ends
    // the group.
    SettingsActionRow(
        titleRes = com.fendebex.commons.R.string.ABOUT_TITLE_PRIVACY,
        iconRes = PulseR.drawable.ic_settings_privacy_policy,
        backgroundColor = textColor,
        titleColor = trailingColor,
        subtitleColor = chevronColor,
        iconTint = Color.Unspecified,
        cornerStyle = if (hasRowBelow) SettingsRowCornerStyle.CENTER else SettingsRowCornerStyle.BOTTOM,
        trailingIconRes = PulseR.drawable.ic_settings_open_details,
        onClick = { onAction(SettingsScreenAction.PRIVACY_POLICY) },
    )
}

/**
 * Same colour order as privacyPolicyItem; always BOTTOM, as the last row of the General group.
 */
@Composable
private fun LazyItemScope.hallOfFameItem(
    textColor: Color,
    trailingColor: Color,
    chevronColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    // Unlike the rows around it, this one navigates with 3 and the hall-of-fame fragment id
    // instead of sending an action.
    SettingsActionRow(
        titleRes = com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_HALL_OF_FAME,
        iconRes = PulseR.drawable.ic_settings_hall_of_fame,
        backgroundColor = textColor,
        titleColor = trailingColor,
        subtitleColor = chevronColor,
        iconTint = Color.Unspecified,
        cornerStyle = SettingsRowCornerStyle.BOTTOM,
        onClick = {
            onNavigate(3, PulseR.id.fragmentHallOfFame)
        },
    )
}

/**
 * Fills a template string by literal text replacement of "%d" and "%y", not by format arguments,
 * so the template must contain those exact markers.
 */
@Composable
private fun streakGoalSubtitle(streakDays: Int): String {
    // Seven days gets its own wording instead of the numeric template.
    if (streakDays == 7) {
        return stringResource(com.fendebex.commons.R.string.GENERAL_TIME_TAG_EVERY_DAY)
    }

    // Only values above 1 use the plural unit; 1, 0 and negative numbers all use the singular. The
    // unit is lowercased in the default locale to fit inside the sentence.
    val dayUnit = stringResource(
        if (streakDays > 1) com.fendebex.commons.R.string.DISCOVER_COUNTDOWN_DAYS
        else com.fendebex.commons.R.string.GENERAL_DAY
    ).lowercase(Locale.getDefault())

    // For 3 this turns the template into one with "3" and the lowercased plural unit; for 1 it
    // uses "1" and the singular unit.
    return stringResource(com.fendebex.commons.R.string.DAYS_PER_WEEK_STREAK)
        .replace("%d", streakDays.toString())
        .replace("%y", dayUnit)
}

/**
 * Renders the screen with the light flag; the real colours still come from the preview's theme
 * attributes.
 */
@Preview
@Composable
private fun SettingsScreenLightPreview() {
    SettingsScreenPreview(isLightTheme = true)
}

/**
 * Same preview with the dark flag.
 */
@Preview
@Composable
private fun SettingsScreenDarkPreview() {
    SettingsScreenPreview(isLightTheme = false)
}

@Composable
private fun SettingsScreenPreview(isLightTheme: Boolean) {
    // Uses a registered user with no devices; since showDeviceRows defaults to true, only the
    // set-up row appears under the user row, and streakGoalDays 7 shows the every-day subtitle.
    SettingsScreen(
        uiState = SettingsHomeUiState(
            isRegistered = true,
            userEmail = "user@mail.example",
            isHapticsEnabled = true,
            bpmWheelPreferenceTitleRes = com.fendebex.commons.R.string.GENERIC_DEFAULT_OPTION,
            streakGoalDays = 7,
            themeLabel = stringResource(com.fendebex.commons.R.string.THEME_DARK_IDENTIFIER),
            appIconAlias = stringResource(com.fendebex.commons.R.string.APP_ICON_DISPLAY_NAME_CLASSIC),
            languageLabel = "English",
        ),
        devices = emptyList<SbDevice>(),
        deviceRowsVersion = 0,
        isLightTheme = isLightTheme,
        onPlusClick = {},
        onUserClick = {},
        onAddDeviceClick = {},
        onAppSettingsClick = { _, _ -> },
        onHapticsCheckedChange = {},
        onAutoTrackingCheckedChange = {},
        onAlwaysScreenCheckedChange = {},
        onDeviceClick = {},
        onDeviceRemoveClick = {},
        onRefreshDeviceRows = {},
        onCustomizeHomeClick = {},
        onCustomizeNavigationClick = {},
        onTrackingLoginRequiredClick = {},
        onDefaultLoginRequiredClick = {},
        onSettingsActionClick = {},
    )
}
