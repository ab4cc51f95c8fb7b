/*
 * Draws a round device status badge by stacking up to three layers in one clipped Box: a battery
 * background, a scrolling wave shown only while connecting, and a bubble icon drawn on top. The
 * raw battery level first passes through a remembered filter, so a reading outside 1..100 falls
 * back to the last valid one or to nothing. The wave is three copies of one drawable, moved
 * together by an infinite transition that runs across the badge width. Colours come from theme
 * attributes via ColorsUtil, except the charging fill, which is a fixed colour resource.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.R
import kotlin.math.roundToInt

/**
 * Children of the Box below draw in order, so the bubble always sits over the wave, and the wave
 * over the battery background.
 */
@Composable
fun SettingsDeviceStatusView(
    state: SettingsDeviceConnectionState,
    modifier: Modifier = Modifier,
    isLightTheme: Boolean = false,
    isCharging: Boolean = false,
    batteryLevel: Int = -1,
    size: Dp = 30.dp,
    waveHeight: Dp = 15.dp,
    waveDurationMillis: Int = 1_200,
    connectingDrawableRes: Int = R.drawable.ic_device_connecting
) {
    val isConnected = state == SettingsDeviceConnectionState.CONNECTED
    // For example, a level of 56 followed by -1 still shows 56, because the last valid level is
    // kept.
    val displayableBatteryLevel = rememberDisplayableBatteryLevel(batteryLevel)

    val accentColor = themeColor(com.fendebex.commons.R.attr.blue500)
    // Charging overrides the disconnected look: only a disconnected badge that is not charging
    // gets neutral800.
    val bubbleColor = themeColor(
        if (state == SettingsDeviceConnectionState.DISCONNECTED && !isCharging) {
            com.fendebex.commons.R.attr.neutral800
        } else {
            com.fendebex.commons.R.attr.neutral900
        }
    )

    // The outer clip and each child's matchParentSize make all layers share one circle of the
    // given size.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape),
        contentAlignment = Alignment.Center
    ) {
        ConnectedBatteryBackground(
            isConnected = isConnected,
            isCharging = isCharging,
            batteryLevel = displayableBatteryLevel,
            modifier = Modifier.matchParentSize()
        )

        // While isConnecting is false, this layer and its infinite animation are not composed at
        // all.
        if (state.isConnecting) {
            ConnectingWaveBackground(
                connectingDrawableRes = connectingDrawableRes,
                accentColor = accentColor,
                waveHeight = waveHeight,
                waveDurationMillis = waveDurationMillis,
                modifier = Modifier.matchParentSize()
            )
        }

        DeviceBatteryBubble(
            isCharging = isCharging,
            bubbleColor = bubbleColor,
            modifier = Modifier.matchParentSize()
        )
    }
}

