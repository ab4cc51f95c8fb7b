/*
 * Holds the fixed IDs used when posting notifications and the service class names that
 * areAllNotificationServicesRunning checks.
 */
package com.fendebex.pulse.utilities.messages

import com.fendebex.pulse.services.SbNotificationBackgroundService

object SbNotificationConstants {
    interface NotificationId {
        companion object {
            /**
             * Notifications posted with the same ID replace each other, so these values must stay
             * distinct.
             */
            const val FOREGROUND_SERVICE = 101
            const val CORE_BACKGROUND_SERVICE = 102
            const val DFU_BASE_SERVICE = 283
            const val MARKETING_PROMOTION = 103
        }
    }

    fun getNotificationServicesList(): List<String> {
        return listOf(
            SbNotificationBackgroundService::class.java.name,
            SbNotificationBackgroundService::class.java.name
        )
    }
}
