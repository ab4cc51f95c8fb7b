/*
 * Renders a device's settings page as a scrolling list: a header with the device's icon, name,
 * firmware and battery status, then optional promotional banners, then grouped sections of
 * tappable, switchable or descriptive rows. All content comes from a single DeviceSettingsUiState,
 * and every user action goes back out through four callbacks that carry a DeviceSettingsAction, so
 * this code holds no settings state of its own. DeviceSettingsScreen resolves the theme colors
 * once and passes them down to the header, section and row composables. rowCornerStyle and
 * toDeviceSettingsRoundedCornerShape give the rows of a section a grouped look, and a dimmed
 * overlay with a spinner covers the list while the state is busy.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTwoLineRowDefaults
import com.fendebex.commons.ui.FendebexTwoLineText
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.devices.PulseDevice
import com.fendebex.pulse.ui.settings.compose.DeviceSettingsIcon
import com.fendebex.pulse.ui.settings.compose.SettingsActionRow
import com.fendebex.pulse.ui.settings.compose.SettingsDeviceConnectionState
import com.fendebex.pulse.ui.settings.compose.SettingsDeviceStatusView
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Edge length of the device icon in the header; the text column beside it uses the same height so
 * its three lines center against the icon.
 */
private val DeviceHeaderImageSize = 92.dp

/**
 * Horizontal space between the header icon and the text column.
 */
private val DeviceHeaderContentGap = 14.dp

/**
 * Vertical gap between rows of one section, small enough that the rounded rows still read as one
 * group.
 */
private val DeviceSettingsRowGap = 2.dp

/**
 * Alpha applied to the background color for the busy overlay, so the list stays faintly visible
 * beneath the spinner.
 */
private const val DeviceSettingsProgressOverlayAlpha = 0.45f

/**
 * The uiState is read as given and never changed here. Taps on a banner go to onBannerClick, taps
 * on Value and Description rows go to onRowClick, and switch toggles go to onSwitchChange with the
 * new checked value.
 */
