package com.fendebex.commons.ui.settingsaccentmarker

import androidx.compose.runtime.Composable

object ComposableSingletons {
    object SettingsAccentMarkerSelectorKt {
        // Wheel icon when the item has a drawable, otherwise a device marker in the item's color
        internal val markerIcon: @Composable (SettingsAccentMarkerItem, Boolean) -> Unit = { item, _ ->
            if (item.iconResId != null) {
                SettingsAccentMarkerWheelIcon(item.iconResId)
            } else {
                SettingsAccentMarkerDeviceIcon(item.markerColor)
            }
        }
    }
}
