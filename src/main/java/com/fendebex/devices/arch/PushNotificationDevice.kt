/*
 * Contract for a connectable device that answers whether it should handle push notifications,
 * media control, streak sending and practice tracking. It can also update its notification
 * authorization from a nullable Context.
 */
package com.fendebex.devices.arch

import android.content.Context

interface PushNotificationDevice: NameableDevice, ConnectableDevice {
    fun updateAuthorizationForPushNotificationIfNeeded(context: Context?)
    /**
     * The argument defaults to true, so a call with no arguments includes the notification-control
     * check.
     */
    fun shouldDeviceBeUsedForPushNotifications(checkNotificationControlOn: Boolean = true): Boolean
    fun shouldDeviceBeUsedForMediaControl(): Boolean
    fun shouldDeviceBeUsedForSendingStreak(): Boolean
    fun shouldDeviceBeUsedForPracticeTracking(): Boolean
}
