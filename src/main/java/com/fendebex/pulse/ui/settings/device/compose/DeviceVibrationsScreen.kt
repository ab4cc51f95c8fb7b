/*
 * Draws a settings screen for vibration feedback. It shows a top app bar over a scrolling column
 * that holds an on/off switch, an accent marker selector, grids of haptic options grouped by
 * section, and a full-width image card. Data flows one way: DeviceVibrationsScreen takes a
 * DeviceVibrationsUiState and hands it down through DeviceVibrationsContent to section blocks,
 * grids and cells. Every user action goes back up through the callback lambdas, and no selection
 * is kept in local state. The vibrationsEnabled flag is shared by all controls below the switch,
 * which it dims and disables. The preview helpers build sample state, and the content also uses
 * their accent markers when the state has none.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerItem
import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerSelector
import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerType
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Number of cells per grid row. The grid splits options into chunks of this size, so 10 options
 * become rows of 3, 3, 3 and 1.
 */
private const val DeviceVibrationGridColumnCount = 3

/**
 * Alpha for the selector, section grids and card while vibrations are off, so they read as
 * inactive. It is applied on top of their disabled click handling.
 */
private const val DISABLED_VIBRATION_CONTROLS_ALPHA = 0.5f

/**
 * Width divided by height for the card, so the card is taller than it is wide. A 300dp-wide card
 * comes out about 391dp tall (300 / 0.76717556).
 */
private const val LudicrousAssetAspectRatio = 0.76717556f

/**
 * Fixed spacing and sizes for the section blocks and option grids. The icon slot is wider and
 * taller than the circle so the selection tick has room at its top-end corner.
 */
private val DeviceVibrationSectionTopPadding = 28.dp
private val DeviceVibrationSectionHeaderBottomPadding = 10.dp
private val DeviceVibrationGridShape = RoundedCornerShape(16.dp)
private val DeviceVibrationGridPadding = 16.dp
private val DeviceVibrationGridRowGap = 16.dp
private val DeviceVibrationGridColumnGap = 8.dp
private val DeviceVibrationCellHeight = 67.dp
private val DeviceVibrationCellShape = RoundedCornerShape(8.dp)
private val DeviceVibrationLabelTopPadding = 8.dp
private val DeviceVibrationIconSlotWidth = 54.dp
private val DeviceVibrationIconSlotHeight = 44.dp
private val DeviceVibrationIconCircleSize = 38.dp
private val DeviceVibrationGlyphSize = 38.dp

/**
 * Stateless entry point. It renders whatever uiState it is given and reports clicks through the
 * lambdas, so the caller must supply a new uiState for a toggle or selection to show on screen.
 * The top bar uses a pinned scroll behaviour: it does not move, but its container switches to the
 * scrolled colour once content scrolls under it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeviceVibrationsScreen(
    uiState: DeviceVibrationsUiState,
    onBackClick: () -> Unit,
    onVibrationsChanged: (Boolean) -> Unit,
    onAccentMarkerSelected: (String) -> Unit,
    onHapticSelected: (DeviceVibrationOption) -> Unit,
    onLudicrousClick: () -> Unit
) {
    val colors = fendebexSettingsScreenColors()
    val topAppBarScrollBehavior =
        TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Copies the screen's bar colours and only replaces the scrolled container colour, so the bar
    // changes colour when the list is scrolled beneath it.
    val topAppBarColors = colors.topAppBarColors().copy(
        scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300)
    )

    // nestedScroll is on the Scaffold so the content's verticalScroll reports to the pinned
    // behaviour. The content insets are all zero, so innerPadding covers only the top bar, and the
    // content handles the side and bottom insets itself.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.backgroundColor)
            .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.DEVICE_SETUP_HAPTICS_NAVTITLE),
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = topAppBarScrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(left = 0.dp)
    ) { innerPadding ->
        DeviceVibrationsContent(
            uiState = uiState,
            onVibrationsChanged = onVibrationsChanged,
            onAccentMarkerSelected = onAccentMarkerSelected,
            onHapticSelected = onHapticSelected,
            onLudicrousClick = onLudicrousClick,
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(innerPadding)
        )
    }
}

/**
 * Lays out the controls in one vertically scrolling Column. Spacing and dimming are derived here,
 * and each row gets its slice of uiState and the matching callback.
 */