@Composable
private fun ConnectedBatteryBackground(
    isConnected: Boolean,
    isCharging: Boolean,
    batteryLevel: Int?,
    modifier: Modifier = Modifier
) {
    // There is no else branch: a badge that is not charging, and is either not connected or has no
    // displayable level, shows no background.
    when {
        isCharging -> {
            Box(
                modifier = modifier
                    .clip(CircleShape)
                    .background(
                        colorResource(com.fendebex.commons.R.color.Primary500)
                    )
            )
        }

        // batteryLevel is already filtered to 1..100 or null here.
        isConnected && batteryLevel != null -> {
            Image(
                painter = painterResource(id = batteryLevelDrawableRes(batteryLevel)),
                contentDescription = null,
                modifier = modifier.clip(CircleShape),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

@Composable
private fun ConnectingWaveBackground(
    connectingDrawableRes: Int,
    accentColor: Color,
    waveHeight: Dp,
    waveDurationMillis: Int,
    modifier: Modifier = Modifier
) {
    BoxWithConstraints(
        modifier = modifier.clip(CircleShape),
        contentAlignment = Alignment.BottomCenter,
        propagateMinConstraints = false
    ) {
        // Width is in pixels, taken from the clipped parent. At 30.dp and density 2 this is 60, so
        // waveShift sweeps 0 to 60 every waveDurationMillis and then jumps back to 0.
        val waveWidth = constraints.maxWidth.toFloat()
        val waveShift by rememberInfiniteTransition(label = "settings_device_status_wave")
            .animateFloat(
                initialValue = 0f,
                targetValue = waveWidth,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = waveDurationMillis, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "settings_device_status_wave_shift"
            )

        // A multiplier of 1 moves the strip rightward at the same pace as waveShift.
        WaveStrip(
            connectingDrawableRes = connectingDrawableRes,
            accentColor = accentColor,
            waveHeight = waveHeight,
            waveShift = waveShift,
            waveWidth = waveWidth,
            offsetMultiplier = 1,
            alpha = 0.85f
        )
    }
}

@Composable
private fun WaveStrip(
    connectingDrawableRes: Int,
    accentColor: Color,
    waveHeight: Dp,
    waveShift: Float,
    waveWidth: Float,
    offsetMultiplier: Int,
    alpha: Float
) {
    Box(
        contentAlignment = Alignment.BottomCenter
    ) {
        // Three copies placed one wave width apart, shifted together so the strip scrolls without gaps
        repeat(3) { index ->
            val painter = painterResource(id = connectingDrawableRes)
            val colorFilter = ColorFilter.tint(accentColor)
            // The copies sit at waveShift minus one width, waveShift, and waveShift plus one
            // width. With a shift of 20 and a width of 60 that gives -40, 20 and 80. When the
            // shift jumps from 60 back to 0, the copies land exactly where their neighbours were,
            // so the restart shows no jump. Because waveShift is a key, the lambda is rebuilt
            // every frame.
            val offsetProvider: Density.() -> IntOffset = remember(index, offsetMultiplier, waveShift, waveWidth) {
                {
                    IntOffset(
                        x = (offsetMultiplier * waveShift + (index - 1) * waveWidth).roundToInt(),
                        y = 0
                    )
                }
            }

            // fillMaxWidth makes each copy exactly one wave width wide, matching the step between
            // offsets, and height limits the wave to a band at the bottom.
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(offsetProvider)
                    .fillMaxWidth()
                    .height(waveHeight)
                    .alpha(alpha),
                contentScale = ContentScale.FillBounds,
                colorFilter = colorFilter
            )
        }
    }
}

@Composable
private fun DeviceBatteryBubble(
    isCharging: Boolean,
    bubbleColor: Color,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Both icons fill the badge and share bubbleColor, so only the drawable changes between
        // the charging and idle looks.
        Icon(
            painter = painterResource(id = R.drawable.ic_settings_battery_bubble_background),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            tint = bubbleColor
        )
        Icon(
            painter = painterResource(
                id = if (isCharging) {
                    R.drawable.ic_settings_battery_bubble_charging
                } else {
                    R.drawable.ic_settings_battery_bubble_centre_logo
                }
            ),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            tint = bubbleColor
        )
    }
}

// Falls back to the last displayable level while the current one is out of range
@Composable
private fun rememberDisplayableBatteryLevel(batteryLevel: Int): Int? {
    // Starts at -1, which is not displayable, so until a valid reading arrives the function
    // returns null.
    val lastDisplayableBatteryLevel = remember { mutableIntStateOf(-1) }
    val displayableBatteryLevel = batteryLevel.takeIf(::isDisplayableBatteryLevel)

    // The stored value is written after composition and only when the filtered level changes. A
    // null level skips the write, so the stored value survives out-of-range readings.
    LaunchedEffect(displayableBatteryLevel) {
        displayableBatteryLevel?.let {
            lastDisplayableBatteryLevel.intValue = it
        }
    }

    // The current valid level wins. Otherwise the stored one is used, checked again so the initial
    // -1 becomes null.
    return displayableBatteryLevel
        ?: lastDisplayableBatteryLevel.intValue.takeIf(::isDisplayableBatteryLevel)
}

/**
 * Zero and the default -1 count as no reading.
 */
private fun isDisplayableBatteryLevel(level: Int): Boolean = level in 1..100

@Composable
private fun themeColor(attr: Int): Color {
    val context = LocalContext.current
    // The attribute is resolved against the current composition context, so the colour follows
    // that context's theme.
    return Color(ColorsUtil.resolveColorInt(context, attr))
}

private fun batteryLevelDrawableRes(batteryLevel: Int): Int {
    // A level outside 1..100 is drawn as full, e.g. 0 maps to 100 and uses the 91..100 drawable. A
    // level of 84 picks 81..90, and any level from 1 to 20 reaches the else branch.
    val normalizedLevel = if (isDisplayableBatteryLevel(batteryLevel)) batteryLevel else 100
    return when (normalizedLevel) {
        in 91..100 -> R.drawable.ic_battery_91_100
        in 81..90 -> R.drawable.ic_battery_81_90
        in 71..80 -> R.drawable.ic_battery_71_80
        in 61..70 -> R.drawable.ic_battery_61_70
        in 51..60 -> R.drawable.ic_battery_51_60
        in 41..50 -> R.drawable.ic_battery_41_50
        in 31..40 -> R.drawable.ic_battery_31_40
        in 21..30 -> R.drawable.ic_battery_21_30
        else -> R.drawable.ic_battery_dark_11_20
    }
}

/**
 * The four previews cover connecting, connected with a level, charging and disconnected, with
 * everything else left at its default.
 */
@Preview
@Composable
private fun SettingsDeviceStatusViewConnectingLightPreview() {
    SettingsDeviceStatusView(
        state = SettingsDeviceConnectionState.CONNECTING,
        isLightTheme = true
    )
}

@Preview
@Composable
private fun SettingsDeviceStatusViewConnectedDarkPreview() {
    // A level of 56 selects the 51..60 battery drawable.
    SettingsDeviceStatusView(
        state = SettingsDeviceConnectionState.CONNECTED,
        isLightTheme = false,
        batteryLevel = 56
    )
}

@Preview
@Composable
private fun SettingsDeviceStatusViewChargingLightPreview() {
    // The level 84 is not shown, because the charging branch takes precedence in the background.
    SettingsDeviceStatusView(
        state = SettingsDeviceConnectionState.CONNECTED,
        isLightTheme = true,
        isCharging = true,
        batteryLevel = 84
    )
}

@Preview
@Composable
private fun SettingsDeviceStatusViewDisconnectedDarkPreview() {
    // The default level -1 and the disconnected state leave the background empty, and the bubble
    // uses neutral800.
    SettingsDeviceStatusView(
        state = SettingsDeviceConnectionState.DISCONNECTED,
        isLightTheme = false
    )
}
