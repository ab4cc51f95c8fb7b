/*
 * Renders one settings row for a paired device: a device icon with a tinted light ring, a title, a
 * connection-status subtitle, a status indicator and an options menu that holds a single remove
 * action. DeviceSettingsRow turns the raw connection-state int into both a state object and a
 * label resource. It picks the subtitle color through settingsDeviceStatusSubtitleColor and hands
 * the icon to DeviceSettingsIcon, which chooses a drawable with deviceIconRes and tints its ring
 * layer with deviceLightRingColor. DeviceOptionsMenu keeps its own expanded flag and places its
 * popup below its anchor icon, inside the window.
 */
package com.fendebex.pulse.ui.settings.compose

import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTwoLineRowDefaults
import com.fendebex.commons.ui.FendebexTwoLineText
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.R as PulseR

/**
 * The defaults read the device when the row is composed, so a caller can override the title,
 * connection state, charging flag or battery level on its own; passing connectionState = 2 shows
 * the connecting label even if the device holds 4.
 */
@Composable
fun DeviceSettingsRow(
    device: SbDevice,
    iconTag: Int = 0,
    statusText: String = DeviceNames.displayName(device),
    connectionState: Int = device.connectionState,
    isCharging: Boolean = device.isCharging,
    batteryPercentage: Int = device.batteryPercentage,
    backgroundColor: Color,
    titleColor: Color,
    accentColor: Color,
    showStatus: Boolean = false,
    style: SettingsRowCornerStyle = SettingsRowCornerStyle.CENTER,
    onRemoveClick: () -> Unit,
    onClick: () -> Unit,
) {
    // The state object and the label both come from the same connectionState int, so the trailing
    // indicator, subtitle color and subtitle text always describe one state.
    val deviceState = SettingsDeviceConnectionState.fromConnectionState(connectionState)
    val statusRes = deviceStatusLabelRes(connectionState)
    val subtitleText = stringResource(statusRes)
    val subtitleColor = settingsDeviceStatusSubtitleColor(deviceState)
    val rowShape = style.toRoundedCornerShape()
    // The interaction source is remembered so the pressed state survives recomposition and is the
    // same object the clickable below reports presses into.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Clicks go through clickFeedback.onClick rather than onClick directly, and
    // clickFeedback.isActive joins isPressed in choosing the highlight color.
    val clickFeedback = rememberSettingsRowClickFeedback(onClick = onClick)

    // Modifier order matters: the first padding insets the row from the screen edges, clip before
    // background makes the highlight follow the corner shape, and clickable comes before the inner
    // padding so the whole clipped area takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .defaultMinSize(minHeight = FendebexTwoLineRowDefaults.minHeight)
            .clip(rowShape)
            .background(
                color = if (isPressed || clickFeedback.isActive) {
                    // Because clickable sets indication to null, this swap to neutral500 is the
                    // only visual press feedback; there is no ripple.
                    getThemeColor(R.attr.neutral500)
                } else {
                    backgroundColor
                },
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = clickFeedback.onClick,
            )
            .padding(
                horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
                vertical = FendebexTwoLineRowDefaults.verticalPadding,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DeviceSettingsIcon(device = device, iconTag = iconTag)
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives the text whatever width the icon, spacers and trailing controls leave,
        // so a long title narrows instead of pushing the menu off the row.
        FendebexTwoLineText(
            title = statusText,
            subtitle = subtitleText,
            titleColor = titleColor,
            subtitleColor = subtitleColor,
            modifier = Modifier.weight(1f),
        )
        Spacer(modifier = Modifier.width(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            SettingsDeviceStatusView(
                state = deviceState,
                isCharging = isCharging,
                batteryLevel = batteryPercentage,
            )
            Spacer(modifier = Modifier.width(8.dp))
            DeviceOptionsMenu(
                tint = getThemeColor(R.attr.neutral800),
                onRemoveClick = onRemoveClick,
            )
        }
    }
}

@Composable
private fun DeviceOptionsMenu(
    tint: Color,
    onRemoveClick: () -> Unit,
) {
    // The popup is composed only while expanded is true; tapping the icon, dismissing the popup
    // and choosing the item are the only writers.
    var expanded by remember { mutableStateOf(false) }
    val menuBackground = getThemeColor(R.attr.neutral400)
    val menuTitleColor = getThemeColor(R.attr.neutral900)
    // The gap is converted to whole pixels because calculatePosition works in IntOffset pixel
    // coordinates.
    val menuGapPx = with(LocalDensity.current) { 6.dp.roundToPx() }
    // Keyed on menuGapPx so the provider is rebuilt only when a density change alters the gap.
    val menuPositionProvider = remember(menuGapPx) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // Lines the popup's right edge up with the anchor's right edge, then clamps it
                // into the window; coerceAtLeast(0) keeps the range valid when the popup is wider
                // than the window. Example: anchor right 1000, popup 300, window 1080 gives x =
                // 700, inside [0, 780].
                val x = (anchorBounds.right - popupContentSize.width)
                    .coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
                // Places the popup the gap below the anchor and clamps it to the bottom edge; with
                // window height 2000 and popup height 150, y can be at most 1850, so an anchor
                // near the bottom makes the menu overlap it.
                val y = (anchorBounds.bottom + menuGapPx)
                    .coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
                return IntOffset(x, y)
            }
        }
    }

    Box {
        // The icon has its own clickable, so a tap on it opens the menu and is consumed there
        // rather than reaching the row's onClick.
        Icon(
            painter = painterResource(id = PulseR.drawable.ic_settings_device_option_menu),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clickable { expanded = true },
            tint = tint,
        )

        if (expanded) {
            Popup(
                popupPositionProvider = menuPositionProvider,
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = true),
            ) {
                Surface(
                    modifier = Modifier
                        .width(208.dp)
                        .height(48.dp),
                    shape = RoundedCornerShape(16.dp),
                    color = menuBackground,
                    shadowElevation = 8.dp,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable {
                                // The menu is closed before the callback runs, so it is already
                                // hidden if onRemoveClick removes this row.
                                expanded = false
                                onRemoveClick()
                            }
                            .padding(start = 16.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                painter = painterResource(id = PulseR.drawable.ic_unpair_device),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = menuTitleColor,
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = stringResource(R.string.CORE_SETTINGS_REMOVE_FROM_APP),
                                color = menuTitleColor,
                                style = FendebexTypography.body.copy(
                                    fontWeight = FontWeight.Medium,
                                    fontSize = 14.sp,
                                    lineHeight = 14.sp,
                                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns the subtitle color for a given [SettingsDeviceConnectionState]:
 *
 * Connecting: `blue500`
 * Disconnected: `neutral800`
 * Otherwise: `Primary500`
 */
@Composable
fun settingsDeviceStatusSubtitleColor(status: SettingsDeviceConnectionState): Color {
    // Connecting is checked first and DISCONNECTED second; every other state falls through to
    // Primary500, which is read from a color resource rather than a theme attribute.
    return when {
        status.isConnecting -> getThemeColor(R.attr.blue500)
        status == SettingsDeviceConnectionState.DISCONNECTED -> getThemeColor(R.attr.neutral800)
        else -> colorResource(R.color.Primary500)
    }
}

/**
 * The shadow fills the full box while the device image is drawn at ringSize and centered; with the
 * defaults 56dp and 50.5dp, 2.75dp of shadow shows on each side.
 */
@Composable
fun DeviceSettingsIcon(
    device: SbDevice,
    iconTag: Int,
    modifier: Modifier = Modifier,
    size: Dp = 56.dp,
    ringSize: Dp = 50.5.dp,
) {
    // Both values are computed during composition, so the update lambda below sees fresh values
    // each time the device changes.
    val tintableDrawableId = deviceIconRes(device)
    val colorRingTint = deviceLightRingColor(device)

    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            modifier = Modifier.matchParentSize(),
            painter = painterResource(PulseR.drawable.ic_device_setting_shadow),
            contentDescription = null,
        )
        // An ImageView hosts the drawable so one layer of a LayerDrawable can be found by id and
        // tinted. On each update the drawable is reloaded and mutated, so the tint stays on this
        // copy and does not touch the shared state of other uses of the same resource. A non-layer
        // drawable, or one without the ring layer, is shown untinted.
        AndroidView(
            factory = { context ->
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
            },
            modifier = Modifier.size(ringSize),
            update = { imageView ->
                imageView.tag = iconTag
                val drawable = ContextCompat.getDrawable(imageView.context, tintableDrawableId)?.mutate()
                imageView.setImageDrawable(drawable)
                (drawable as? LayerDrawable)
                    ?.findDrawableByLayerId(PulseR.id.tintableLightRing)
                    ?.mutate()
                    ?.let { ringDrawable -> DrawableCompat.setTint(ringDrawable, colorRingTint) }
            },
        )
    }
}

/**
 * Recovery mode wins over every variant. V2 Core devices map six variants, older Core devices only
 * polycarbonate and steel; for example, an older CARBON device falls back to the polycarbonate
 * image.
 */
private fun deviceIconRes(device: SbDevice): Int {
    return when (device) {
        is CoreDevice -> {
            if (device.isInRecoveryMode) {
                PulseR.drawable.device_recovery
            } else if (device.isV2) {
                when (device.productVariant) {
                    CoreProductVariant.POLYCARBONATE -> PulseR.drawable.device_polycarbonate
                    CoreProductVariant.STEEL -> PulseR.drawable.device_steel
                    CoreProductVariant.CARBON -> PulseR.drawable.device_carbon
                    CoreProductVariant.IVORY -> PulseR.drawable.device_ivory
                    CoreProductVariant.POLYCARBONATE_BLUE -> PulseR.drawable.device_polycarbonate_blue
                    CoreProductVariant.POLYCARBONATE_BLACK -> PulseR.drawable.device_polycarbonate_black
                    else -> PulseR.drawable.device_polycarbonate
                }
            } else {
                when (device.productVariant) {
                    CoreProductVariant.POLYCARBONATE -> PulseR.drawable.device_polycarbonate
                    CoreProductVariant.STEEL -> PulseR.drawable.device_steel
                    else -> PulseR.drawable.device_polycarbonate
                }
            }
        }
        is PulseDevice -> PulseR.drawable.ic_pulse
        else -> PulseR.drawable.device_polycarbonate
    }
}

/**
 * Core devices use their display color as is. A Pulse color is kept only if it is in
 * possibleSbDeviceUiColors, otherwise it becomes the no-color constant, as it does for any other
 * device type.
 */
private fun deviceLightRingColor(device: SbDevice): Int {
    return when (device) {
        is CoreDevice -> device.colorAccent1.getDisplayColorInt()
        is PulseDevice -> {
            val displayColor = device.colorAccent1.getDisplayColorInt()
            if (SbDeviceColorConstants.possibleSbDeviceUiColors.contains(displayColor)) {
                (displayColor)
            } else {
                SbDeviceColorConstants.sbDeviceUiColorNoColor
            }
        }
        else -> SbDeviceColorConstants.sbDeviceUiColorNoColor
    }
}

/** Maps a connection state int to the matching string resource for the device status subtitle. */
private fun deviceStatusLabelRes(connectionState: Int): Int {
    // Only these listed values get their own label; every other value, including 0 and negatives,
    // reads as disconnected.
    return when (connectionState) {
        4 -> R.string.DEVICE_STATUS_CONNECTED
        1, 2, 3, 5 -> R.string.DEVICE_STATUS_CONNECTING
        else -> R.string.DEVICE_STATUS_DISCONNECTED
    }
}

// ----------------------------------------------------------------
// Previews
// ----------------------------------------------------------------

@Preview
@Composable
private fun DeviceSettingsRowLightPreview() {
    // State 4 makes the row show the connected label.
    val previewDevice = PulseDevice("00:11:22:33:44:55", "Pulse").apply {
        connectionState = 4
    }
    DeviceSettingsRow(
        device = previewDevice,
        backgroundColor = Color(0xFFFFFFFF),
        titleColor = Color(0xFF15171A),
        accentColor = Color(0xFF6B717A),
        showStatus = true,
        style = SettingsRowCornerStyle.SINGLE,
        onRemoveClick = {},
        onClick = {},
    )
}

@Preview
@Composable
private fun DeviceSettingsRowDarkPreview() {
    // State 0 falls through to the disconnected label and, for DISCONNECTED, the neutral800
    // subtitle color.
    val previewDevice = PulseDevice("00:11:22:33:44:55", "Pulse").apply {
        connectionState = 0
    }
    DeviceSettingsRow(
        device = previewDevice,
        backgroundColor = Color(0xFF1E2024),
        titleColor = Color(0xFFFFFFFF),
        accentColor = Color(0xFFB3B8C0),
        showStatus = false,
        style = SettingsRowCornerStyle.SINGLE,
        onRemoveClick = {},
        onClick = {},
    )
}

@Preview
@Composable
private fun DeviceSettingsRowConnectingPreview() {
    // State 2 is in the connecting group of deviceStatusLabelRes, so the row shows the connecting
    // label.
    val previewDevice = PulseDevice("00:11:22:33:44:55", "Pulse").apply {
        connectionState = 2
    }
    DeviceSettingsRow(
        device = previewDevice,
        backgroundColor = Color(0xFFFFFFFF),
        titleColor = Color(0xFF15171A),
        accentColor = Color(0xFF6B717A),
        showStatus = true,
        style = SettingsRowCornerStyle.SINGLE,
        onRemoveClick = {},
        onClick = {},
    )
}
