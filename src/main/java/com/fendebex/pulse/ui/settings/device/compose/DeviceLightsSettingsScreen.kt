/*
 * Renders the device lights settings page from a DeviceLightsSettingsUiState and sends every user
 * choice out through callbacks, without keeping any selection of its own.
 * DeviceLightsSettingsScreen sets up the Scaffold and a pinned top app bar, then passes state and
 * callbacks to DeviceLightsSettingsContent. That content stacks a lights switch, an accent marker
 * selector and a color grid inside one vertical scroll. DeviceLightsColorGrid splits the color
 * options into rows of three and maps each cell back to its index in the flat list. Each cell
 * draws its wheel image through an ImageView hosted by AndroidView. When lightsEnabled is false,
 * the selector and the grid are drawn at reduced alpha and receive false as their enabled flag.
 */
package com.fendebex.pulse.ui.settings.device.compose

import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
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

// 控制是否显示“匹配章节颜色”设置项，默认关闭。
private const val ShowMatchSectionColorOption = false

// 每个分组标题和下方选项卡之间的间距。
private val DeviceLightsSectionHeaderBottomPadding = 12.dp

// 网格每列数量。
private const val DeviceLightsColorGridColumnCount = 3

// 网格卡片圆角。
private val DeviceLightsColorGridShape = RoundedCornerShape(
    topStart = 16.dp,
    topEnd = 16.dp,
    bottomStart = 16.dp,
    bottomEnd = 16.dp
)

// 网格容器内边距。
private val DeviceLightsColorGridPadding = 16.dp

// 网格行与行之间的间距。
private val DeviceLightsColorGridRowGap = 16.dp

// 网格列与列之间的间距。
private val DeviceLightsColorGridColumnGap = 8.dp

// 单个颜色选项卡片的总高度。
private val DeviceLightsColorCellHeight = 67.dp

// 单个颜色选项卡片的圆角。
private val DeviceLightsColorCellShape = RoundedCornerShape(
    topStart = 8.dp,
    topEnd = 8.dp,
    bottomStart = 8.dp,
    bottomEnd = 8.dp
)

// 单个颜色选项卡片顶部色轮区域的宽度。
private val DeviceLightsColorWheelWidth = 54.dp

// 单个颜色选项卡片顶部色轮区域的高度。
private val DeviceLightsColorWheelHeight = 44.dp

// 单个颜色选项卡片里实际渲染的色轮尺寸。
private val DeviceLightsColorWheelSize = 38.dp

// 颜色选项卡片中色轮与下方文字标签之间的间距。
private val DeviceLightsColorLabelTopPadding = 8.dp

// 用户关闭整套灯光功能时，对应控件的禁用态透明度。
private const val DISABLED_LIGHTS_CONTROLS_ALPHA = 0.5f

/**
 * Only onBackClick and onLightsChanged are required. The other three callbacks default to empty
 * lambdas, so taps on those controls are dropped unless the caller passes a handler. The screen
 * never changes its own state, so a new selection only appears once the caller supplies an updated
 * state.
 */
@Composable
/**
 * Compose 版灯光设置页面。
 *
 * 页面负责灯光开关、强调标识选择和颜色选择。
 * 缺少强调标识项时会回退到默认白 / 绿 / 蓝 3 项。
 */