@Composable
private fun DeviceVibrationsContent(
    uiState: DeviceVibrationsUiState,
    onVibrationsChanged: (Boolean) -> Unit,
    onAccentMarkerSelected: (String) -> Unit,
    onHapticSelected: (DeviceVibrationOption) -> Unit,
    onLudicrousClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val colors = fendebexSettingsScreenColors()
    val divisionGap = dimensionResource(id = R.dimen.division_gap)
    val spacing16dp = dimensionResource(id = R.dimen.spacing_16dp)
    val listIconTint = fendebexThemeAttrColor(R.attr.neutral600)
    val listIconBackgroundColor = fendebexThemeAttrColor(R.attr.neutral900)
    val selectedOptionIconBackground = fendebexThemeAttrColor(R.attr.neutral800)
    val selectedOptionIconTint = fendebexThemeAttrColor(R.attr.neutral100)
    // While vibrations are off, everything under the switch is drawn at half alpha. The switch row
    // itself never receives this alpha, so it stays fully visible and can turn vibrations back on.
    val contentAlpha = if (uiState.vibrationsEnabled) {
        1f
    } else {
        DISABLED_VIBRATION_CONTROLS_ALPHA
    }
    // Keep the last item clear of the navigation bar and the accessory area
    val navigationBarBottom = settingsNavigationBarInsets()
        .getBottom(density)
        .let { bottomInset -> with(density) { bottomInset.toDp() } }
    // Window insets come in pixels and are converted to dp through the current density before
    // being summed. With a 24dp navigation bar, the accessory padding and the division gap are
    // added on top of those 24dp.
    val contentBottomPadding =
        navigationBarBottom + settingsAccessoryContentPadding() + divisionGap

    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(bottom = contentBottomPadding)
    ) {
        // Always enabled and never dimmed. Its checked value is read straight from the state, so
        // flipping it only sticks once the caller passes a state with the new value.
        SettingsSwitchRow(
            titleRes = R.string.DEVICE_SETUP_HAPTICS_NAVTITLE,
            subtitle = stringResource(R.string.DEVICE_SETTINGS_OPTION_METRONOME_VIBRATIONS_DESCRIPTION),
            checked = uiState.vibrationsEnabled,
            backgroundColor = colors.rowColor,
            titleColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
            style = SettingsRowCornerStyle.SINGLE,
            onCheckedChange = onVibrationsChanged
        )
        Spacer(modifier = Modifier.height(divisionGap))
        // Without markers from the state the preview markers are shown
        val accentMarkerItems = uiState.accentMarkers.ifEmpty {
            previewAccentMarkerItems()
        }
        // A null or blank key falls back to the first item's key. first() cannot throw here,
        // because an empty marker list was already replaced by the three preview items.
        val selectedAccentMarkerKey = uiState.selectedAccentMarkerKey
            ?.takeIf { selectedKey -> selectedKey.isNotBlank() }
            ?: accentMarkerItems.first().key
        // The enabled flag blocks marker changes while vibrations are off, and the alpha modifier
        // only dims the selector.
        SettingsAccentMarkerSelector(
            items = accentMarkerItems,
            selectedKey = selectedAccentMarkerKey,
            onSelectedKeyChange = onAccentMarkerSelected,
            modifier = Modifier
                .padding(horizontal = spacing16dp)
                .alpha(contentAlpha),
            enabled = uiState.vibrationsEnabled,
            backgroundColor = colors.rowColor,
            indicatorColor = listIconTint,
            selectedMarkerColor = listIconBackgroundColor,
            unselectedMarkerColor = selectedOptionIconBackground,
            itemContent = { item, selected ->
                DeviceVibrationCircleIcon(
                    iconResId = item.iconResId
                        ?: com.fendebex.pulse.R.drawable.ic_vibration_off,
                    selected = false,
                    backgroundColor = if (selected) {
                        listIconBackgroundColor
                    } else {
                        selectedOptionIconBackground
                    },
                    tint = selectedOptionIconTint
                )
            }
        )
        // Each section adds its own top spacer, optional title and grid straight into this Column.
        // All of them compare against the same selectedHapticOrdinal, so one option across every
        // section can look selected when ordinals are unique.
        uiState.sections.forEach { section ->
            DeviceVibrationSectionBlock(
                section = section,
                selectedOrdinal = uiState.selectedHapticOrdinal,
                enabled = uiState.vibrationsEnabled,
                rowColor = colors.rowColor,
                titleColor = colors.textColor,
                subtitleColor = colors.subtitleColor,
                iconBackgroundColor = selectedOptionIconBackground,
                iconTint = selectedOptionIconTint,
                onHapticSelected = onHapticSelected,
                modifier = Modifier
                    .padding(horizontal = spacing16dp)
                    .alpha(contentAlpha)
            )
        }
        Spacer(modifier = Modifier.height(divisionGap))
        // Only the card's click is gated by the flag. It is dimmed like the other controls, and
        // its background image is chosen from the screen background colour.
        DeviceVibrationLudicrousCard(
            isEnabled = uiState.vibrationsEnabled,
            cardSurfaceColor = colors.backgroundColor,
            onClick = onLudicrousClick,
            modifier = Modifier.alpha(contentAlpha)
        )
    }
}

