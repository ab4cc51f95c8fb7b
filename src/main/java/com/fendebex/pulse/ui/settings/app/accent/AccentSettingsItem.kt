/*
 * Holds one accent slot's switch states and colour. Each access to defaultSettingItem builds a
 * fresh item with only the accent marker on.
 */
package com.fendebex.pulse.ui.settings.app.accent

import com.fendebex.pulse.utilities.Constants

data class AccentSettingsItem(
    var accentMarker: Boolean, var displayVal:
    Boolean, var beatCounter: Boolean, var cameraLED: Boolean, var veOff: Boolean, var accentColor: Int
) {

    companion object {
        val defaultSettingItem: AccentSettingsItem
            get() = AccentSettingsItem(true, false, false, false, false, Constants.TICK_COLOR_0)
    }

}