fun DeviceLightsSettingsScreen(
    state: DeviceLightsSettingsUiState,
    onBackClick: () -> Unit,
    onLightsChanged: (Boolean) -> Unit,
    onAccentMarkerSelected: (String) -> Unit = {},
    onColorSelected: (Int) -> Unit = {},
    onMatchSectionColorChanged: (Boolean) -> Unit = {}
) {
    val colors = fendebexSettingsScreenColors()
    // The same behavior object goes both to the app bar and to the Scaffold's nestedScroll, so
    // that scrolling the content reaches the bar. rememberTopAppBarState keeps the bar's state
    // across recompositions.
    val topAppBarScrollBehavior =
        TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Only the navigation icon color is overridden; every other app bar color comes from the
    // shared settings palette.
    val topAppBarColors =
        colors.topAppBarColors().copy(
            navigationIconColor = fendebexThemeAttrColor(R.attr.neutral300)
        )

    // With contentWindowInsets set to zero, the Scaffold adds no system-bar insets to
    // contentPadding. The bottom navigation bar inset is therefore added by hand in
    // DeviceLightsSettingsContent.
    Scaffold(
        modifier =
            Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.DEVICE_SETTINGS_LED_METRONOME_NAVTITLE),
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
    ) { contentPadding ->
        DeviceLightsSettingsContent(
            state = state,
            onLightsChanged = onLightsChanged,
            onAccentMarkerSelected = onAccentMarkerSelected,
            onColorSelected = onColorSelected,
            onMatchSectionColorChanged = onMatchSectionColorChanged,
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(colors.backgroundColor)
                    .padding(contentPadding)
        )
    }
}

/**
 * Receives the Scaffold's content padding inside modifier. Every control reads from the single
 * state object passed down, so the selector and the grid stay in step with the lights switch.
 */
@Composable
/**
 * 灯光设置页内容：灯光开关、强调标识选择和颜色网格。
 */
private fun DeviceLightsSettingsContent(
    state: DeviceLightsSettingsUiState,
    onLightsChanged: (Boolean) -> Unit,
    onAccentMarkerSelected: (String) -> Unit,
    onColorSelected: (Int) -> Unit,
    onMatchSectionColorChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Density is needed to turn the navigation bar inset, which getBottom returns in pixels, into
    // dp.
    val density = LocalDensity.current
    val colors = fendebexSettingsScreenColors()
    val sectionSpacing = dimensionResource(id = R.dimen.division_gap)
    val rowHorizontalPadding = dimensionResource(id = R.dimen.spacing_16dp)
    val selectedOutlineColor = fendebexThemeAttrColor(R.attr.neutral600)
    // Resolves to 1f while lights are on and 0.5f while they are off; it is applied only to the
    // accent selector and the color grid.
    val disabledAlpha = if (state.lightsEnabled) 1f else DISABLED_LIGHTS_CONTROLS_ALPHA
    val navigationBarBottomPadding =
        with(density) {
            settingsNavigationBarInsets().getBottom(this).toDp() + settingsAccessoryContentPadding()
        }
    val deviceLightsContentBottomPadding = navigationBarBottomPadding + sectionSpacing
    // 当外部状态为空时，强调标识用模块内默认项兜底。
    val accentMarkerItems =
        state.accentMarkers.ifEmpty { defaultAccentMarkerItems() }
    // The safe-area and bottom padding come after verticalScroll, so they pad the scrolled content
    // rather than shrinking the viewport. As a result, the bottom gap only appears once the user
    // scrolls to the end.
    Column(
        modifier =
            modifier.verticalScroll(rememberScrollState())
                .fendebexHorizontalSafeAreaPadding()
                .padding(bottom = deviceLightsContentBottomPadding)
    ) {
        // This switch gets no enabled argument or alpha from lightsEnabled. It is the control that
        // reports the new lights value through onLightsChanged.
        SettingsSwitchRow(
            titleRes = R.string.DEVICE_SETTINGS_LED_METRONOME_NAVTITLE,
            subtitle = stringResource(R.string.DEVICE_SETTINGS_MENU_ITEM_FOOTER_LED_METRONOME_ON_OFF_ENABLED),
            checked = state.lightsEnabled,
            onCheckedChange = onLightsChanged,
            backgroundColor = colors.rowColor,
            titleColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
            style = SettingsRowCornerStyle.SINGLE
        )

        Spacer(modifier = Modifier.height(sectionSpacing))
        // A blank selected key falls back to the first item's key. Calling first() cannot fail
        // here, because accentMarkerItems is replaced by three defaults whenever it is empty. A
        // key that matches no item is passed through unchanged.
        SettingsAccentMarkerSelector(
            items = accentMarkerItems,
            selectedKey =
                state.selectedAccentMarkerKey.takeIf { it.isNotBlank() }
                    ?: accentMarkerItems.first().key,
            onSelectedKeyChange = onAccentMarkerSelected,
            enabled = state.lightsEnabled,
            backgroundColor = colors.rowColor,
            indicatorColor = selectedOutlineColor,
            selectedMarkerColor = colors.textColor,
            unselectedMarkerColor = colors.subtitleColor,
            modifier =
                Modifier.padding(horizontal = rowHorizontalPadding)
                    .alpha(disabledAlpha)
        )

        // 颜色选择按三列网格展示。
        DeviceLightsSectionHeader(
            title = stringResource(R.string.DEVICE_SETTINGS_COLOR_TITLE),
            color = colors.subtitleColor,
            modifier = Modifier.padding(top = sectionSpacing)
        )
        // selectedColorIndex is passed as given, so an index outside the options marks no cell.
        // With no options, the grid draws nothing, but the header above it is still shown.
        DeviceLightsColorGrid(
            options = state.colorOptions,
            selectedIndex = state.selectedColorIndex,
            lightsEnabled = state.lightsEnabled,
            rowColor = colors.rowColor,
            textColor = colors.textColor,
            onColorSelected = onColorSelected,
            modifier =
                Modifier.padding(horizontal = rowHorizontalPadding)
                    .alpha(disabledAlpha)
        )

        // 该开关默认不展示。
        if (ShowMatchSectionColorOption) {
            DeviceLightsSectionHeader(
                title = stringResource(R.string.DEVICE_SETTINGS_COLOR_OVERRIDE_TITLE),
                color = colors.subtitleColor,
                modifier = Modifier.padding(top = sectionSpacing)
            )
            // Unlike the lights switch, this row receives lightsEnabled as its enabled flag.
            // Unlike the selector and the grid, it gets no alpha modifier.
            SettingsSwitchRow(
                titleRes = R.string.DEVICE_SETTINGS_MATCH_SECTION_COLOR_TITLE,
                subtitle = stringResource(R.string.DEVICE_SETTINGS_MATCH_SECTION_COLOR_DESCRIPTION),
                checked = state.matchSectionColor,
                onCheckedChange = onMatchSectionColorChanged,
                backgroundColor = colors.rowColor,
                titleColor = colors.textColor,
                subtitleColor = colors.subtitleColor,
                style = SettingsRowCornerStyle.SINGLE,
                enabled = state.lightsEnabled
            )
        }
    }
}

