/*
 * Renders a settings screen with one master interaction-lock switch and four per-interaction lock
 * switches, split into a touch section and a dial section. The screen holds no state of its own:
 * it reads every checked and enabled value from InteractionLockUiState and reports each toggle
 * through its own callback, so the caller must store the change and pass a new state back for a
 * switch to move. InteractionLockScreen builds the Scaffold and top bar, InteractionLockContent
 * lays out the scrolling column, and the two row helpers each emit a two-row group. While the
 * master flag is false, the four sub-switches get enabled = false and the section headers are
 * dimmed.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSectionHeader
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

@Composable
fun InteractionLockScreen(
    uiState: InteractionLockUiState,
    onBackClick: () -> Unit,
    onInteractionLockChanged: (Boolean) -> Unit,
    onStartPauseChanged: (Boolean) -> Unit,
    onTapTempoChanged: (Boolean) -> Unit,
    onChangeBpmChanged: (Boolean) -> Unit,
    onSwitchSongsChanged: (Boolean) -> Unit
) {
    val colors = fendebexSettingsScreenColors()
    // One pinned behaviour is shared by the Scaffold's nestedScroll modifier and the top bar. The
    // modifier feeds the column's scroll offset to the bar, which lets the bar switch to
    // scrolledContainerColor while it stays in place.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // copy keeps every other top bar colour from the settings palette and replaces only the colour
    // used once content has scrolled under the bar.
    val topAppBarColors = colors.topAppBarColors().copy(
        scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300)
    )

    // contentWindowInsets is zero, so paddingValues covers only the top bar. The bottom
    // navigation-bar inset is added by InteractionLockContent as explicit bottom spacing instead.
    Scaffold(
        modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.DEVICE_SETTINGS_INTERACTION_LOCK_NAVIGATION_TITLE),
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = topAppBarScrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp)
    ) { paddingValues ->
        InteractionLockContent(
            state = uiState,
            rowColor = colors.rowColor,
            textColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
            onInteractionLockChanged = onInteractionLockChanged,
            onStartPauseChanged = onStartPauseChanged,
            onTapTempoChanged = onTapTempoChanged,
            onChangeBpmChanged = onChangeBpmChanged,
            onSwitchSongsChanged = onSwitchSongsChanged,
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(paddingValues)
        )
    }
}

@Composable
private fun InteractionLockContent(
    state: InteractionLockUiState,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    onInteractionLockChanged: (Boolean) -> Unit,
    onStartPauseChanged: (Boolean) -> Unit,
    onTapTempoChanged: (Boolean) -> Unit,
    onChangeBpmChanged: (Boolean) -> Unit,
    onSwitchSongsChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The navigation bar inset comes back in pixels, so the current density is needed to turn it
    // into dp before it can be added to dp values.
    val density = LocalDensity.current
    val rowDividerSpacing = dimensionResource(R.dimen.division_gap)
    // Keeps the last rows clear of the navigation bar and the accessory content.
    val accessoryBottomSpacing = with(density) {
        // getBottom gives pixels and toDp converts them inside with(density). For example, a 48 px
        // inset at density 2 becomes 24.dp, and the accessory padding is then added to it.
        settingsNavigationBarInsets().getBottom(density).toDp() + settingsAccessoryContentPadding()
    }
    // The division gap is added on top so the last row ends one gap above the accessory area
    // instead of touching it.
    val contentBottomSpacing = accessoryBottomSpacing + rowDividerSpacing
    // This alpha is applied only to the section headers. The rows are dimmed through their enabled
    // flag instead.
    val disabledContentAlpha =
        if (state.isInteractionLockEnabled) 1f else InteractionLockDisabledAlpha
    val scrollState = rememberScrollState()
    // The caller's modifier (full size, background, Scaffold padding) comes before verticalScroll,
    // so it stays fixed. The safe-area and bottom padding come after it, so they scroll with the
    // rows and the last row can be scrolled clear of the bottom bars.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .fendebexHorizontalSafeAreaPadding()
            .padding(bottom = contentBottomSpacing),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This master row is the only switch that is not passed the enabled argument, so it stays
        // usable whatever the lock state is, and its value drives enabled for all four rows below.
        SettingsSwitchRow(
            title = stringResource(R.string.QAM_CELL_ITEM_TITLE_INTERACTION_LOCK),
            subtitle = stringResource(R.string.INTERACTION_LOCK_SCREEN_FIRST_CELL_FOOTER),
            checked = state.isInteractionLockEnabled,
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            style = SettingsRowCornerStyle.SINGLE,
            onCheckedChange = onInteractionLockChanged
        )
        // copy sets alpha rather than multiplying it, so a disabled header always draws at 0.6
        // alpha even if subtitleColor already carries its own alpha.
        SettingsSectionHeader(
            headerRes = R.string.LOCK_TOUCH_INTERACTIONS,
            headerColor = subtitleColor.copy(alpha = disabledContentAlpha)
        )

        // Both row helpers receive the whole state, and each reads its two lock flags plus the
        // master flag from it.
        InteractionLockTouchRows(
            state = state,
            rowColor = rowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            onStartPauseChanged = onStartPauseChanged,
            onTapTempoChanged = onTapTempoChanged
        )
        SettingsSectionHeader(
            headerRes = R.string.LOCK_DIAL_INTERACTIONS,
            headerColor = subtitleColor.copy(alpha = disabledContentAlpha)
        )
        InteractionLockDialRows(
            state = state,
            rowColor = rowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            onChangeBpmChanged = onChangeBpmChanged,
            onSwitchSongsChanged = onSwitchSongsChanged
        )
    }
}

@Composable
private fun InteractionLockTouchRows(
    state: InteractionLockUiState,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    onStartPauseChanged: (Boolean) -> Unit,
    onTapTempoChanged: (Boolean) -> Unit
) {
    // The TOP and BOTTOM corner styles with a 2.dp spacer between them make these two rows read as
    // one rounded group. Swapping the styles or removing the spacer would break that grouping.
    SettingsSwitchRow(
        title = stringResource(R.string.START_AND_PAUSE),
        checked = state.isStartPauseLocked,
        backgroundColor = rowColor,
        titleColor = textColor,
        subtitleColor = subtitleColor,
        style = SettingsRowCornerStyle.TOP,
        enabled = state.isInteractionLockEnabled,
        onCheckedChange = onStartPauseChanged
    )
    // The fixed gap comes from InteractionLockGroupedRowGap, not the division_gap dimension used
    // for the bottom spacing.
    Spacer(Modifier.height(InteractionLockGroupedRowGap))

    SettingsSwitchRow(
        title = stringResource(R.string.KEY_SHORTCUT_DISCOVERABILIY_TITLE_TAP),
        checked = state.isTapTempoLocked,
        backgroundColor = rowColor,
        titleColor = textColor,
        subtitleColor = subtitleColor,
        style = SettingsRowCornerStyle.BOTTOM,
        enabled = state.isInteractionLockEnabled,
        onCheckedChange = onTapTempoChanged
    )
}

@Composable
private fun InteractionLockDialRows(
    state: InteractionLockUiState,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    onChangeBpmChanged: (Boolean) -> Unit,
    onSwitchSongsChanged: (Boolean) -> Unit
) {
    // Mirrors the touch group: TOP row, 2.dp gap, BOTTOM row, and both rows are gated on
    // isInteractionLockEnabled.
    SettingsSwitchRow(
        title = stringResource(R.string.CHANGE_BPM),
        checked = state.isChangeBpmLocked,
        backgroundColor = rowColor,
        titleColor = textColor,
        subtitleColor = subtitleColor,
        style = SettingsRowCornerStyle.TOP,
        enabled = state.isInteractionLockEnabled,
        onCheckedChange = onChangeBpmChanged
    )
    Spacer(Modifier.height(InteractionLockGroupedRowGap))

    SettingsSwitchRow(
        title = stringResource(R.string.SWITCH_SONGS_IN_SETLIST),
        checked = state.isSwitchSongsLocked,
        backgroundColor = rowColor,
        titleColor = textColor,
        subtitleColor = subtitleColor,
        style = SettingsRowCornerStyle.BOTTOM,
        enabled = state.isInteractionLockEnabled,
        onCheckedChange = onSwitchSongsChanged
    )
}

/**
 * Space between the two rows of a grouped pair, which is much smaller than the gap between
 * sections.
 */
