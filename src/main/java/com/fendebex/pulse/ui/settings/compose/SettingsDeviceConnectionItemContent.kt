/*
 * Renders one device row of a lazy list by index, with its corner style, click action and trailing
 * gap. The row reads its item from items but takes the list length from uiState.devices, so both
 * lists are expected to match in size and order.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.fendebex.devices.SbDevice

internal class SettingsDeviceConnectionItemContent(
    private val items: List<SettingsDeviceConnectionItem>,
    private val rowColor: Color,
    private val pressedRowColor: Color,
    private val textColor: Color,
    private val uiState: SettingsDeviceConnectionUiState,
    private val onDeviceClick: (SbDevice) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        Column(
            modifier = Modifier.animateItem(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val cornerStyle = connectionRowCornerStyle(index, uiState.devices.size)
            // Keyed on the callback and item, so the same action object is reused across
            // recompositions until either of them changes.
            val onClick = remember(onDeviceClick, item) {
                DeviceClickAction(onDeviceClick, item)
            }

            SettingsDeviceConnectionRow(
                item = item,
                rowColor = rowColor,
                pressedRowColor = pressedRowColor,
                textColor = textColor,
                cornerStyle = cornerStyle,
                onClick = onClick,
            )

            // Adds a gap only between rows. With 3 devices (lastIndex 2), indices 0 and 1 get a
            // spacer and index 2 does not.
            if (index < uiState.devices.lastIndex) {
                Spacer(modifier = Modifier.height(DEVICE_CONNECTION_ROW_GAP))
            }
        }
    }
}
