/*
 * Renders the device notification settings screen in Jetpack Compose from a
 * DeviceNotificationsUiState, and reports each user action through callback lambdas. It keeps no
 * settings of its own, only scroll state and a remembered list of options.
 * DeviceNotificationsScreen builds the scaffold and the top bar, resolves theme colors and passes
 * them down as plain Color values. DeviceNotificationsContent then stacks an optional popup, the
 * switch rows, an optional vibration-strength radio group and an optional light-alerts row. Flags
 * on the state decide which parts appear and whether they accept input, and three previews render
 * sample states.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSectionHeader
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Stateless entry point: every switch and radio reads its value from uiState, so the caller must
 * supply a new state after a callback fires before the screen shows the change.
 */
@Composable
fun DeviceNotificationsScreen(
    uiState: DeviceNotificationsUiState,
    onBackClick: () -> Unit,
    onGrantPermissionClick: () -> Unit,
    onNotificationsChanged: (Boolean) -> Unit,
    onVibrationAlertsChanged: (Boolean) -> Unit,
    onLightAlertsChanged: (Boolean) -> Unit,
    onVibrationIntensitySelected: (NotificationVibrationIntensity) -> Unit,
) {
    // The theme colors are resolved once here and handed down as plain values, so the private
    // composables below never read the theme themselves.
    val colors = fendebexSettingsScreenColors()
    // This accent only reaches DeviceNotificationsPopup, where it tints the popup icon.
    val accentColor = fendebexThemeAttrColor(R.attr.rareRed500)
    // The pinned behavior keeps the bar in place but still tracks content scroll so the bar can
    // switch to its scrolled color, and rememberTopAppBarState keeps that offset across
    // recompositions.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Only the scrolled container color is overridden, and every other bar color comes from the
    // settings palette.
    val topAppBarColors = colors.topAppBarColors().copy(
        scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300),
    )
    // The nestedScroll connection on the Scaffold lets scrolling in the content Column reach
    // scrollBehavior. Without it the bar would never take its scrolled color. Zero
    // contentWindowInsets keeps system insets out of paddingValues, because the content pads the
    // bottom inset itself and the horizontal safe area through a modifier. background comes before
    // padding, so the color also fills the area under the bar's padding.
    Scaffold(
        modifier = Modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                title = stringResource(R.string.NOTIFICATION_ONBOARDING_TITLE),
                variant = FendebexTopAppBarVariant.Small,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
                colors = topAppBarColors,
                scrollBehavior = scrollBehavior,
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp),
    ) { paddingValues ->
        DeviceNotificationsContent(
            uiState = uiState,
            rowColor = colors.rowColor,
            pressedRowColor = colors.pressedRowColor,
            textColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
            iconTintColor = colors.primaryColor,
            accentColor = accentColor,
            onGrantPermissionClick = onGrantPermissionClick,
            onNotificationsChanged = onNotificationsChanged,
            onVibrationAlertsChanged = onVibrationAlertsChanged,
            onLightAlertsChanged = onLightAlertsChanged,
            onVibrationIntensitySelected = onVibrationIntensitySelected,
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(paddingValues),
        )
    }
}

/**
 * Lays out the rows top to bottom in one scrolling column. It takes colors as parameters instead
 * of reading the theme, and it forwards each callback unchanged to the row that fires it.
 */