@Composable
fun DeviceSettingsScreen(
    uiState: DeviceSettingsUiState,
    onBackClick: () -> Unit,
    onBannerClick: (DeviceSettingsAction) -> Unit,
    onRowClick: (DeviceSettingsAction) -> Unit,
    onSwitchChange: (DeviceSettingsAction, Boolean) -> Unit,
) {
    // Resolves the screen palette from theme attributes once; its row, text, subtitle and primary
    // colors are handed to every child so all rows share them.
    val colors = fendebexSettingsScreenColors(
        subtitleAttr = R.attr.neutral200,
        pressedRowAttr = R.attr.defaultHighlightColor,
    )
    // This color reaches the rows only through resolveColor, where it is the color for the RED
    // tone.
    val accentColor = fendebexThemeAttrColor(R.attr.rareRed500)
    // One spacing value is reused for the space above each banner, the top padding of each section
    // and the extra space at the bottom of the list.
    val divisionGap = dimensionResource(id = R.dimen.division_gap)
    // The pinned behavior keeps the bar in place; its nested scroll connection, attached to the
    // Scaffold below, lets the bar respond to how far the list has scrolled.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    val topAppBarColors = colors.topAppBarColors().copy(
        titleColor = fendebexThemeAttrColor(attr = R.attr.neutral300),
    )
    // The navigation bar inset is read in pixels and converted to dp with the current density, so
    // it can be added to the other dp paddings.
    val density = LocalDensity.current
    val bottomInsetPadding = with(density) {
        settingsNavigationBarInsets().getBottom(density).toDp()
    }
    // Bottom padding is the nav bar inset plus the accessory padding plus one division gap. For
    // example, a 48dp inset, 56dp accessory padding and an 8dp gap give 112dp, so the last row can
    // scroll clear of the bars.
    val bottomContentPadding = bottomInsetPadding + settingsAccessoryContentPadding() + divisionGap

    // contentWindowInsets is zero, so innerPadding covers only the top bar; the bottom system
    // inset is handled by bottomContentPadding on the list instead.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.backgroundColor)
            .nestedScroll(connection = topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = uiState.header.title,
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = topAppBarScrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp),
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(paddingValues = innerPadding),
        ) {
            // Horizontal safe-area padding is applied to the list as well as the top bar, so rows
            // line up with the bar in landscape.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .fendebexHorizontalSafeAreaPadding(),
                contentPadding = PaddingValues(bottom = bottomContentPadding),
            ) {
                // The header is a plain unkeyed item and always comes first.
                item {
                    DeviceSettingsHeader(
                        state = uiState.header,
                        textColor = colors.textColor,
                        subtitleColor = colors.subtitleColor,
                    )
                }

                // Banners are keyed by their action, so each banner in the list must have a
                // distinct action; LazyColumn does not accept duplicate keys.
                uiState.banners.forEach { banner ->
                    item(key = "banner_${banner.action}") {
                        // A banner with no tint attribute passes a null tint, leaving the choice
                        // of tint to GeneralInScreenPopup.
                        val iconTint = banner.iconTintAttr?.let { attr ->
                            fendebexThemeAttrColor(attr = attr)
                        }
                        // Each banner carries its own top spacer, so the gaps stay correct whether
                        // there are zero or several banners.
                        Spacer(modifier = Modifier.height(divisionGap))
                        // Banners use the row color and text colors, so they match the setting
                        // rows around them.
                        GeneralInScreenPopup(
                            iconRes = banner.iconRes,
                            title = banner.title,
                            description = banner.description,
                            primaryButtonText = banner.buttonText,
                            onClick = { onBannerClick(banner.action) },
                            iconTint = iconTint,
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(R.dimen.spacing_16dp),
                                vertical = 0.dp,
                            ),
                            backgroundColor = colors.rowColor,
                            titleColor = colors.textColor,
                            descriptionColor = colors.subtitleColor,
                        )
                    }
                }

                // Sections are keyed by their position. Inserting or removing a section therefore
                // shifts the keys of every section after it.
                uiState.sections.forEachIndexed { index, section ->
                    item(key = "section_$index") {
                        DeviceSettingsSection(
                            model = section,
                            rowColor = colors.rowColor,
                            pressedRowColor = colors.pressedRowColor,
                            textColor = colors.textColor,
                            subtitleColor = colors.subtitleColor,
                            primaryColor = colors.primaryColor,
                            accentColor = accentColor,
                            topPadding = divisionGap,
                            onRowClick = onRowClick,
                            onSwitchChange = onSwitchChange,
                        )
                    }
                }
            }

            // The overlay is declared after the LazyColumn in the same Box, so it is drawn on top
            // of the list and fills the same area.
            if (uiState.isBusy) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colors.backgroundColor.copy(alpha = DeviceSettingsProgressOverlayAlpha)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner uses the primary color and is centered by the overlay's
                    // contentAlignment.
                    CircularProgressIndicator(color = colors.primaryColor)
                }
            }
        }
    }
}

/**
 * Lays out the header: the icon on the left, the name, firmware and product lines in the middle,
 * and the battery text and status view on the right.
 */
@Composable
private fun DeviceSettingsHeader(
    state: DeviceSettingsHeaderUiState,
    textColor: Color,
    subtitleColor: Color,
) {
    // The header has 16dp horizontal padding, the same as the banners, section titles and
    // description rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.spacing_16dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is drawn at DeviceHeaderImageSize with a ring size of 86dp, and renderToken is
        // passed through as its iconTag.
        DeviceSettingsIcon(
            device = state.device,
            iconTag = state.renderToken,
            size = DeviceHeaderImageSize,
            ringSize = 86.dp,
        )
        // Only a fixed gap separates the icon from the text, so any leftover width goes to the
        // weighted column.
        Spacer(modifier = Modifier.width(DeviceHeaderContentGap))
        // weight(1f) makes the text column take whatever width the icon and battery row leave.
        // Long names are cut off with an ellipsis and the battery row is never squeezed out.
        Column(
            modifier = Modifier
                .height(DeviceHeaderImageSize)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            // Each of the three lines is limited to one line with an ellipsis, so the column's
            // fixed height cannot overflow.
            Text(
                text = state.name,
                color = textColor,
                style = FendebexTypography.titleLargeNormal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A 4dp top padding separates the firmware line from the name; the product line below
            // uses the same padding.
            Text(
                text = state.firmwareVersion,
                modifier = Modifier.padding(top = 4.dp),
                color = subtitleColor,
                style = FendebexTypography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = state.productName,
                modifier = Modifier.padding(top = 4.dp),
                color = subtitleColor,
                style = FendebexTypography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Fixed space between the text column and the battery row.
        Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.spacing_16dp)))
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The battery text has no overflow setting because this row is not weighted and takes
            // its full width first.
            Text(
                text = state.batteryText,
                color = subtitleColor,
                style = FendebexTypography.bodyMedium,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The status view receives the connection state, charging flag and battery level as
            // they are and draws the device's status next to the battery text.
            SettingsDeviceStatusView(
                state = state.connectionState,
                isCharging = state.isCharging,
                batteryLevel = state.batteryLevel,
            )
        }
    }
}

