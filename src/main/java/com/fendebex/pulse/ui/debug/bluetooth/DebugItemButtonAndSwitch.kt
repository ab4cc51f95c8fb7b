/*
 * A row that pairs a button label with a switch whose starting state defaults to on.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

data class DebugItemButtonAndSwitch(val title: String, var subtitle: String, var buttonText: String, var initialValue: Boolean = true, override val sbBleDebugType: SbBleDebugType) : DebugItemContract