private val InteractionLockGroupedRowGap = 2.dp
/**
 * Header alpha used while the master lock is off. At 1f when it is on, the headers keep
 * subtitleColor at full opacity.
 */
private const val InteractionLockDisabledAlpha = 0.6f

@Preview
@Composable
private fun InteractionLockOffPreview() {
    // isInteractionLockEnabled is not passed here, so this preview shows whatever default
    // InteractionLockUiState declares, with all four locks checked. Its callbacks do nothing, so
    // the switches cannot change in the preview.
    InteractionLockScreen(
        uiState = InteractionLockUiState(
            isStartPauseLocked = true,
            isTapTempoLocked = true,
            isChangeBpmLocked = true,
            isSwitchSongsLocked = true
        ),
        onBackClick = { },
        onInteractionLockChanged = { },
        onStartPauseChanged = { },
        onTapTempoChanged = { },
        onChangeBpmChanged = { },
        onSwitchSongsChanged = { }
    )
}

@Preview
@Composable
private fun InteractionLockLandscapePreview() {
    // The master lock is on here and tap tempo is unchecked, so this preview shows enabled rows
    // with mixed checked states and headers at full alpha.
    InteractionLockScreen(
        uiState = InteractionLockUiState(
            isInteractionLockEnabled = true,
            isStartPauseLocked = true,
            isTapTempoLocked = false,
            isChangeBpmLocked = true,
            isSwitchSongsLocked = true
        ),
        onBackClick = { },
        onInteractionLockChanged = { },
        onStartPauseChanged = { },
        onTapTempoChanged = { },
        onChangeBpmChanged = { },
        onSwitchSongsChanged = { }
    )
}
