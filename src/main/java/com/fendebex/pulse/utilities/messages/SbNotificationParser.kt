/*
 * Extracts what a wearable displays from a posted Notification. Every field is computed once, in
 * the initializers, from the notification's extras and category. The title prefers the big title,
 * and the body prefers the expanded text and falls back to an empty string. The category maps to
 * an SbNotificationType, and any other category, including null, maps to GENERAL.
 */
package com.fendebex.pulse.utilities.messages

import android.app.Notification
import com.fendebex.bluetooth.gatt.pojos.SbNotificationType

/**
 * Reads what a wearable shows of a posted notification of [packageName]: title, subtitle, body
 * (the expanded text when there is one) and its type by category.
 */
class SbNotificationParser(notification: Notification, val packageName: String) {
    private val extras = notification.extras

    /**
     * The title is null when neither title extra is set.
     */
    val title: String? = (extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
        ?: extras.getCharSequence(Notification.EXTRA_TITLE))?.toString()

    val subtitle: String? = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString()

    val body: String = (extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
        ?: extras.getCharSequence(Notification.EXTRA_TEXT))?.toString() ?: ""

    /**
     * A notification with no category falls to the else branch and is treated as GENERAL.
     */
    val type: SbNotificationType = when (notification.category) {
        Notification.CATEGORY_CALL -> SbNotificationType.SB_PUSH_NOTIFICATION_INCOMING_CALL
        Notification.CATEGORY_MISSED_CALL -> SbNotificationType.SB_PUSH_NOTIFICATION_MISSED_CALL
        Notification.CATEGORY_MESSAGE -> SbNotificationType.SB_PUSH_NOTIFICATION_MESSAGING
        // Events and reminders both map to the calendar type.
        Notification.CATEGORY_EVENT, Notification.CATEGORY_REMINDER -> SbNotificationType.SB_PUSH_NOTIFICATION_CALENDAR
        Notification.CATEGORY_EMAIL -> SbNotificationType.SB_PUSH_NOTIFICATION_EMAIL
        else -> SbNotificationType.SB_PUSH_NOTIFICATION_GENERAL
    }
}
