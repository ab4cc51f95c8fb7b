/*
 * Enumerates the kinds of push notification and maps each one to three forms: a fixed-width
 * display label, an emoji string and the matching ProtoNotification.PNType value. All three
 * mappings use exhaustive when expressions, so adding a constant will not compile until every
 * mapping covers it.
 */
package com.fendebex.bluetooth.gatt.pojos

import com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification

/**
 * Parcels carry a constant by its name, which createFromParcel resolves with valueOf, so both ends
 * must agree on these names.
 */
enum class SbNotificationType {
    SB_PUSH_NOTIFICATION_UNDEFINED,
    SB_PUSH_NOTIFICATION_INCOMING_CALL,
    SB_PUSH_NOTIFICATION_MISSED_CALL,
    SB_PUSH_NOTIFICATION_CALL_INFO,
    SB_PUSH_NOTIFICATION_MESSAGING,
    SB_PUSH_NOTIFICATION_CALENDAR,
    SB_PUSH_NOTIFICATION_EMAIL,
    SB_PUSH_NOTIFICATION_GENERAL
    ;

    /**
     * Every label is padded with spaces to thirteen characters, the length of "incoming call", so
     * the type column lines up when a notification is logged.
     */
    override fun toString(): String {
        return when (this) {
            SB_PUSH_NOTIFICATION_UNDEFINED ->   "undefined    "
            SB_PUSH_NOTIFICATION_CALL_INFO ->   "call info    "
            SB_PUSH_NOTIFICATION_INCOMING_CALL ->   "incoming call"
            SB_PUSH_NOTIFICATION_MISSED_CALL ->   "missed call  "
            SB_PUSH_NOTIFICATION_MESSAGING ->   "messaging    "
            SB_PUSH_NOTIFICATION_CALENDAR ->    "calendar     "
            SB_PUSH_NOTIFICATION_EMAIL  ->  "e-mail       "
            SB_PUSH_NOTIFICATION_GENERAL    ->  "general      "
        }
    }

    /**
     * Returns a short emoji string for each type, which the notification log prints in front of
     * the type label.
     */
    fun emoji():String {
        return when (this) {
            SB_PUSH_NOTIFICATION_UNDEFINED ->           "\ud83e\udd37\u200d\ufe0f"
            SB_PUSH_NOTIFICATION_CALL_INFO ->           "\ud83e\uddfe\ud83d\udcde\ufe0f"
            SB_PUSH_NOTIFICATION_INCOMING_CALL ->       "\u260e\ufe0f"
            SB_PUSH_NOTIFICATION_MISSED_CALL ->         "📞🧐"
            SB_PUSH_NOTIFICATION_MESSAGING ->           "💬"
            SB_PUSH_NOTIFICATION_CALENDAR ->            "🗓"
            SB_PUSH_NOTIFICATION_EMAIL  ->              "📧"
            SB_PUSH_NOTIFICATION_GENERAL    ->          "🔔"
        }
    }

    /**
     * UNDEFINED maps to PNType.NULL, and every other constant maps to the PNType of the same name.
     */
    fun toProto(): ProtoNotification.PNType {
        return when (this) {
            SB_PUSH_NOTIFICATION_UNDEFINED ->   ProtoNotification.PNType.NULL
            SB_PUSH_NOTIFICATION_CALL_INFO ->   ProtoNotification.PNType.CALL_INFO
            SB_PUSH_NOTIFICATION_INCOMING_CALL -> ProtoNotification.PNType.INCOMING_CALL
            SB_PUSH_NOTIFICATION_MISSED_CALL -> ProtoNotification.PNType.MISSED_CALL
            SB_PUSH_NOTIFICATION_MESSAGING ->   ProtoNotification.PNType.MESSAGING
            SB_PUSH_NOTIFICATION_CALENDAR ->    ProtoNotification.PNType.CALENDAR
            SB_PUSH_NOTIFICATION_EMAIL  ->      ProtoNotification.PNType.EMAIL
            SB_PUSH_NOTIFICATION_GENERAL    ->  ProtoNotification.PNType.GENERAL
        }
    }
}