/**
 * Emits a spacer, an optional title and a grid without a wrapping container, so they land directly
 * in the caller's Column. The caller's modifier is applied to the title and the grid separately,
 * so each gets the same horizontal padding and alpha.
 */
@Composable
private fun DeviceVibrationSectionBlock(
    section: DeviceVibrationSection,
    selectedOrdinal: Int,
    enabled: Boolean,
    rowColor: Color,
    titleColor: Color,
    subtitleColor: Color,
    iconBackgroundColor: Color,
    iconTint: Color,
    onHapticSelected: (DeviceVibrationOption) -> Unit,
    modifier: Modifier = Modifier
) {
    Spacer(modifier = Modifier.height(DeviceVibrationSectionTopPadding))
    // A null title draws no header. In the preview, the first section holds only the "Off" option
    // and has no title.
    section.title?.let { title ->
        Text(
            text = title,
            modifier = modifier.padding(bottom = DeviceVibrationSectionHeaderBottomPadding),
            color = subtitleColor,
            style = FendebexTypography.bodyMedium
        )
    }
    DeviceVibrationOptionGrid(
        options = section.options,
        selectedOrdinal = selectedOrdinal,
        enabled = enabled,
        rowColor = rowColor,
        titleColor = titleColor,
        iconBackgroundColor = iconBackgroundColor,
        iconTint = iconTint,
        onHapticSelected = onHapticSelected,
        modifier = modifier
    )
}

/**
 * Arranges options into rows inside one rounded, filled panel. Each cell takes an equal weight of
 * the row, so all columns share the width evenly.
 */
