/*
 * Toggle row; initialValue defaults to true, so leaving it out shows the switch on.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

data class DebugItemSwitch(val title: String, var subtitle: String, var initialValue: Boolean = true, override val sbBleDebugType: SbBleDebugType) : DebugItemContract
