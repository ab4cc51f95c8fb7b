/*
 * Common type for all debug rows; each exposes its debug kind.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

interface DebugItemContract {
    val sbBleDebugType: SbBleDebugType

}
