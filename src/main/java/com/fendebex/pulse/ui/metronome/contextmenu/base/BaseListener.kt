/*
 * Callbacks each context menu dialog reports to: dismissal and newly chosen options.
 */
package com.fendebex.pulse.ui.metronome.contextmenu.base

import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption

interface BaseListener {
    fun onDismiss()
    fun onOptionChanged(option: ContextMenuOption)
}