/**
 * Draws one section: an optional title followed by its rows. The rows are packed with a 2dp gap
 * and shaped by their position in the section.
 */
@Composable
private fun DeviceSettingsSection(
    model: DeviceSettingsSectionUiModel,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    primaryColor: Color,
    accentColor: Color,
    topPadding: Dp,
    onRowClick: (DeviceSettingsAction) -> Unit,
    onSwitchChange: (DeviceSettingsAction, Boolean) -> Unit,
) {
    // topPadding is the only space above a section, whether or not it has a title.
    Column(
        modifier = Modifier.padding(top = topPadding),
        verticalArrangement = Arrangement.Top,
    ) {
        // A null, empty or whitespace-only title is skipped completely, so untitled sections take
        // no room for a title.
        model.title?.takeIf { it.isNotBlank() }?.let { title ->
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = dimensionResource(id = R.dimen.spacing_16dp),
                        bottom = 10.dp,
                    ),
                color = subtitleColor,
                style = FendebexTypography.bodyMedium,
            )
        }

        // Rows are placed in a plain Column rather than as separate lazy items, so a whole section
        // is composed as one LazyColumn item.
        Column(verticalArrangement = Arrangement.spacedBy(DeviceSettingsRowGap)) {
            // Each row receives its index and the section's row count. For example, a section of 4
            // rows gives TOP, CENTER, CENTER, BOTTOM.
            model.rows.forEachIndexed { index, row ->
                DeviceSettingsRow(
                    model = row,
                    style = rowCornerStyle(index = index, count = model.rows.size),
                    rowColor = rowColor,
                    pressedRowColor = pressedRowColor,
                    textColor = textColor,
                    subtitleColor = subtitleColor,
                    primaryColor = primaryColor,
                    accentColor = accentColor,
                    onRowClick = onRowClick,
                    onSwitchChange = onSwitchChange,
                )
            }
        }
    }
}

/**
 * Sends each row model to the composable for its subtype and turns the shared callbacks into row
 * callbacks that carry the row's action.
 */
@Composable
private fun DeviceSettingsRow(
    model: DeviceSettingsRowUiModel,
    style: SettingsRowCornerStyle,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    primaryColor: Color,
    accentColor: Color,
    onRowClick: (DeviceSettingsAction) -> Unit,
    onSwitchChange: (DeviceSettingsAction, Boolean) -> Unit,
) {
    // Value and Description titles are colored by the row's tone, while Switch titles always use
    // the normal text color. Only Switch rows report a Boolean, through onSwitchChange.
    when (model) {
        is DeviceSettingsRowUiModel.Value -> SettingsActionRow(
            title = model.title,
            subtitle = model.value,
            backgroundColor = rowColor,
            titleColor = resolveColor(model.tone, textColor, primaryColor, accentColor),
            subtitleColor = subtitleColor,
            iconTint = Color.Unspecified,
            cornerStyle = style,
            trailingIconRes = if (model.showsExternalIcon) com.fendebex.pulse.R.drawable.ic_settings_open_details else null,
            trailingIconTint = subtitleColor,
            onClick = { onRowClick(model.action) },
        )

        is DeviceSettingsRowUiModel.Switch -> SettingsSwitchRow(
            title = model.title,
            subtitle = model.description,
            checked = model.checked,
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            style = style,
            enabled = model.enabled,
            onCheckedChange = { checked -> onSwitchChange(model.action, checked) },
        )

        is DeviceSettingsRowUiModel.Description -> DeviceSettingsDescriptionRow(
            description = model,
            rowColor = rowColor,
            pressedRowColor = pressedRowColor,
            titleColor = resolveColor(model.tone, textColor, primaryColor, accentColor),
            subtitleColor = subtitleColor,
            style = style,
            onClick = { onRowClick(model.action) },
        )
    }
}

/**
 * Draws a row with a title and a full, unlimited description. It uses a pressed-color highlight in
 * place of a ripple, and it is dimmed and cannot be clicked when the model is disabled.
 */
