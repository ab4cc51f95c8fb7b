/*
 * Firmware action row holding a title and debug type, shown as a restyled button.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

data class FirmwareDebugItemButton(
    var title: String,
    override val sbBleDebugType: SbBleDebugType
) : DebugItemContract