@Composable
private fun DeviceNotificationsContent(
    uiState: DeviceNotificationsUiState,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    iconTintColor: Color,
    accentColor: Color,
    onGrantPermissionClick: () -> Unit,
    onNotificationsChanged: (Boolean) -> Unit,
    onVibrationAlertsChanged: (Boolean) -> Unit,
    onLightAlertsChanged: (Boolean) -> Unit,
    onVibrationIntensitySelected: (NotificationVibrationIntensity) -> Unit,
    modifier: Modifier = Modifier,
) {
    // LocalDensity is needed because the navigation bar inset is read in pixels and must become dp
    // before it can be added to other dp values.
    val density = LocalDensity.current
    val divisionGap = dimensionResource(R.dimen.division_gap)
    val horizontalPadding = dimensionResource(R.dimen.spacing_16dp)
    // getBottom returns pixels, and toDp divides them by the density. For example, 48 px at a
    // density of 2.0 gives 24 dp.
    val navigationBarHeight = with(density) { settingsNavigationBarInsets().getBottom(density).toDp() }
    // The bottom padding is the nav bar height plus the accessory padding. With 24 dp of bar and
    // 56 dp of accessory padding, the last row ends 80 dp plus divisionGap above the screen
    // bottom.
    val bottomContentPadding = navigationBarHeight + settingsAccessoryContentPadding()

    // verticalScroll is applied before the safe-area and bottom padding, so that padding sits
    // inside the scrolled content and the last row can scroll clear of the navigation bar instead
    // of being clipped.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(bottom = divisionGap + bottomContentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Always called, but it draws nothing when neither popup flag is set, because its when has
        // no else branch.
        DeviceNotificationsPopup(
            uiState = uiState,
            rowColor = rowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            accentColor = accentColor,
            onGrantPermissionClick = onGrantPermissionClick,
            modifier = Modifier.padding(horizontal = horizontalPadding),
        )

        // The gap is added only when a popup is actually drawn, which avoids an empty space above
        // the first row. This condition mirrors the two branches in DeviceNotificationsPopup, so
        // both must change together.
        if (uiState.shouldShowPermissionPopup || uiState.shouldShowGuestPopup) {
            Spacer(modifier = Modifier.height(divisionGap))
        }

        // The main notifications switch is gated by canEditNotifications, while the rows below use
        // canEditDependentOptions, so they can be locked while this one stays editable.
        SettingsSwitchRow(
            titleRes = R.string.NOTIFICATION_ONBOARDING_TITLE,
            subtitle = stringResource(R.string.CORE_NOTIFICATIONS_ACTION_FOOTER),
            checked = uiState.notificationsEnabled,
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            style = SettingsRowCornerStyle.SINGLE,
            enabled = uiState.canEditNotifications,
            horizontalPadding = horizontalPadding,
            onCheckedChange = onNotificationsChanged,
        )

        Spacer(modifier = Modifier.height(divisionGap))

        // The vibration switch shares canEditDependentOptions with the light-alerts row.
        SettingsSwitchRow(
            titleRes = R.string.CORE_VIBRATION_ALERTS,
            subtitle = stringResource(R.string.CORE_VIBRATIONS_ACTION_FOOTER),
            checked = uiState.vibrationAlertsEnabled,
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            style = SettingsRowCornerStyle.SINGLE,
            enabled = uiState.canEditDependentOptions,
            horizontalPadding = horizontalPadding,
            onCheckedChange = onVibrationAlertsChanged,
        )

        // The intensity section follows the vibration row with no Spacer before it, unlike the
        // light row, and has its own edit flag, canEditVibrationIntensity.
        if (uiState.supportsVibrationIntensity) {
            DeviceNotificationVibrationIntensitySection(
                selectedIntensity = uiState.vibrationIntensity,
                canEdit = uiState.canEditVibrationIntensity,
                rowColor = rowColor,
                pressedRowColor = pressedRowColor,
                textColor = textColor,
                subtitleColor = subtitleColor,
                iconTintColor = iconTintColor,
                onVibrationIntensitySelected = onVibrationIntensitySelected,
            )
        }

        // When lights are unsupported, both the row and its gap are left out, so the column ends
        // at the vibration content.
        if (uiState.supportsNotificationLights) {
            Spacer(modifier = Modifier.height(divisionGap))

            SettingsSwitchRow(
                titleRes = R.string.CORE_VIBRATION_LIGHT_ALERTS,
                subtitle = stringResource(R.string.COREA_VIBRATION_ACTION_LIGHT_ALERT),
                checked = uiState.lightAlertsEnabled,
                backgroundColor = rowColor,
                titleColor = textColor,
                subtitleColor = subtitleColor,
                style = SettingsRowCornerStyle.SINGLE,
                enabled = uiState.canEditDependentOptions,
                horizontalPadding = horizontalPadding,
                onCheckedChange = onLightAlertsChanged,
            )
        }
    }
}

/**
 * Picks at most one in-screen popup. The when checks guest mode first, so with both flags set only
 * the guest popup shows.
 */
@Composable
private fun DeviceNotificationsPopup(
    uiState: DeviceNotificationsUiState,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    accentColor: Color,
    onGrantPermissionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    when {
        uiState.shouldShowGuestPopup -> {
            // The guest popup gets no button or click handler, so it only informs.
            GeneralInScreenPopup(
                modifier = modifier,
                iconRes = com.fendebex.pulse.R.drawable.ic_wearable_in_guest_mode,
                title = stringResource(R.string.CORE_SETTINGS_WEARABLE_IN_GUEST_MODE),
                description = stringResource(R.string.GUEST_MODE_SUBTITLE),
                iconTint = accentColor,
                backgroundColor = rowColor,
                titleColor = textColor,
                descriptionColor = subtitleColor,
            )
        }

        uiState.shouldShowPermissionPopup -> {
            // The permission popup is the only place onGrantPermissionClick is wired, through its
            // primary button.
            GeneralInScreenPopup(
                modifier = modifier,
                iconRes = com.fendebex.pulse.R.drawable.ic_ringbell_dark,
                title = stringResource(R.string.NOTIFICATIONS_REQUIERED_TITLE),
                description = stringResource(R.string.ONBOARDING_CORE_2_NOTIFICATION_ALERT_DESCRIPTION),
                primaryButtonText = stringResource(
                    R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE,
                ),
                onPrimaryClick = onGrantPermissionClick,
                iconTint = accentColor,
                backgroundColor = rowColor,
                titleColor = textColor,
                descriptionColor = subtitleColor,
            )
        }
    }
}

/**
 * Shows a header and a two-option radio group. When canEdit is false, the header is dimmed and
 * every option is built disabled, while the current selection is still shown.
 */