@Composable
private fun DeviceSettingsDescriptionRow(
    description: DeviceSettingsRowUiModel.Description,
    rowColor: Color,
    pressedRowColor: Color,
    titleColor: Color,
    subtitleColor: Color,
    style: SettingsRowCornerStyle,
    onClick: () -> Unit,
) {
    // The same interaction source goes to clickable and to the pressed-state collector, which is
    // how a press changes the container color. Without the remember, a new source would be made on
    // each recomposition and the pressed state would be lost.
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed state is observed as Compose state, so pressing and releasing recomposes the row
    // with the matching color.
    val isPressed by interactionSource.collectIsPressedAsState()
    // With indication set to null below, this color swap is the only visual feedback for a touch.
    val containerColor = if (isPressed) pressedRowColor else rowColor
    // Modifier order matters here. The outer padding acts as a margin; clip comes before
    // background so the fill is rounded; the inner padding follows the minimum size. Because alpha
    // comes after background, disabling the row fades the text but not the container.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.spacing_16dp))
            .clip(shape = style.toDeviceSettingsRoundedCornerShape())
            .background(color = containerColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = description.enabled,
                onClick = onClick,
            )
            .defaultMinSize(minHeight = FendebexTwoLineRowDefaults.minHeight)
            .padding(
                horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
                vertical = FendebexTwoLineRowDefaults.verticalPadding,
            )
            .alpha(alpha = if (description.enabled) 1f else 0.6f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Int.MAX_VALUE removes the line limit on the subtitle, so long descriptions wrap fully
        // and the row grows past its minimum height.
        FendebexTwoLineText(
            title = description.title,
            subtitle = description.description,
            titleColor = titleColor,
            subtitleColor = subtitleColor,
            modifier = Modifier.weight(1f),
            subtitleMaxLines = Int.MAX_VALUE,
        )
    }
}

/**
 * Chooses a row's corner style from its position in a section. A count of 1 or less gives SINGLE
 * whatever the index, the first row gives TOP, the last gives BOTTOM, and all others give CENTER.
 * For 2 rows the result is TOP then BOTTOM.
 */
private fun rowCornerStyle(index: Int, count: Int): SettingsRowCornerStyle = when {
    count <= 1 -> SettingsRowCornerStyle.SINGLE
    index == 0 -> SettingsRowCornerStyle.TOP
    index == count - 1 -> SettingsRowCornerStyle.BOTTOM
    else -> SettingsRowCornerStyle.CENTER
}

/**
 * Outer corners of a group get the large radius and corners next to another row get the small one.
 * For example, TOP gives 16dp on the top corners and 4dp on the bottom corners.
 */
private fun SettingsRowCornerStyle.toDeviceSettingsRoundedCornerShape(
    radius: Dp = 16.dp,
    innerRadius: Dp = 4.dp,
): RoundedCornerShape = when (this) {
    // SINGLE is a row that stands alone, so all four corners use the outer radius.
    SettingsRowCornerStyle.SINGLE -> RoundedCornerShape(radius)
    SettingsRowCornerStyle.TOP -> RoundedCornerShape(
        topStart = radius,
        topEnd = radius,
        bottomEnd = innerRadius,
        bottomStart = innerRadius,
    )

    // BOTTOM mirrors TOP: small corners face the row above and large corners close the group.
    SettingsRowCornerStyle.BOTTOM -> RoundedCornerShape(
        topStart = innerRadius,
        topEnd = innerRadius,
        bottomEnd = radius,
        bottomStart = radius,
    )

    // CENTER rows are bordered by rows on both sides, so every corner uses the small radius.
    SettingsRowCornerStyle.CENTER -> RoundedCornerShape(innerRadius)
}

/**
 * Maps a row tone to one of three colors. The screen passes its primary color for TEAL and the red
 * accent for RED, and NORMAL keeps the plain text color.
 */
private fun resolveColor(
    tone: DeviceSettingsRowTone,
    normalColor: Color,
    tealColor: Color,
    redColor: Color,
): Color = when (tone) {
    // NORMAL is the tone of ordinary rows.
    DeviceSettingsRowTone.NORMAL -> normalColor
    // TEAL rows get the primary color passed in by the screen.
    DeviceSettingsRowTone.TEAL -> tealColor
    // RED rows get the accent color resolved from the theme.
    DeviceSettingsRowTone.RED -> redColor
}

/**
 * Preview with the default size, showing the sample state below.
 */
@Preview(name = "Device settings", showBackground = true, backgroundColor = 0xFF0E0E0E)
@Composable
private fun DeviceSettingsScreenDarkPreview() {
    // Both previews share one body, so changing the sample data updates them both.
    DeviceSettingsScreenPreview()
}

