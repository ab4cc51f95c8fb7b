/*
 * Groups string keys, action names, delays and size limits as compile-time constants with no
 * behaviour of their own. The action strings split across two lines are joined at compile time,
 * which const val allows for string literals.
 */
package com.fendebex.commons.constants

object SbNotificationConstants {
    // Actions
    const val SB_NOTIFICATION_ACTION_START_STOP_SERVICE = "com.fendebex" +
            ".SB_NOTIFICATION_ACTION_START_STOP_SERVICE"
    const val SB_NOTIFICATION_ACTION_RESTART_SERVICE = "com.fendebex" +
            ".SB_NOTIFICATION_ACTION_RESTART_SERVICE"
    const val SB_APP_DOCK_READ_ACTION = "com.fendebex" +
            ".core.SB_APP_DOCK_READ_ACTION"
    const val SB_MEDIA_READ_SERVICE_ACTION = "com.fendebex" +
            ".core.MEDIA_READ_SERVICE_ACTION"
    const val SB_NOTIFICATION_ACTION = "com.fendebex.pulse.NOTIFICATION_LISTENER_SERVICE"
    const val SB_ONLINE_NOTIFICATION_SERVICE_ACTION = "com.fendebex.pulse.ONLINE_NOTIFICATION_SERVICE_ACTION"

    // Notification actions
    const val SB_RESTART_NOTIFICATION_EXTRA_MAC_ADDRESS = "macAddress"
    const val SB_RESTART_NOTIFICATION_EXTRA_COMMAND = "command"
    const val SB_RESTART_NOTIFICATION_EXTRA_REFRESH = "refresh"
    const val SB_START_STOP_NOTIFICATION_EXTRA_BOOL = "startStop"
    const val SB_RESTART_NOTIFICATION_EXTRA_CALL_RESPONSE = "callResponse"
    /**
     * This count is an Int, while the two delays below are typed Long.
     */
    const val SB_NOTIFICATION_INCOMING_CALL_NUM_ACTIONS = 2
    const val SB_NOTIFICATION_BATCH_DELAY: Long = 300
    /**
     * Derived from the batch delay plus 200, giving 500, so changing SB_NOTIFICATION_BATCH_DELAY
     * moves both values.
     */
    const val SB_NOTIFICATION_RELOAD_DELAY: Long = SB_NOTIFICATION_BATCH_DELAY + 200

    // Notification data
    const val SB_NOTIFICATION_EXTRA_DATA = "notificationData"
    const val SB_NOTIFICATION_EXTRA_ID = "id"
    const val SB_NOTIFICATION_EXTRA_NOTIFICATION_GROUP_ID = "groupId"
    const val SB_NOTIFICATION_EXTRA_NOTIFICATION_ACTION = "action"
    const val SB_NOTIFICATION_EXTRA_EVENT = "event"
    const val SB_NOTIFICATION_VALUE_REMOVED = "removed"
    const val SB_NOTIFICATION_VALUE_POSTED = "posted"
    /**
     * The count and the three size limits are plain Int constants, and no unit is attached to them
     * here.
     */
    const val SB_MAX_NOTIFICATION_COUNT_CORE: Int = 20
    const val TITLE_SUBTITLE_MAX_SIZE: Int = 63
    const val MESSAGE_BODY_MAX_SIZE: Int = 199
    const val APP_NAME_MAX_SIZE: Int = 31
}
