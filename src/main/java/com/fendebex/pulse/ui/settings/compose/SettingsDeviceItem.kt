/*
 * Renders one device from a device list as a settings row, wrapped in an animation that fades and
 * collapses it once the device's MAC address is marked for removal. The row takes its colours from
 * the caller, shows the display name and the connection, charging and battery state, and passes
 * remove and tap clicks back with that device.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.DeviceNames

@Composable
private fun LazyItemScope.SettingsDeviceItem(
  devices: List<SbDevice>,
  index: Int,
  columnScope: ColumnScope,
  removingDeviceMacAddresses: Set<String>,
  deviceRenderToken: Int,
  rowColor: Color,
  textColor: Color,
  subtitleColor: Color,
  isLightTheme: Boolean,
  onDeviceRemoveClick: (SbDevice) -> Unit,
  onDeviceClick: (SbDevice) -> Unit,
) {
  // The index must be within the range of the devices list.
  val device = devices[index]

  // The row hides as soon as its MAC address joins the removal set, playing a 240 ms fade and
  // vertical shrink together.
  columnScope.AnimatedVisibility(
    visible = !removingDeviceMacAddresses.contains(device.macAddress),
    exit = fadeOut(animationSpec = tween(240)) + shrinkVertically(animationSpec = tween(240))
  ) {
    DeviceSettingsRow(
      device = device,
      statusText = DeviceNames.displayName(device),
      connectionState = device.connectionState,
      isCharging = device.isCharging,
      batteryPercentage = device.batteryPercentage,
      backgroundColor = rowColor,
      titleColor = textColor,
      accentColor = subtitleColor,
      style = SettingsRowCornerStyle.CENTER,
      onRemoveClick = { onDeviceRemoveClick(device) },
      onClick = { onDeviceClick(device) }
    )
  }
}
