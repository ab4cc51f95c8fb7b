/*
 * Two choices for how long the display stays awake after interaction.
 */
package com.fendebex.pulse.ui.settings.device.compose

enum class DisplayWakeAfterInteractionOption {
    TEN_SECONDS,
    SIXTY_SECONDS
}
