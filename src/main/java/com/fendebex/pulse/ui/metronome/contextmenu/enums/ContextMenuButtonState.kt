package com.fendebex.pulse.ui.metronome.contextmenu.enums

/**
 * Enum for describing what button state of context menu is being set
 */
enum class ContextMenuButtonState {
    /**
     * Carries no Int value, unlike the other context menu enums, so it has no fromInt lookup.
     */
    NORMAL, SELECTED, FOCUSED
}
