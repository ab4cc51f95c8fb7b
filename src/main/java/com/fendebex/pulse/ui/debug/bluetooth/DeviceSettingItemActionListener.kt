/*
 * Callbacks for device setting rows: switches report type and state, triggers report a string.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

interface DeviceSettingItemActionListener {
    fun setValueForDebugKind(sbBleDebugType: SbBleDebugType, isChecked: Boolean)
    fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String)
}