@Composable
private fun DeviceVibrationOptionGrid(
    options: List<DeviceVibrationOption>,
    selectedOrdinal: Int,
    enabled: Boolean,
    rowColor: Color,
    titleColor: Color,
    iconBackgroundColor: Color,
    iconTint: Color,
    onHapticSelected: (DeviceVibrationOption) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list draws no panel. The section block's spacer and title are still drawn above it.
    if (options.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(DeviceVibrationGridShape)
            .background(rowColor)
            .padding(DeviceVibrationGridPadding),
        verticalArrangement = Arrangement.spacedBy(DeviceVibrationGridRowGap)
    ) {
        // chunked keeps the list order and makes only the last row short. For example, 4 options
        // give one row of 3 and one row of 1.
        options.chunked(DeviceVibrationGridColumnCount).forEach { rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DeviceVibrationGridColumnGap),
                verticalAlignment = Alignment.Top
            ) {
                rowOptions.forEach { option ->
                    DeviceVibrationOptionCell(
                        option = option,
                        selected = option.hapticOrdinal == selectedOrdinal,
                        enabled = enabled,
                        titleColor = titleColor,
                        iconBackgroundColor = iconBackgroundColor,
                        iconTint = iconTint,
                        onClick = { onHapticSelected(option) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Fill a short last row so its cells keep the column width
                repeat(3 - rowOptions.size) {
                    // A row holding one option gets two weighted spacers, so its cell still takes
                    // a third of the width instead of stretching across the row.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * One tappable option with its icon above a single-line, centred label. Long labels end in an
 * ellipsis instead of wrapping, so every cell stays the fixed height.
 */
@Composable
private fun DeviceVibrationOptionCell(
    option: DeviceVibrationOption,
    selected: Boolean,
    enabled: Boolean,
    titleColor: Color,
    iconBackgroundColor: Color,
    iconTint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The interaction source is remembered so it survives recomposition. With no indication, a
    // press shows no ripple, and selection is shown only by the tick on the icon.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = modifier
            .height(DeviceVibrationCellHeight)
            .clip(DeviceVibrationCellShape)
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DeviceVibrationCircleIcon(
            iconResId = option.iconResId,
            selected = selected,
            backgroundColor = iconBackgroundColor,
            tint = iconTint
        )
        Spacer(modifier = Modifier.height(DeviceVibrationLabelTopPadding))
        Text(
            text = option.label,
            modifier = Modifier.fillMaxWidth(),
            color = titleColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = FendebexTypography.bodySmall
        )
    }
}

/**
 * Draws the icon glyph inside a filled circle within a larger slot, and adds a tick badge when the
 * icon is selected. Both the option grid and the accent marker selector use it.
 */
@Composable
private fun DeviceVibrationCircleIcon(
    iconResId: Int,
    selected: Boolean,
    backgroundColor: Color,
    tint: Color,
    modifier: Modifier = Modifier
) {
    // The 54dp by 44dp slot holds a 38dp circle anchored to the bottom centre. That leaves 8dp on
    // each side and 6dp above the circle for the 20dp tick to overlap.
    Box(
        modifier = modifier.size(
            width = DeviceVibrationIconSlotWidth,
            height = DeviceVibrationIconSlotHeight
        ),
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(
            modifier = Modifier
                .size(DeviceVibrationIconCircleSize)
                .clip(CircleShape)
                .background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            // The glyph is as large as the circle and is clipped by the circle's shape. Its colour
            // comes entirely from the tint filter, so the drawable's own colours are replaced.
            Image(
                painter = painterResource(id = iconResId),
                contentDescription = null,
                modifier = Modifier.size(DeviceVibrationGlyphSize),
                colorFilter = ColorFilter.tint(tint)
            )
        }
        // The tick is drawn after the circle, so it sits above it at the slot's top-end corner. It
        // has no content description; selected state is conveyed by the selectable semantics of
        // the enclosing cell.
        if (selected) {
            Image(
                painter = painterResource(id = R.drawable.ic_selected_tick),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd)
            )
        }
    }
}

/**
 * Draws a full-width tappable card: a background image stretched to fill it, with two centred
 * lines of white text on top.
 */
@Composable
private fun DeviceVibrationLudicrousCard(
    isEnabled: Boolean,
    cardSurfaceColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Picks the background image by the brightness of the screen surface. A white background has
    // luminance 1.0 and gets the light image, and black at 0.0 gets the dark one.
    val backgroundResId = if (cardSurfaceColor.luminance() > 0.5f) {
        com.fendebex.pulse.R.drawable.ludicrous_mode_background_light
    } else {
        com.fendebex.pulse.R.drawable.ludicrous_mode_background_dark
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(LudicrousAssetAspectRatio)
            .background(cardSurfaceColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = isEnabled,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // FillBounds stretches the image to the card's aspect-ratio box without cropping, so the
        // image may distort if its proportions differ from the card's.
        Image(
            painter = painterResource(id = backgroundResId),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        // The text is white whichever background image is chosen, so it depends on both images
        // being dark enough behind it.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = stringResource(R.string.LUDICROUS_BUTTON_TITLE),
                color = Color.White,
                style = FendebexTypography.titleMedium
            )
            Text(
                text = stringResource(R.string.MODE_BUTTON_TITLE),
                color = Color.White,
                style = FendebexTypography.bodySmall
            )
        }
    }
}

/**
 * The portrait preview shows the enabled state, and the landscape preview below shows the dimmed,
 * disabled state on a rotated device.
 */
@Preview(showBackground = true, locale = "en-rUS")
@Composable
private fun DeviceVibrationsPortraitPreview() {
    DeviceVibrationsScreen(
        uiState = previewDeviceVibrationsUiState(vibrationsEnabled = true),
        onBackClick = {},
        onVibrationsChanged = {},
        onAccentMarkerSelected = {},
        onHapticSelected = {},
        onLudicrousClick = {}
    )
}

@Preview(
    showBackground = true,
    locale = "en-rUS",
    device = "spec:parent=pixel_5,orientation=landscape"
)
@Composable
private fun DeviceVibrationsLandscapePreview() {
    DeviceVibrationsScreen(
        uiState = previewDeviceVibrationsUiState(vibrationsEnabled = false),
        onBackClick = {},
        onVibrationsChanged = {},
        onAccentMarkerSelected = {},
        onHapticSelected = {},
        onLudicrousClick = {}
    )
}

/**
 * Builds ten sample options with ordinals 0 to 9. They are split into an untitled "Off" section
 * and three titled sections of three; subList excludes its end index, so (1, 4) takes options 1, 2
 * and 3. Ordinal 2 is preselected, which puts the tick on "Regular" under "Short duration".
 */
private fun previewDeviceVibrationsUiState(
    vibrationsEnabled: Boolean
): DeviceVibrationsUiState {
    val options = listOf(
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_off,
            label = "Off",
            hapticOrdinal = 0
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_short_weak,
            label = "Weak",
            hapticOrdinal = 1
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_short_regular,
            label = "Regular",
            hapticOrdinal = 2
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_short_powerful,
            label = "Powerful",
            hapticOrdinal = 3
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_medium_weak,
            label = "Weak",
            hapticOrdinal = 4
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_medium_regular,
            label = "Regular",
            hapticOrdinal = 5
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_medium_powerful,
            label = "Powerful",
            hapticOrdinal = 6
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_long_weak,
            label = "Weak",
            hapticOrdinal = 7
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_long_regular,
            label = "Regular",
            hapticOrdinal = 8
        ),
        DeviceVibrationOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_vibration_long_powerful,
            label = "Powerful",
            hapticOrdinal = 9
        )
    )
    return DeviceVibrationsUiState(
        vibrationsEnabled = vibrationsEnabled,
        accentMarkers = previewAccentMarkerItems(),
        selectedAccentMarkerKey = PREVIEW_ACCENT_ONE_KEY,
        sections = listOf(
            DeviceVibrationSection(options = listOf(options[0])),
            DeviceVibrationSection(
                title = "Short duration",
                options = options.subList(1, 4)
            ),
            DeviceVibrationSection(
                title = "Medium duration",
                options = options.subList(4, 7)
            ),
            DeviceVibrationSection(
                title = "Long duration",
                options = options.subList(7, 10)
            )
        ),
        selectedHapticOrdinal = 2
    )
}

/**
 * Three sample accent markers. The previews use them, and the live screen also falls back on them
 * whenever the state's marker list is empty.
 */
private fun previewAccentMarkerItems(): List<SettingsAccentMarkerItem> = listOf(
    SettingsAccentMarkerItem(
        key = PREVIEW_ACCENT_ONE_KEY,
        markerColor = Color.White,
        accentType = SettingsAccentMarkerType.ACCENT_ONE,
        iconResId = com.fendebex.pulse.R.drawable.ic_vibration_short_regular
    ),
    SettingsAccentMarkerItem(
        key = PREVIEW_ACCENT_TWO_KEY,
        markerColor = Color.White,
        accentType = SettingsAccentMarkerType.ACCENT_TWO,
        iconResId = com.fendebex.pulse.R.drawable.ic_vibration_medium_powerful
    ),
    SettingsAccentMarkerItem(
        key = PREVIEW_ACCENT_THREE_KEY,
        markerColor = Color.White,
        accentType = SettingsAccentMarkerType.ACCENT_THREE,
        iconResId = com.fendebex.pulse.R.drawable.ic_vibration_long_powerful
    )
)

/**
 * Sample marker keys. The preview state selects the first key, which matches the first item, so
 * the selector shows that item as chosen.
 */
private const val PREVIEW_ACCENT_ONE_KEY = "accent_1"
private const val PREVIEW_ACCENT_TWO_KEY = "accent_2"
private const val PREVIEW_ACCENT_THREE_KEY = "accent_3"