/**
 * The same screen at a wide, short size, for checking the horizontal safe-area padding and the
 * header layout in landscape.
 */
@Preview(
    name = "Device settings - Landscape",
    showBackground = true,
    backgroundColor = 0xFF0E0E0E,
    widthDp = 870,
    heightDp = 360,
)
/**
 * Preview entry point for the landscape configuration.
 */
@Composable
private fun DeviceSettingsScreenLandscapePreview() {
    // Renders the shared sample content at the landscape size.
    DeviceSettingsScreenPreview()
}

/**
 * Builds a sample state that covers each row subtype, titled and untitled sections, sections of
 * one and of several rows, all three tones and one banner, with callbacks that do nothing.
 */
@Composable
private fun DeviceSettingsScreenPreview() {
    // The state is passed in directly, so the preview needs no view model or device connection.
    DeviceSettingsScreen(
        uiState = DeviceSettingsUiState(
            header = DeviceSettingsHeaderUiState(
                title = "Pulse settings",
                device = PulseDevice("00:11:22:33:44:55", "Demo-Pulse").apply {
                    // The sample device's connection state and battery level are set on the device
                    // object itself. The header also carries its own connectionState, batteryLevel
                    // and batteryText fields, which are what the status view and battery text
                    // actually display.
                    connectionState = 4
                    // Battery at 100 percent matches the header's batteryText and batteryLevel
                    // values given below.
                    batteryPercentage = 100
                },
                renderToken = 0,
                name = "Demo-Pulse",
                firmwareVersion = "Version 1.2.1",
                productName = "Pulse",
                batteryText = "100%",
                connectionState = SettingsDeviceConnectionState.CONNECTED,
                isCharging = false,
                batteryLevel = 100,
            ),
            banners = listOf(
                DeviceSettingsBannerUiModel(
                    action = DeviceSettingsAction.ProtectionPlan,
                    iconRes = com.fendebex.pulse.R.drawable.ic_shield_protection_plan,
                    title = "Protection plan available",
                    description = "49 days remaining to buy a protection plan.",
                    buttonText = "Learn more",
                ),
            ),
            sections = listOf(
                DeviceSettingsSectionUiModel(
                    title = "Metronome",
                    rows = listOf(
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.MetronomeVibrations,
                            title = "Vibrations",
                            value = "On",
                        ),
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.MetronomeLights,
                            title = "Lights",
                            value = "On",
                        ),
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.InteractionLock,
                            title = "Interaction lock",
                            value = "Off",
                        ),
                        DeviceSettingsRowUiModel.Switch(
                            action = DeviceSettingsAction.PreserveRhythm,
                            title = "Preserve rhythm on disconnect",
                            description = "When Pulse is not connected to our app, keep the last rhythm from the app.",
                            checked = false,
                        ),
                    ),
                ),
                DeviceSettingsSectionUiModel(
                    title = "General",
                    rows = listOf(
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.DeviceName,
                            title = "Device name",
                            value = "Demo-Pulse",
                        ),
                        DeviceSettingsRowUiModel.Switch(
                            action = DeviceSettingsAction.PulseStatusLight,
                            title = "Status light",
                            description = "Displays a center light when the Pulse is on and when you interact with it.",
                            checked = true,
                        ),
                    ),
                ),
                DeviceSettingsSectionUiModel(
                    rows = listOf(
                        DeviceSettingsRowUiModel.Description(
                            action = DeviceSettingsAction.FindMyDevice,
                            title = "Find my wearable",
                            description = "Easily locate your wearable by activating a powerful vibration alert.",
                        ),
                    ),
                ),
                DeviceSettingsSectionUiModel(
                    rows = listOf(
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.PowerOffDevice,
                            title = "Power off",
                            tone = DeviceSettingsRowTone.TEAL,
                        ),
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.DisconnectDevice,
                            title = "Disconnect",
                            tone = DeviceSettingsRowTone.TEAL,
                        ),
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.RemoveFromApp,
                            title = "Remove from app",
                            tone = DeviceSettingsRowTone.TEAL,
                        ),
                        DeviceSettingsRowUiModel.Value(
                            action = DeviceSettingsAction.FactoryReset,
                            title = "Factory reset",
                            tone = DeviceSettingsRowTone.RED,
                        ),
                    ),
                ),
            ),
        ),
        onBackClick = {},
        onBannerClick = {},
        onRowClick = {},
        onSwitchChange = { _, _ -> },
    )
}
