/*
 * Turns a device protocol Session into the app's PracticeTrackingSession, either as a new object
 * or by overwriting one that already exists. Dates arrive as seconds; createTimeStampFromCore
 * shifts them by the local zone offset into epoch millis. Events become [type, seconds] integer
 * pairs, which are the pairs PracticeSessionDebugLogger reads back.
 * updateProtoSessionToParseSession sets startDate before it calls updateStartLocalDate.
 */
package com.fendebex.pulse.ui.tracking.util

import com.parse.ParseUser
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import java.util.Date
import java.util.TimeZone

class PracticeTrackingConverter {

    companion object {

        fun updateProtoSessionToParseSession(
            session: Session,
            practiceTrackingSession: PracticeTrackingSession
        ) {
            practiceTrackingSession.startDate =
                Date(createTimeStampFromCore(session.start_date))
            practiceTrackingSession.updateStartLocalDate()

            // A null or zero goal or end date leaves the target's current value in place, so an
            // update can keep an end date from an earlier sync.
            session.goal_date?.let { goalDate ->
                if (goalDate > 0)
                    practiceTrackingSession.goalDate =
                        Date(createTimeStampFromCore(session.goal_date))
            }

            session.end_date?.let { endDate ->
                if (endDate > 0)
                    practiceTrackingSession.endDate =
                        Date(createTimeStampFromCore(session.end_date))
            }

            practiceTrackingSession.sessionPlan = ""
            // When no user is logged in, Parse returns null here, and the session is saved without
            // a user.
            practiceTrackingSession.user = ParseUser.getCurrentUser()
            practiceTrackingSession.setDefaultValues()

            // The event list is replaced as a whole, not merged with the old one.
            practiceTrackingSession.events = convertListToEvent(session.events)


        }

        fun convertProtoSessionToParseSession(session: Session): PracticeTrackingSession {
            val practiceTrackingSession = PracticeTrackingSession()
            updateProtoSessionToParseSession(session, practiceTrackingSession)
            return practiceTrackingSession
        }

        /**
         * Events keep the same order they had in the protocol list.
         */
        private fun convertListToEvent(eventList: List<Session.Event>): ArrayList<List<Int>> {
            val events = ArrayList<List<Int>>()
            eventList.forEach { protoEvent ->
                convertEventToParseEvent(protoEvent)?.let {
                    events.add(it)
                }
            }
            return events


        }

        /**
         * The when covers each enum constant and has no else, so a new EventType constant stops
         * compilation until it is mapped. The timestamp goes through the same zone shift and is
         * then divided back to seconds. For example, in UTC+1, 7200 becomes 3600.
         */
        fun convertEventToParseEvent(event: Session.Event): List<Int>? {
            val type: Int =
                when (event.type) {
                    Session.EventType.PRACTICE_PAUSE -> 1
                    Session.EventType.PRACTICE_CONTINUE -> 2
                    Session.EventType.METRONOME_PLAY -> 3
                    Session.EventType.METRONOME_PAUSE -> 4
                    Session.EventType.LEARN_START -> 5
                    Session.EventType.LEARN_STOP -> 6
                    Session.EventType.NONE -> 0
                }

            val timestamp = (createTimeStampFromCore(event.timestamp) / 1000).toInt()
            return listOf(type, timestamp)
        }

        /**
         * Treats the value as local wall-clock seconds and returns epoch millis by subtracting the
         * zone offset in effect at that time. Null or 0 returns 0 unshifted. For example, in
         * UTC+1, 7200 becomes 7,200,000 − 3,600,000 = 3,600,000.
         */
        fun createTimeStampFromCore(dateParam: Int?): Long {
            val date = (dateParam?.times(1000L) ?: 0L)
            if (date == 0L)
                return 0L

            val timeZone = TimeZone.getDefault()
            // rawOffset is subtracted first so that getOffset is asked about roughly the UTC
            // instant of that local time. This lets a daylight-saving offset be chosen for the
            // right moment.
            return (date) - timeZone.getOffset(date - timeZone.rawOffset)
        }
    }
}
