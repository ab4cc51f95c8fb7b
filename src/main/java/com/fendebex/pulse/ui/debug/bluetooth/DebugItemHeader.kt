/*
 * Section header row; the subtitle defaults to empty and the debug kind to UNKNOWN.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

data class DebugItemHeader(val title: String, val subtitle: String = "", override val sbBleDebugType:SbBleDebugType = SbBleDebugType.UNKNOWN) : DebugItemContract
