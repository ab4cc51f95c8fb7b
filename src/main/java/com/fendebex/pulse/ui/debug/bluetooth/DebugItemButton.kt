/*
 * A row with a title and subtitle, both mutable, plus its debug kind.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.commons.debug.bluetooth.SbBleDebugType

data class DebugItemButton(var title: String, var subtitle: String, override val sbBleDebugType: SbBleDebugType) : DebugItemContract
