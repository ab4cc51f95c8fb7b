/*
 * Callback for debug list rows, giving the row position and the debug kind acted on.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

interface DebugItemActionListener {
    fun setValueForDebugKind(position: Int, sbBleDebugType: SbBleDebugType, isChecked:Boolean)
    fun triggerForDebugKind(position: Int, sbBleDebugType: SbBleDebugType)
}
