/*
 * Statuses the tracking pill can show; snapshot picks one by priority.
 */
package com.fendebex.pulse.ui.navigation

enum class TrackingPillStatus {
    INACTIVE,
    ACTIVE,
    PAUSED,
    GOAL_REACHED,
    FORGOTTEN,
    LIMIT_REACHED
}
