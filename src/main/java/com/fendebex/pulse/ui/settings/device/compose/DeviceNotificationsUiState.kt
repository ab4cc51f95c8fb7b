/*
 * Holds the device notification settings and derives what can be edited from the permission, guest
 * mode and enabled flags, each gate building on the one before. Defaults give no editable options
 * and no popup.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DeviceNotificationsUiState(
    val notificationsEnabled: Boolean = false,
    val vibrationAlertsEnabled: Boolean = false,
    val lightAlertsEnabled: Boolean = false,
    val vibrationIntensity: NotificationVibrationIntensity = NotificationVibrationIntensity.DEFAULT,
    val supportsNotificationLights: Boolean = false,
    val supportsVibrationIntensity: Boolean = false,
    val hasNotificationPermission: Boolean = true,
    val isGuestMode: Boolean = false
) {
    val canEditNotifications: Boolean
        get() = hasNotificationPermission && !isGuestMode

    /**
     * Example: permission granted and not in guest mode, but notifications off, gives false.
     */
    val canEditDependentOptions: Boolean
        get() = canEditNotifications && notificationsEnabled

    /**
     * True only with permission, no guest mode, notifications on and vibration alerts on.
     */
    val canEditVibrationIntensity: Boolean
        get() = canEditDependentOptions && vibrationAlertsEnabled

    /**
     * Guest mode suppresses this popup, so it and the guest popup are never both true.
     */
    val shouldShowPermissionPopup: Boolean
        get() = !hasNotificationPermission && !isGuestMode

    val shouldShowGuestPopup: Boolean
        get() = isGuestMode
}
