/*
 * Builds the Compose screen for adding a wearable: a top bar whose close button calls onDone,
 * above one scrolling lazy list. The list shows at most one blocker, tested in a fixed order:
 * Bluetooth on, then Bluetooth permission, then location. Only when none of these applies does it
 * show a search status row and the devices found so far. The link section is added after that in
 * every case. The screen keeps no state of its own; every user action leaves it through one of the
 * callback parameters.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.devices.SbDevice

internal val DEVICE_CONNECTION_ROW_GAP: Dp = 2.dp

/** TOP, CENTER, BOTTOM by position; a lone row is SINGLE. */
internal fun connectionRowCornerStyle(index: Int, count: Int): SettingsRowCornerStyle = when {
    // With count 0 or 1 the index is never looked at, so index 0 of count 1 gives SINGLE rather
    // than TOP.
    count <= 1 -> SettingsRowCornerStyle.SINGLE
    index == 0 -> SettingsRowCornerStyle.TOP
    // Example: count 3 gives TOP, CENTER, BOTTOM for indexes 0, 1 and 2, and count 2 gives TOP,
    // BOTTOM. Any other index, including one outside the list, falls to CENTER.
    index == count - 1 -> SettingsRowCornerStyle.BOTTOM
    else -> SettingsRowCornerStyle.CENTER
}

/**
 * Add a wearable: what blocks the search (Bluetooth off, permission, location) with its fix, else
 * the devices found so far; tapping one connects it. Help, store and legal links below.
 */
@Composable
fun SettingsDeviceConnectionScreen(
    uiState: SettingsDeviceConnectionUiState,
    onPairBluetoothDevice: () -> Unit,
    onRequestBluetoothPermission: () -> Unit,
    onRequestLocationPermission: () -> Unit,
    onDeviceConnecting: (SbDevice) -> Unit,
    onGoToWearablesStore: () -> Unit,
    onNeedHelp: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTermsOfService: () -> Unit,
    onDone: () -> Unit,
) {
    val colors = fendebexSettingsScreenColors()
    Column(modifier = Modifier.fillMaxSize().background(colors.backgroundColor)) {
        FendebexTopAppBar(
            title = stringResource(R.string.ADD_WEARABLE),
            variant = FendebexTopAppBarVariant.Small,
            colors = colors.topAppBarColors(),
            navigationType = FendebexTopAppBarNavigationType.Close,
            onNavigationClick = onDone,
        )
        // weight(1f) gives the list the height left under the top bar, so it scrolls below the bar
        // rather than pushing it off screen.
        LazyColumn(
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The branches are tested in order, so with Bluetooth off and the permission missing
            // only the turn-on prompt appears. The permission prompt takes its place once uiState
            // reports Bluetooth on.
            when {
                !uiState.isBluetoothEnabled -> blocker(
                    R.string.CONNECT_WEARABLE_TURN_ON_BLUETOOTH, R.string.ONBOARDING_PERMISSIONS_BLUETOOTH_SWITCH_TITLE,
                    colors.textColor, onPairBluetoothDevice,
                )
                // Uses the same button text as the Bluetooth-off blocker but calls a different
                // callback.
                !uiState.hasBluetoothPermission -> blocker(
                    R.string.BLUETOOTH_PERMISSION_REQUIRED, R.string.ONBOARDING_PERMISSIONS_BLUETOOTH_SWITCH_TITLE,
                    colors.textColor, onRequestBluetoothPermission,
                )
                !uiState.hasLocationRequirements -> blocker(
                    R.string.LOCATION_PERMISSION_MISSING, R.string.ENABLE_LOCATION_PERMISSION_POSITIVE,
                    colors.textColor, onRequestLocationPermission,
                )
                else -> {
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The label switches to the error message once hasSearchTimedOut is
                            // set. The spinner follows isScanning on its own, so the error text
                            // and the spinner can show together.
                            Text(
                                text = stringResource(
                                    if (uiState.hasSearchTimedOut) R.string.WEARABLE_CONNECTION_ERROR_MESSAGE
                                    else R.string.ONBOARDING_SEARCHING_TITLE
                                ),
                                color = colors.subtitleColor,
                                fontSize = 15.sp,
                                modifier = Modifier.weight(1f),
                            )
                            if (uiState.isScanning) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = colors.primaryColor, strokeWidth = 2.dp)
                            }
                        }
                    }
                    // Rows are keyed by MAC address, so each row keeps its identity when devices
                    // are added or reordered. Lazy list keys must be unique, so two entries with
                    // the same address make the list throw.
                    itemsIndexed(uiState.devices, key = { _, item -> item.device.macAddress }) { index, item ->
                        val content = SettingsDeviceConnectionItemContent(
                            uiState.devices, colors.rowColor, colors.pressedRowColor, colors.textColor, uiState, onDeviceConnecting,
                        )
                        // A new content object is built for every row on each composition; its
                        // invoke is then called with this row's index.
                        with(content) { invoke(index) }
                    }
                }
            }
            // The links sit in their own item after the when, so they appear under a blocker and
            // under the device list alike.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    LinkText(stringResource(R.string.HOME_PRODUCT_BUY_NOW), colors.primaryColor, onGoToWearablesStore)
                    LinkText(stringResource(R.string.HELP_MENU_ITEM_EMAIL_SUPPORT), colors.primaryColor, onNeedHelp)
                    LinkText(stringResource(R.string.ABOUT_TITLE_PRIVACY), colors.subtitleColor, onPrivacyPolicy)
                    LinkText(stringResource(R.string.ABOUT_MENU_ITEM_TERMS_OF_USE), colors.subtitleColor, onTermsOfService)
                }
            }
        }
    }
}

/**
 * Adds one list item, a message above a full-width button. This helper is a LazyListScope
 * extension rather than a composable, so stringResource is only called inside the item lambda.
 */
private fun LazyListScope.blocker(messageRes: Int, buttonRes: Int, textColor: Color, onClick: () -> Unit) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(text = stringResource(messageRes), color = textColor, fontSize = 15.sp)
            GeneralTealButton(text = stringResource(buttonRes), onClick = onClick, modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun LinkText(text: String, color: Color, onClick: () -> Unit) {
    // clickable comes before padding, so the 4 dp vertical padding is part of the touch area.
    Text(text = text, color = color, fontSize = 15.sp, modifier = Modifier.clickable(onClick = onClick).padding(vertical = 4.dp))
}

/** One found device: its name and, while it connects, a spinner. */
@Composable
internal fun SettingsDeviceConnectionRow(
    item: SettingsDeviceConnectionItem,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    cornerStyle: SettingsRowCornerStyle,
    onClick: () -> Unit,
) {
    // The row counts as connecting when fromConnectionState says so for item.connectionState.
    // While it is connecting, the row takes pressedRowColor, ignores taps and shows a spinner.
    val isConnecting = SettingsDeviceConnectionState.fromConnectionState(item.connectionState).isConnecting
    // clip comes before background and clickable, so both the fill and the touch ripple follow the
    // rounded shape chosen by cornerStyle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cornerStyle.toRoundedCornerShape())
            .background(if (isConnecting) pressedRowColor else rowColor)
            .clickable(enabled = !isConnecting, onClick = onClick)
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = DeviceNames.displayName(item.device), color = textColor, fontSize = 17.sp, modifier = Modifier.weight(1f))
        if (isConnecting) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = textColor, strokeWidth = 2.dp)
        }
    }
}