@Composable
/**
 * 统一复用的分组标题样式。
 */
private fun DeviceLightsSectionHeader(
    title: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    // The 16dp start padding uses the same dimension as rowHorizontalPadding, so the header text
    // lines up with the rounded rows below it.
    Text(
        text = title,
        modifier =
            modifier.padding(
                start = dimensionResource(id = R.dimen.spacing_16dp),
                bottom = DeviceLightsSectionHeaderBottomPadding
            ),
        color = color,
        style = FendebexTypography.bodySmall
    )
}

/**
 * Selection is tracked by position in options, not by option identity. Reordering the list
 * therefore moves the tick unless the caller's selectedIndex changes with it.
 */
@Composable
/**
 * 按三列网格渲染颜色选项，选项为空时不渲染。
 */
private fun DeviceLightsColorGrid(
    options: List<DeviceLightsColorOption>,
    selectedIndex: Int,
    lightsEnabled: Boolean,
    rowColor: Color,
    textColor: Color,
    onColorSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning before the Column means no rounded background or padding is drawn for an empty
    // list.
    if (options.isEmpty()) return

    // chunked keeps the original order. For example, 7 options give rows of 3, 3 and 1.
    val rows = options.chunked(DeviceLightsColorGridColumnCount)
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(DeviceLightsColorGridShape)
                .background(rowColor)
                .padding(DeviceLightsColorGridPadding),
        verticalArrangement =
            androidx.compose.foundation.layout.Arrangement.spacedBy(
                DeviceLightsColorGridRowGap
            )
    ) {
        // Rows are spaced 16dp apart by the Column's spacedBy, and the grid has 16dp of inner
        // padding on every side.
        rows.forEachIndexed { rowIndex, rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement =
                    androidx.compose.foundation.layout.Arrangement.spacedBy(
                        DeviceLightsColorGridColumnGap
                    ),
                verticalAlignment = Alignment.Top
            ) {
                // absoluteIndex is rowIndex * 3 + columnIndex. For example, row 1, column 2 gives
                // 5, which is that option's position in options because chunked preserves order.
                // The same value is compared with selectedIndex and passed to onColorSelected.
                rowOptions.forEachIndexed { columnIndex, option ->
                    val absoluteIndex = rowIndex * DeviceLightsColorGridColumnCount + columnIndex
                    DeviceLightsColorOptionCell(
                        option = option,
                        selected = absoluteIndex == selectedIndex,
                        enabled = lightsEnabled,
                        textColor = textColor,
                        onClick = { onColorSelected(absoluteIndex) },
                        modifier = Modifier.weight(1f)
                    )
                }

                // 最后一行颜色不足 3 个时，用空占位保持列宽一致。
                repeat(DeviceLightsColorGridColumnCount - rowOptions.size) {
                    // Each spacer takes weight 1, the same as a cell, and spacedBy still puts 8dp
                    // between them. A short last row therefore keeps the same cell widths as full
                    // rows. For example, 7 options leave one cell and two spacers in the last row.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The tick is shown only while selected is true. Click handling is turned off entirely when
 * enabled is false.
 */
@Composable
/**
 * 单个颜色选项把“预览轮子 + 颜色名称”放在同一可点击容器里。
 */
private fun DeviceLightsColorOptionCell(
    option: DeviceLightsColorOption,
    selected: Boolean,
    enabled: Boolean,
    textColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The source is remembered per cell and used only by selectable, whose indication is null, so
    // pressing a cell shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // The fixed 67dp height holds the 44dp wheel area, the 8dp gap and 15dp for the single-line
    // label.
    Column(
        modifier =
            modifier.height(DeviceLightsColorCellHeight)
                .clip(DeviceLightsColorCellShape)
                // selectable 保证整个选项卡片都能点击命中，而不仅仅点到图标或文字。
                .selectable(
                    selected = selected,
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = onClick
                ),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top
    ) {
        // This box fills the cell width and centers the 54 by 44dp wheel box horizontally within
        // it.
        Box(
            modifier = Modifier.fillMaxWidth().height(DeviceLightsColorWheelHeight),
            contentAlignment = Alignment.TopCenter
        ) {
            // The 38dp wheel is anchored at the bottom of a 54 by 44dp box. This leaves 6dp above
            // it and 8dp on each side, which is room for the 20dp tick in the top-end corner to
            // overlap the wheel's edge.
            Box(
                modifier = Modifier.size(width = DeviceLightsColorWheelWidth, height = DeviceLightsColorWheelHeight),
                contentAlignment = Alignment.TopStart
            ) {
                // 色轮贴底居中，选中勾号叠在右上角。
                DeviceLightsColorWheelIcon(
                    iconResId = option.iconResId,
                    modifier = Modifier.size(DeviceLightsColorWheelSize).align(Alignment.BottomCenter)
                )
                // The tick has no content description. The selected state is conveyed by the
                // selectable modifier with its RadioButton role.
                if (selected) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_selected_tick),
                        contentDescription = null,
                        modifier =
                            Modifier.size(20.dp).align(Alignment.TopEnd).zIndex(1f)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(DeviceLightsColorLabelTopPadding))
        // The label fills the cell width and is cut to one line with an ellipsis, so long names
        // cannot push the cell past its fixed height.
        Text(
            text = option.label,
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            style = FendebexTypography.bodySmall,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * The wheel image comes from a drawable resource id, and it is shown through a platform ImageView
 * rather than a Compose painter.
 */
@Composable
/**
 * 用 `AndroidView` 中的 ImageView 渲染色轮图片资源。
 */
private fun DeviceLightsColorWheelIcon(
    iconResId: Int,
    modifier: Modifier = Modifier
) {
    // Because of key, a change of iconResId discards the old AndroidView and runs factory again
    // with a new ImageView. The update lambda also runs after factory, so a new view sets the same
    // resource twice.
    key(iconResId) {
        AndroidView(
            factory = { context ->
                ImageView(context).apply {
                    // FIT_CENTER scales the drawable into the view while keeping its aspect ratio.
                    // With adjustViewBounds off, the view's size comes from the Compose modifier
                    // (38dp) and not from the image.
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    adjustViewBounds = false
                    setImageResource(iconResId)
                }
            },
            modifier = modifier,
            update = { imageView ->
                // 重新设置图片资源并刷新视图。
                imageView.setImageDrawable(null)
                imageView.setImageResource(iconResId)
                imageView.invalidate()
            }
        )
    }
}

/**
 * 页面层的默认强调标识项，作为预览和空状态兜底。
 */
private fun defaultAccentMarkerItems(): List<SettingsAccentMarkerItem> =
    listOf(
        SettingsAccentMarkerItem(
            key = "accent_1",
            markerColor = Color.White,
            accentType = SettingsAccentMarkerType.ACCENT_ONE
        ),
        SettingsAccentMarkerItem(
            key = "accent_2",
            markerColor = Color(0xFF00FF00),
            accentType = SettingsAccentMarkerType.ACCENT_TWO
        ),
        SettingsAccentMarkerItem(
            key = "accent_3",
            markerColor = Color(0xFF0064FF),
            accentType = SettingsAccentMarkerType.ACCENT_THREE
        )
    )

/**
 * 预览用的默认灯光颜色选项。
 */
private fun defaultDeviceLightsColorOptions(): List<DeviceLightsColorOption> =
    listOf(
        DeviceLightsColorOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_wheel_white,
            label = "White"
        ),
        DeviceLightsColorOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_wheel_yellow,
            label = "Yellow"
        ),
        DeviceLightsColorOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_wheel_orange,
            label = "Orange"
        ),
        DeviceLightsColorOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_wheel_red,
            label = "Red"
        ),
        DeviceLightsColorOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_wheel_blue,
            label = "Blue"
        ),
        DeviceLightsColorOption(
            iconResId = com.fendebex.pulse.R.drawable.ic_wheel_teal,
            label = "Teal"
        )
    )

/**
 * Six options fill two full rows, so no spacers appear. selectedColorIndex 1 puts the tick on the
 * second option, "Yellow". The optional callbacks are left at their empty defaults.
 */
@Preview
@Composable
private fun DeviceLightsSettingsPortraitPreview() {
    DeviceLightsSettingsScreen(
        state =
            DeviceLightsSettingsUiState(
                lightsEnabled = true,
                accentMarkers = defaultAccentMarkerItems(),
                selectedAccentMarkerKey = "accent_1",
                colorOptions = defaultDeviceLightsColorOptions(),
                selectedColorIndex = 1,
                matchSectionColor = false
            ),
        onBackClick = {},
        onLightsChanged = {}
    )
}

/**
 * With lightsEnabled false, the selector and grid are drawn at 0.5 alpha and the cells ignore
 * clicks. Index 3 maps to row 1, column 0 ("Red"). matchSectionColor has no visible effect here
 * because that row is hidden by ShowMatchSectionColorOption.
 */
@Preview
@Composable
private fun DeviceLightsSettingsLandscapePreview() {
    DeviceLightsSettingsScreen(
        state =
            DeviceLightsSettingsUiState(
                lightsEnabled = false,
                accentMarkers = defaultAccentMarkerItems(),
                selectedAccentMarkerKey = "accent_2",
                colorOptions = defaultDeviceLightsColorOptions(),
                selectedColorIndex = 3,
                matchSectionColor = true
            ),
        onBackClick = {},
        onLightsChanged = {}
    )
}
