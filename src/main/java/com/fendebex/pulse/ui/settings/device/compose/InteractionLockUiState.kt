/*
 * Immutable flags for an interaction lock and four separately lockable actions; every flag
 * defaults to false.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class InteractionLockUiState(
    val isInteractionLockEnabled: Boolean = false,
    val isStartPauseLocked: Boolean = false,
    val isTapTempoLocked: Boolean = false,
    val isChangeBpmLocked: Boolean = false,
    val isSwitchSongsLocked: Boolean = false
)