@Composable
private fun DeviceNotificationVibrationIntensitySection(
    selectedIntensity: NotificationVibrationIntensity,
    canEdit: Boolean,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    iconTintColor: Color,
    onVibrationIntensitySelected: (NotificationVibrationIntensity) -> Unit,
) {
    val horizontalPadding = dimensionResource(R.dimen.spacing_16dp)
    // The options are built with canEdit baked into each item, so enabling is controlled per item
    // rather than on the group.
    val options = notificationVibrationIntensityOptions(canEdit = canEdit)

    // Alpha 0.6 only lowers the header's opacity, so the header keeps its hue when disabled.
    SettingsSectionHeader(
        headerRes = R.string.CORE_VIBRATION_STRENGTH,
        headerColor = if (canEdit) subtitleColor else subtitleColor.copy(alpha = 0.6f),
    )

    // selectedKey is matched against the item keys, and the selected radio uses the icon tint (the
    // palette's primary color) while unselected radios use the subtitle color.
    FendebexRadioRowGroup(
        items = options,
        selectedKey = selectedIntensity,
        onSelectedKeyChange = onVibrationIntensitySelected,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding),
        backgroundColor = rowColor,
        pressedBackgroundColor = pressedRowColor,
        titleColor = textColor,
        subtitleColor = subtitleColor,
        radioUnselectedColor = subtitleColor,
        radioSelectedColor = iconTintColor,
    )
}

/**
 * A composable that returns a value, because it must read string resources. remember is keyed on
 * both labels and canEdit, so the list is rebuilt only when a label changes (for example after a
 * locale change) or canEdit flips, and otherwise the same list instance is reused.
 */
@Composable
private fun notificationVibrationIntensityOptions(
    canEdit: Boolean,
): List<FendebexRadioRowItem<NotificationVibrationIntensity>> {
    val defaultLabel = stringResource(R.string.GENERIC_DEFAULT_OPTION)
    val prominentLabel = stringResource(R.string.VIBRATION_LEVEL_PROMINENT)
    return remember(defaultLabel, prominentLabel, canEdit) {
        // List order fixes the display order, DEFAULT above PROMINENT, and both items always share
        // the same enabled value.
        listOf(
            FendebexRadioRowItem(
                key = NotificationVibrationIntensity.DEFAULT,
                title = defaultLabel,
                enabled = canEdit,
            ),
            FendebexRadioRowItem(
                key = NotificationVibrationIntensity.PROMINENT,
                title = prominentLabel,
                enabled = canEdit,
            ),
        )
    }
}

// ── Previews ────────────────────────────────────────────────────────────────

@Preview(showBackground = true, widthDp = 393, heightDp = 852)
@Composable
private fun DeviceNotificationsPermissionPreview() {
    // Renders the screen with notification permission false, lights supported and no intensity
    // section. Every callback is a no-op, so switches do not move in the preview.
    DeviceNotificationsScreen(
        uiState = DeviceNotificationsUiState(
            notificationsEnabled = true,
            vibrationAlertsEnabled = true,
            supportsVibrationIntensity = false,
            supportsNotificationLights = true,
            lightAlertsEnabled = true,
            hasNotificationPermission = false,
        ),
        onBackClick = {},
        onGrantPermissionClick = {},
        onNotificationsChanged = {},
        onVibrationAlertsChanged = {},
        onLightAlertsChanged = {},
        onVibrationIntensitySelected = {},
    )
}

@Preview(showBackground = true, widthDp = 393, heightDp = 852)
@Composable
private fun DeviceNotificationsGuestModePreview() {
    // Guest-mode sample with permission granted, for checking the guest popup on its own.
    DeviceNotificationsScreen(
        uiState = DeviceNotificationsUiState(
            notificationsEnabled = true,
            vibrationAlertsEnabled = true,
            supportsVibrationIntensity = false,
            supportsNotificationLights = true,
            lightAlertsEnabled = true,
            hasNotificationPermission = true,
            isGuestMode = true,
        ),
        onBackClick = {},
        onGrantPermissionClick = {},
        onNotificationsChanged = {},
        onVibrationAlertsChanged = {},
        onLightAlertsChanged = {},
        onVibrationIntensitySelected = {},
    )
}

@Preview(showBackground = true, widthDp = 852, heightDp = 393)
@Composable
private fun DeviceNotificationsLandscapePreview() {
    // Landscape sample, with width and height swapped in the @Preview. It turns on the intensity
    // section with PROMINENT selected and leaves the permission and guest fields at their
    // defaults.
    DeviceNotificationsScreen(
        uiState = DeviceNotificationsUiState(
            notificationsEnabled = true,
            vibrationAlertsEnabled = true,
            supportsVibrationIntensity = true,
            vibrationIntensity = NotificationVibrationIntensity.PROMINENT,
            supportsNotificationLights = true,
            lightAlertsEnabled = true,
        ),
        onBackClick = {},
        onGrantPermissionClick = {},
        onNotificationsChanged = {},
        onVibrationAlertsChanged = {},
        onLightAlertsChanged = {},
        onVibrationIntensitySelected = {},
    )
}
