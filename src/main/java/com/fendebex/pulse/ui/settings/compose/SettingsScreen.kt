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
