/*
 * Models one practice session stored as a Parse object and converts it into a
 * ProtoPractice.Session message. setDefaultValues fills in device details and an activity time,
 * updateStartLocalDate stores the local calendar day of startDate, and resolvePracticeDate reads
 * that day back. Every time in the proto is local wall-clock seconds, meaning the device zone's
 * offset is added, not plain UTC epoch seconds. Stored events are pairs of a type code and
 * seconds, and each one is converted separately, with malformed pairs dropped. If
 * updateStartLocalDate has not run, resolvePracticeDate falls back to startDate in the current
 * zone.
 */
package com.fendebex.pulse.ui.tracking.model

import android.os.Build
import android.provider.Settings
import android.util.Log
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

@ParseClassName("PracticeTrackingSession")
class PracticeTrackingSession : ParseObject() {
    var user by ParseDelegate<ParseUser?>()
    var startDate by ParseDelegate<Date>()
    var startLocalDate by ParseDelegate<Date?>()
    var endDate by ParseDelegate<Date?>()
    var goalDate by ParseDelegate<Date?>()
    var mood by ParseDelegate<Int?>()
    var isAutoStart by ParseDelegate<Boolean?>()
    var instrumentForUser by ParseDelegate<InstrumentForUser?>()
    var sessionPlan by ParseDelegate<String>()
    var sessionRecap by ParseDelegate<String>()
    var lastKnownActivityAt by ParseDelegate<Date>()
    val lastTrackedActivityAt by ParseDelegate<Date?>()
    var songsPlayed by ParseDelegate<Map<String, Int?>>()
    val activityBreakdown by ParseDelegate<Map<String, String>>()
    var events by ParseDelegate<ArrayList<List<Int>>>()
    val isGoalAchieved by ParseDelegate<Boolean>()
    val duration by ParseDelegate<Long>()
    var deviceUdid by ParseDelegate<String>()
    var deviceName by ParseDelegate<String>()
    var deviceModelName by ParseDelegate<String>()
    var deviceOsName by ParseDelegate<String>()

    /**
     * Fills the device fields from Build and the secure ANDROID_ID, and stamps lastKnownActivityAt
     * with the current time. It needs App.instance() to be ready, because it uses that instance's
     * contentResolver.
     */
    fun setDefaultValues() {
        val osVersionName: String = Build.VERSION.RELEASE
        deviceName = Build.MANUFACTURER
        deviceModelName = Build.MODEL
        deviceOsName = "Android:$osVersionName"
        var udid = Settings.Secure.getString(
            App.instance().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // A missing ANDROID_ID is stored as an empty string, so deviceUdid is always assigned a
        // non-null String.
        if (udid == null) {
            udid = ""
        }
        deviceUdid = udid
        lastKnownActivityAt = Date()
    }

    // Stores the local calendar day of startDate as midnight UTC
    fun updateStartLocalDate() {
        // Example: in UTC-5, a start at 23:30 local time is 04:30 UTC on the next day. The value
        // stored is still midnight UTC of the local day, the day the session began for the user.
        getDate("startDate")?.let {
            val timeZone = TimeZone.getDefault()
            val zone = timeZone.toZoneId()
            val date = it.toInstant()
                .atZone(zone).toLocalDate()

            startLocalDate = Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant())
        } ?: run {
            // Clears any earlier day, so a stale value is not kept once startDate is gone.
            startLocalDate = null
            Log.w("PracticeTrackingSession", "Cannot update startLocalDate without startDate")
        }
    }

    /**
     * Reading the stored day in UTC returns exactly the local day captured by
     * updateStartLocalDate, even if the device zone has changed since then. Only when that day is
     * missing is startDate converted in the current zone.
     */
    fun resolvePracticeDate(): LocalDate {
        return if (startLocalDate != null) {
            startLocalDate!!
                .toInstant()
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
        } else {
            startDate
                .toInstant()
                .atZone(TimeZone.getDefault().toZoneId())
                .toLocalDate()
        }
    }

    /**
     * The start time is always converted. End and goal become null unless they are set and after
     * the epoch, and a missing instrument gives an empty instrument_id.
     */
    fun convertToProto(): ProtoPractice.Session {
        val startDate = createTimeStamp(startDate)
        val endDate = if ((endDate != null && endDate!!.time > 0)) {
            createTimeStamp(endDate!!)
        } else {
            null
        }
        val goalDate = if (goalDate != null && goalDate!!.time > 0) {
            createTimeStamp(goalDate!!)
        } else {
            null
        }
        // A null or empty event list becomes an empty list, never null.
        val events = if (events != null && events!!.isEmpty().not()) {
            convertListToEvent(events!!)
        } else {
            emptyList()
        }
        return ProtoPractice.Session(
            start_date = startDate,
            end_date = endDate,
            goal_date = goalDate,
            instrument_id = instrumentForUser?.objectId ?: "",
            events = events
        )
    }

    /**
     * Returns local wall-clock seconds. A null or epoch-0 date gives 0. The offset is the device
     * zone's offset at the date: in UTC+2 a date gets 7200 seconds added.
     */
    private fun createTimeStamp(dateParam: Date?): Int {
        val timeInMillis = dateParam?.time ?: 0L
        return if (timeInMillis == 0L) {
            0
        } else {
            val timeZone: TimeZone = TimeZone.getDefault()
            val offset: Int = timeZone.getOffset(timeInMillis)
            ((timeInMillis + offset) / 1000).toInt()
        }
    }

    /**
     * Keeps the stored order and skips every entry that convertToEvent rejects.
     */
    private fun convertListToEvent(eventList: ArrayList<List<Int>>): List<ProtoPractice.Session.Event> {
        val list = arrayListOf<ProtoPractice.Session.Event>()
        eventList.toList().forEach {
            convertToEvent(it)?.let {
                list.add(it)
            }
        }
        return list
    }

    private fun convertToEvent(eventParam: List<Int>): ProtoPractice.Session.Event? {
        // Only two-element lists are accepted. Any other length gives null, so the entry is
        // dropped.
        return if (!eventParam.isNullOrEmpty() && eventParam.size == 2) {
            // Unknown type codes map to NONE; the event is still kept.
            val type = when (eventParam[0]) {
                1 -> ProtoPractice.Session.EventType.PRACTICE_PAUSE
                2 -> ProtoPractice.Session.EventType.PRACTICE_CONTINUE
                3 -> ProtoPractice.Session.EventType.METRONOME_PLAY
                4 -> ProtoPractice.Session.EventType.METRONOME_PAUSE
                5 -> ProtoPractice.Session.EventType.LEARN_START
                6 -> ProtoPractice.Session.EventType.LEARN_STOP
                else -> ProtoPractice.Session.EventType.NONE
            }
            // The second element is shifted by the zone offset at that time, in seconds. A 0 stays
            // 0 and is not shifted.
            val time = TimeZone.getDefault().getOffset(eventParam[1] * 1000L) / 1000

            // Example: in UTC+1, the pair [1, 600] gets an offset of 3600, giving a PRACTICE_PAUSE
            // at 4200. Multiplying by 1000L keeps the millisecond lookup value in Long, so it does
            // not overflow Int.
            ProtoPractice.Session.Event(
                if (eventParam[1] != 0) time + eventParam[1] else 0,
                type = type
            )
        } else {
            null
        }
    }
}
