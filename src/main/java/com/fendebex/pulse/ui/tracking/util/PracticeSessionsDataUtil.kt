/*
 * Builds the labels, colours, durations and formatted time strings for the practice-session
 * tracking screens, and keeps a counter in shared preferences. getActivityBreakDown turns a raw
 * event list into one entry per activity. It gets each entry's seconds from
 * getTotalEventTimeForSession, or from TrackingManager for regular practice. The two
 * update*ForSessionDuration/ProgressBar methods start once-a-second coroutines on the activity's
 * lifecycle scope that poll TrackingManager and redraw the given views. Every time string is
 * capped by isSessionMaxDurationReached and maxLimitForSession, which replace any duration at or
 * above the limit with a fixed "23 59 59" text.
 */
package com.fendebex.pulse.ui.tracking.util

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.tracking.model.ActivityBreakDownModel
import com.fendebex.pulse.ui.tracking.model.ActivityPlayTimeModel
import com.fendebex.pulse.ui.tracking.model.MoodItem
import com.fendebex.pulse.ui.tracking.model.SongsPlayedItem
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fendebex.commons.R as CommonsR

/**
 * Stateless singleton; all persistent state lives in shared preferences or TrackingManager, so its
 * methods can be called from any screen in any order.
 */
object PracticeSessionsDataUtil {
    /**
     * 24 h minus one second in milliseconds: 86,400,000 - 1,000 = 86,399,000 ms, i.e. 23:59:59.
     * Every "max reached" check compares against this with >=.
     */
    val maxLimitForSession = (24 * 60 * 60 * 1000 - 1000)

    /**
     * Each constant's label is read from App.instance() resources once, when the enum is first
     * initialised, so App must be set up before any constant is touched. The label is also what
     * getActivityBreakDown shows as the activity name.
     */
    enum class PracticeTrackingActivityType(val value: String) {
        METRONOME(
            Objects.requireNonNull(
                App.instance().resources.getString(CommonsR.string.TAB_BAR_METRONOME),
                "getString(...) must not be null"
            )
        ),
        LEARN_CONTENT(
            Objects.requireNonNull(
                App.instance().resources.getString(CommonsR.string.APP_NOTIFICATIONS_LEARN_CONTENT_TITLE),
                "getString(...) must not be null"
            )
        ),
        REGULAR_PRACTICE(
            Objects.requireNonNull(
                App.instance().resources.getString(CommonsR.string.PRACTICE_TRACKING_REGULAR_PRACTICE),
                "getString(...) must not be null"
            )
        ),
        PAUSED(
            Objects.requireNonNull(
                App.instance().resources.getString(CommonsR.string.PRACTICE_TRACKING_ACTIVITY_PAUSED),
                "getString(...) must not be null"
            )
        );
    }

    /** Counts how often the level-up dialog after a session was answered. */
    fun incrementCountOfLevelUpDialogShows(context: Context) {
        val count = SharedPreferencesUtils.getInt(context, KEY_COUNT_OF_LEVEL_UP_DIALOG_SHOWS, 0)
        SharedPreferencesUtils.setInt(context, KEY_COUNT_OF_LEVEL_UP_DIALOG_SHOWS, count + 1)
    }

    /**
     * Returns 0 until incrementCountOfLevelUpDialogShows has run at least once, because 0 is the
     * default passed to the preference read.
     */
    fun getCountOfLevelUpDialogShows(context: Context): Int =
        SharedPreferencesUtils.getInt(context, KEY_COUNT_OF_LEVEL_UP_DIALOG_SHOWS, 0)

    /**
     * Shared by the increment and the getter; renaming it would reset the stored count to 0 for
     * existing installs.
     */
    private const val KEY_COUNT_OF_LEVEL_UP_DIALOG_SHOWS = "count_of_level_up_dialog_shows"

    /**
     * Builds a new list on every call with emojiID 0 to 4 in list order, so callers that store an
     * emojiID depend on this order staying the same.
     */
    fun getEmojis(): List<MoodItem> {
        return listOf(
            MoodItem(name = "Happy", R.drawable.ic_emoji_happy, emojiID = 0),
            MoodItem(name = "Smile", R.drawable.ic_emoji_smile, emojiID = 1),
            MoodItem(name = "Meh", R.drawable.ic_emoji_meh, emojiID = 2),
            MoodItem(name = "Sad", R.drawable.ic_emoji_sad, emojiID = 3),
            MoodItem(name = "Cry", R.drawable.ic_emoji_cry, emojiID = 4),
        )
    }

    /**
     * Returns a fixed, hard-coded list; the counts are preformatted strings such as "7x", not
     * numbers.
     */
    fun getPlayedSongs(): List<SongsPlayedItem> {
        return listOf(
            SongsPlayedItem(
                songTitle = "Born to run",
                songsPlayedCount = "7x",
                songId = "1",
            ),
            SongsPlayedItem(
                songTitle = "Crazy train",
                songsPlayedCount = "1x",
                songId = "2",
            ),
            SongsPlayedItem(
                songTitle = "Don't stop believin'",
                songsPlayedCount = "3x",
                songId = "3",
            ),
            SongsPlayedItem(
                songTitle = "Nothing else matters this is a really long song you can...",
                songsPlayedCount = "5x",
                songId = "4",
            ),
        )
    }

    /**
     * All parameters may be null, in which case each event-based entry falls back to
     * TrackingManager's window-less totals. Timestamps are in milliseconds here and are converted
     * to seconds for the per-event sums.
     */
    fun getActivityBreakDown(
        events: ArrayList<List<Int>>? = null,
        sessionDuration: Long? = null,
        sessionStartTimeMillis: Long? = null,
        sessionEndTimeMillis: Long? = null
    ): List<ActivityBreakDownModel> {
        // Integer division then toInt, e.g. 1,700,000,123,456 ms becomes 1,700,000,123 s, which
        // still fits in an Int.
        val startTime = sessionStartTimeMillis?.div(1000)?.toInt()
        val endTime = sessionEndTimeMillis?.div(1000)?.toInt()
        // Builds METRONOME, LEARN_CONTENT, REGULAR_PRACTICE and PAUSED entries, then sorts them
        // ascending by firstPlayedTime. sortedBy is stable, so entries with equal times, such as
        // several 0s for activities that never started, keep this order.
        return listOf(
            ActivityBreakDownModel(
                PracticeTrackingActivityType.METRONOME.value,
                getTotalEventTimeForSession(
                    PracticeTrackingActivityType.METRONOME,
                    events,
                    sessionStartTimeSeconds = startTime,
                    sessionEndTimeSeconds = endTime
                ),
                App.instance().resources.getColor(CommonsR.color.defaultHighlightColorDark)
            ),
            ActivityBreakDownModel(
                PracticeTrackingActivityType.LEARN_CONTENT.value,
                getTotalEventTimeForSession(
                    PracticeTrackingActivityType.LEARN_CONTENT,
                    events,
                    sessionStartTimeSeconds = startTime,
                    sessionEndTimeSeconds = endTime
                ),
                if (SharedPreferencesUtils.getBoolean(App.instance(), "light_theme", false)
                ) {
                    // Only LEARN_CONTENT and PAUSED switch colour on the "light_theme" preference;
                    // the other two entries always use their dark colour resource.
                    App.instance().resources.getColor(CommonsR.color.blueColorLight)
                } else {
                    App.instance().resources.getColor(CommonsR.color.blueColorDark)
                }
            ),
            ActivityBreakDownModel(
                PracticeTrackingActivityType.REGULAR_PRACTICE.value,
                TrackingManager.getRegularPracticeTimeForActivityTracking(
                    events,
                    sessionDuration,
                    sessionStartTimeMillis,
                    sessionEndTimeMillis
                ),
                App.instance().resources.getColor(CommonsR.color.trackingHighlightColorDark)
            ),
            ActivityBreakDownModel(
                PracticeTrackingActivityType.PAUSED.value,
                getTotalEventTimeForSession(
                    PracticeTrackingActivityType.PAUSED,
                    events,
                    sessionStartTimeSeconds = startTime,
                    sessionEndTimeSeconds = endTime
                ),
                if (SharedPreferencesUtils.getBoolean(App.instance(), "light_theme", false)
                ) {
                    App.instance().resources.getColor(CommonsR.color.neutral800light)
                } else {
                    App.instance().resources.getColor(CommonsR.color.neutral800dark)
                }
            )
        )
            .sortedBy { it.activityPlayTime.firstPlayedTime }
    }

    /**
     * Each event entry is read as [event code, time in seconds]; entries shorter than two items
     * are skipped.
     */
    private fun getTotalEventTimeForSession(
        event: PracticeTrackingActivityType,
        eventsList: ArrayList<List<Int>>?,
        sessionStartTimeSeconds: Int?,
        sessionEndTimeSeconds: Int?
    ): ActivityPlayTimeModel {
        // Without a complete window the sum is delegated to TrackingManager, so none of the
        // clamping below applies.
        if (sessionStartTimeSeconds == null ||
            sessionEndTimeSeconds == null
        ) {
            return TrackingManager.getTotalEventTimeWithFirstPlayed(event, eventsList)
        }
        // An inverted window gives an empty time text and a firstPlayedTime of 0.
        if (sessionStartTimeSeconds > sessionEndTimeSeconds) {
            return ActivityPlayTimeModel("", 0)
        }
        // Only METRONOME, LEARN_CONTENT and PAUSED have start/end codes. Any other type gets null
        // for both, so no event entry can match either code in the loop below.
        val eventStart = getEventStart(event)
        val eventEnd = getEventEnd(event)
        // firstPlayedTime is the raw, unclamped second of the first matching start entry, or 0 if
        // none exists. It can therefore lie before the session start.
        val firstPlayedTime = eventsList
            ?.firstOrNull { it.getOrNull(0) == eventStart }
            ?.getOrNull(1)
            ?: 0

        var totalSecondsInsideWindow = 0
        // Holds the clamped start of the span currently open; null means no span is open.
        var activeStartSeconds: Int? = null

        // Sums the spans between start and end events, clamped to the session window
        eventsList?.forEach { entry ->
            val eventValue = entry.getOrNull(0) ?: return@forEach
            // Every time is clamped into [start, end], so spans partly outside the session only
            // count their inside part. Example: window 150..250, events [3,100],[4,160],[3,200]
            // for METRONOME. The first start clamps to 150 and the end adds 160-150 = 10. The
            // second start opens at 200 and is still open after the loop.
            val entrySeconds = entry.getOrNull(1) ?: return@forEach
            val clampedSeconds = entrySeconds.coerceIn(sessionStartTimeSeconds, sessionEndTimeSeconds)

            when (eventValue) {
                eventStart -> {
                    // A second start while a span is open is ignored, so overlapping starts do not
                    // double-count; the span keeps its earliest start.
                    if (activeStartSeconds == null) {
                        activeStartSeconds = clampedSeconds
                    }
                }

                eventEnd -> {
                    activeStartSeconds?.let { start ->
                        if (clampedSeconds > start) {
                            totalSecondsInsideWindow += (clampedSeconds - start).coerceAtLeast(0)
                        }
                        // Any end closes the open span even if it added nothing. An end with no
                        // open span is ignored.
                        activeStartSeconds = null
                    }
                }
            }
        }

        // An event still running counts until the session end
        activeStartSeconds?.let { start ->
            if (sessionEndTimeSeconds > start) {
                // Continuing the example: the span open at 200 adds 250-200 = 50, giving 10+50 =
                // 60 seconds.
                totalSecondsInsideWindow += sessionEndTimeSeconds - start
            }
        }

        val sessionDurationSeconds = (sessionEndTimeSeconds - sessionStartTimeSeconds)
        // Caps the sum at the window length. In the example the cap is 100, so 60 is kept and
        // returned with firstPlayedTime 100.
        val finalTotalSeconds = totalSecondsInsideWindow.coerceAtMost(sessionDurationSeconds)

        return ActivityPlayTimeModel(
            TrackingManager.getFormattedTime(finalTotalSeconds),
            firstPlayedTime,
            finalTotalSeconds.toLong()
        )
    }

    /**
     * Start and end codes must stay paired with getEventEnd; the loop only matches a span when
     * both codes belong to the same type.
     */
    private fun getEventStart(event: PracticeTrackingActivityType): Int? {
        return when (event) {
            PracticeTrackingActivityType.METRONOME -> 3
            PracticeTrackingActivityType.LEARN_CONTENT -> 5
            PracticeTrackingActivityType.PAUSED -> 1
            else -> null
        }
    }

    private fun getEventEnd(event: PracticeTrackingActivityType): Int? {
        return when (event) {
            PracticeTrackingActivityType.METRONOME -> 4
            PracticeTrackingActivityType.LEARN_CONTENT -> 6
            PracticeTrackingActivityType.PAUSED -> 2
            else -> null
        }
    }

    /**
     * Runs until the returned Job is cancelled or the activity's lifecycle scope ends. While
     * tracking is paused the text is left unchanged, but the loop keeps ticking once a second.
     */
    fun updateTimePassingForSessionDuration(activity: AppCompatActivity, sessionDuration: TextView?): Job =
        activity.lifecycleScope.launch(Dispatchers.Main) {
            while (true) {
                if (!TrackingManager.isTrackingPaused(activity)) {
                    sessionDuration?.text =
                        updateElapsedTime((TrackingManager.getTrackingPassedTimeWithoutPauseTime(activity, true)))
                    // Passed time is read a second time here, so the colour check may see a value
                    // a few milliseconds later than the text.
                    if (isSessionMaxDurationReached(TrackingManager.getTrackingPassedTimeWithoutPauseTime(activity, true))) {
                        sessionDuration?.setTextColor(
                            activity.resources.getColor(
                                ColorsUtil.getExpiredDealsValidationTextColor(activity)
                            )
                        )
                    } else {
                        sessionDuration?.setTextColor(
                            ColorsUtil.resolveColorInt(activity, CommonsR.attr.trackingHighlightColor)
                        )
                    }
                }
                // The one-second delay sits outside the pause check, so paused and running ticks
                // both wait one second.
                delay(1000)
            }
        }

    /**
     * Despite the parameter name, the value is treated as an elapsed duration in ms. For example,
     * 3,725,000 gives 1 h, 2 min, 5 s and is formatted with the TIME_UNIT strings.
     */
    fun updateElapsedTime(startTimeMillis: Long): String {
        val elapsedTime = startTimeMillis
        val hour = TimeUnit.MILLISECONDS.toHours(elapsedTime)
        val min = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60
        val sec = TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60

        val tempStrBuilder = StringBuilder()
        if (hour > 0) {
            tempStrBuilder.append("$hour" + App.instance().getString(CommonsR.string.TIME_UNIT_HOURS) + " ")
        }

        if (min > 0) {
            tempStrBuilder.append("$min" + App.instance().getString(CommonsR.string.TIME_UNIT_MINUTES) + " ")
        }

        // Seconds are dropped when minutes are shown and seconds are 0, e.g. 120,000 ms gives only
        // the minutes part with a trailing space. When minutes are 0, seconds always appear, so
        // 3,605,000 gives "1h 5s" and 0 gives "0s" (with the app's unit strings).
        if (min > 0) {
            if (sec > 0) {
                tempStrBuilder.append("$sec" + App.instance().getString(CommonsR.string.TIME_UNIT_SECONDS))
            }
        } else {
            tempStrBuilder.append("$sec" + App.instance().getString(CommonsR.string.TIME_UNIT_SECONDS))
        }

        val elapsedTimeString = tempStrBuilder.toString()

        // At or above 86,399,000 ms the built string is discarded for the fixed "23 59 59 +" text.
        return if (isSessionMaxDurationReached(startTimeMillis)) {
            "23" + App.instance().getString(CommonsR.string.TIME_UNIT_HOURS) + " " +
                "59" + App.instance().getString(CommonsR.string.TIME_UNIT_MINUTES) + " " +
                "59" + App.instance().getString(CommonsR.string.TIME_UNIT_SECONDS) + " +"
        } else {
            elapsedTimeString
        }
    }

    /**
     * Formats the span between two timestamps in ms with the same rules as updateElapsedTime.
     */
    fun setPassedTimeForOldPracticeDetail(startTimeMillis: Long, endDate: Long): String {
        val mills = (endDate - startTimeMillis)
        // A negative span, where end is before start, returns "0" with the timer-picker seconds
        // label, not the TIME_UNIT label.
        if (mills < 0) {
            return "0 " + App.instance().getString(CommonsR.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
        }
        val hour = TimeUnit.MILLISECONDS.toHours(mills)
        val min = TimeUnit.MILLISECONDS.toMinutes(mills) % 60
        val sec = TimeUnit.MILLISECONDS.toSeconds(mills) % 60

        val tempStrBuilder = StringBuilder()
        if (hour > 0) {
            tempStrBuilder.append("$hour" + App.instance().getString(CommonsR.string.TIME_UNIT_HOURS) + " ")
        }

        if (min > 0) {
            tempStrBuilder.append("$min" + App.instance().getString(CommonsR.string.TIME_UNIT_MINUTES) + " ")
        }

        if (min > 0) {
            if (sec > 0) {
                tempStrBuilder.append("$sec" + App.instance().getString(CommonsR.string.TIME_UNIT_SECONDS))
            }
        } else {
            tempStrBuilder.append("$sec" + App.instance().getString(CommonsR.string.TIME_UNIT_SECONDS))
        }

        val elapsedTimeString = tempStrBuilder.toString()

        // Compares against maxLimitForSession directly, which is the same test
        // isSessionMaxDurationReached makes.
        return if (mills >= maxLimitForSession) {
            "23" + App.instance().getString(CommonsR.string.TIME_UNIT_HOURS) + " " +
                "59" + App.instance().getString(CommonsR.string.TIME_UNIT_MINUTES) + " " +
                "59" + App.instance().getString(CommonsR.string.TIME_UNIT_SECONDS) + " +"
        } else {
            elapsedTimeString
        }
    }

    /**
     * Returns a Job polling once a second on the main thread. forgotSession only changes the title
     * once the goal is reached.
     */
    fun updateTimePassingForProgressBar(
        activity: AppCompatActivity,
        sessionDuration: TextView,
        sessionTitle: TextView,
        progressBar: ProgressBar,
        forgotSession: Boolean
    ): Job = activity.lifecycleScope.launch(Dispatchers.Main) {
        while (true) {
            // While paused nothing is redrawn, and the goal check below is skipped as well.
            if (TrackingManager.isTrackingPaused(activity)) {
                delay(1000)
                continue
            }
            updateElapsedTimeForProgressBar(
                TrackingManager.getTrackingPassedTimeWithoutPauseTime(activity, true),
                sessionDuration,
                sessionTitle,
                progressBar,
                TrackingManager.getTrackingGoalSession(activity)
            )
            delay(1000)
            // The views are redrawn again right after the delay so the goal-reached state shows
            // without waiting one more tick. The title is set here because
            // updateElapsedTimeForProgressBar leaves the title untouched once the goal is reached.
            if (TrackingManager.isReachedGoal(activity, true)) {
                updateElapsedTimeForProgressBar(
                    TrackingManager.getTrackingPassedTimeWithoutPauseTime(activity, true),
                    sessionDuration,
                    sessionTitle,
                    progressBar,
                    TrackingManager.getTrackingGoalSession(activity)
                )
                val resolveColorInt = ColorsUtil.resolveColorInt(activity, CommonsR.attr.SBTextColor)
                // The forgotten-session title and warning colour appear only when the caller
                // passed forgotSession and TrackingManager reports two hours since the last known
                // activity with a goal set. Otherwise the goal-reached title is shown.
                if (forgotSession && TrackingManager.is2HoursPassedFromLastKnownActivityWithGoalSet()) {
                    sessionTitle.text = activity.resources.getString(CommonsR.string.SESSION_FORGOTTEN_TITLE)
                    sessionTitle.setTextColor(activity.resources.getColor(ColorsUtil.getExpiredDealsValidationTextColor(activity)))
                } else {
                    sessionTitle.text = activity.resources.getString(CommonsR.string.PRACTICE_TRACKING_GOAL_REACHED)
                    sessionTitle.setTextColor(resolveColorInt)
                }
            }
        }
    }

    /**
     * startTimeMillis is the elapsed practice time in ms, not a clock time. goal is in minutes and
     * only feeds the progress percentage.
     */
    fun updateElapsedTimeForProgressBar(
        startTimeMillis: Long,
        timePassed: TextView,
        timePassedTitle: TextView,
        progressBar: ProgressBar,
        goal: Int
    ) {
        // Once the goal is reached, the bar is pinned at 100 and only the elapsed text and its
        // colour are updated; the title is left for the caller.
        if (TrackingManager.isReachedGoal(timePassed.context, true)) {
            timePassed.text = getTimePassed(startTimeMillis, timePassed.context)
            if (isSessionMaxDurationReached(TrackingManager.getTrackingPassedTimeWithoutPauseTime(App.instance(), true))) {
                timePassed.setTextColor(
                    App.instance().resources.getColor(
                        ColorsUtil.getExpiredDealsValidationTextColor(App.instance())
                    )
                )
            } else {
                timePassed.setTextColor(
                    ColorsUtil.resolveColorInt(timePassed.context, CommonsR.attr.trackingHighlightColor)
                )
            }
            progressBar.progress = 100
            return
        }
        // Remaining time uses the goal read from TrackingManager, not the goal parameter. Example:
        // a 60-minute goal with 900,000 ms elapsed leaves 3,600,000 - 900,000 = 2,700,000 ms,
        // shown as 45 minutes.
        val elapsedTime = TrackingManager.getTrackingGoalSession(timePassed.context) * 60000L - startTimeMillis
        val hour = TimeUnit.MILLISECONDS.toHours(elapsedTime)
        val min = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60
        val sec = TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60

        val tempStrBuilder = StringBuilder()
        if (hour > 0) {
            tempStrBuilder.append("$hour" + timePassed.context.getString(CommonsR.string.TIME_UNIT_HOURS) + " ")
        }

        if (min > 0) {
            tempStrBuilder.append("$min" + timePassed.context.getString(CommonsR.string.TIME_UNIT_MINUTES) + " ")
        }

        if (min > 0) {
            if (sec > 0) {
                tempStrBuilder.append("$sec" + timePassed.context.getString(CommonsR.string.TIME_UNIT_SECONDS))
            }
        } else {
            tempStrBuilder.append("$sec" + timePassed.context.getString(CommonsR.string.TIME_UNIT_SECONDS))
        }

        val remainingTime = tempStrBuilder.toString()

        // The remaining-time string is pasted in by a literal text replace of "%d", not by format
        // arguments.
        timePassedTitle.text = timePassed.context.getString(CommonsR.string.PRACTICE_TRACKING_REMAINING_TIME).replace("%d", remainingTime)

        val minute = 1000 * 60
        // Progress is the elapsed fraction of goal minutes times 100, truncated: 900,000 / (60,000
        // × 60) = 0.25, so 25.
        val progress = ((startTimeMillis.toFloat() / (minute * goal)) * 100).toInt()

        val elapsedTimeString = getTimePassed(startTimeMillis, timePassed.context)

        progressBar.progress = progress
        timePassed.text = elapsedTimeString

        // The warning colour depends on TrackingManager's current passed time, not on
        // startTimeMillis, so both must describe the same session.
        if (isSessionMaxDurationReached(TrackingManager.getTrackingPassedTimeWithoutPauseTime(timePassed.context, true))) {
            timePassed.setTextColor(
                timePassed.context.resources.getColor(
                    ColorsUtil.getExpiredDealsValidationTextColor(timePassed.context)
                )
            )
        } else {
            timePassed.setTextColor(
                ColorsUtil.resolveColorInt(timePassed.context, CommonsR.attr.trackingHighlightColor)
            )
        }
    }

    /**
     * Redraws the views for a finished session from its start and end timestamps in ms. The goal
     * check uses the span length and goal minutes; the remaining-time text uses goalInMillis.
     */
    fun updateElapsedTimeForProgressBarForOldSessionDetail(
        startTimeMillis: Long,
        endDate: Long,
        timePassed: TextView,
        timePassedTitle: TextView,
        progressBar: ProgressBar,
        goal: Int,
        goalInMillis: Long
    ) {
        val mills = (endDate - startTimeMillis)
        // A reached goal sets the bar to 100 and the goal-reached title, then returns before any
        // remaining-time text is built.
        if (TrackingManager.isReachedGoalForOldSession(mills, goal)) {
            timePassed.text = setPassedTimeForOldPracticeDetail(startTimeMillis, endDate)
            if (isSessionMaxDurationReached(mills)) {
                timePassed.setTextColor(
                    App.instance().resources.getColor(
                        ColorsUtil.getExpiredDealsValidationTextColor(App.instance())
                    )
                )
            } else {
                timePassed.setTextColor(
                    ColorsUtil.resolveColorInt(timePassed.context, CommonsR.attr.trackingHighlightColor)
                )
            }
            progressBar.progress = 100
            timePassedTitle.text = timePassedTitle.context.resources.getString(CommonsR.string.PRACTICE_TRACKING_GOAL_REACHED)
            return
        }

        // The remaining time is goalInMillis minus the end timestamp, and it is formatted with the
        // same hour/minute/second rules as the live view.
        val elapsedTime = goalInMillis - endDate
        val hour = TimeUnit.MILLISECONDS.toHours(elapsedTime)
        val min = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60
        val sec = TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60

        val tempStrBuilder = StringBuilder()
        if (hour > 0) {
            tempStrBuilder.append("$hour" + timePassed.context.getString(CommonsR.string.TIME_UNIT_HOURS) + " ")
        }

        if (min > 0) {
            tempStrBuilder.append("$min" + timePassed.context.getString(CommonsR.string.TIME_UNIT_MINUTES) + " ")
        }

        if (min > 0) {
            if (sec > 0) {
                tempStrBuilder.append("$sec" + timePassed.context.getString(CommonsR.string.TIME_UNIT_SECONDS))
            }
        } else {
            tempStrBuilder.append("$sec" + timePassed.context.getString(CommonsR.string.TIME_UNIT_SECONDS))
        }

        val remainingTime = tempStrBuilder.toString()

        timePassedTitle.text = timePassed.context.getString(CommonsR.string.PRACTICE_TRACKING_REMAINING_TIME).replace("%d", remainingTime)

        val minute = 1000 * 60
        // Same percentage as the live bar but based on the session span, e.g. 1,800,000 ms with a
        // 60-minute goal gives 50.
        val progress = ((mills.toFloat() / (minute * goal)) * 100).toInt()

        val elapsedTimeString = setPassedTimeForOldPracticeDetail(startTimeMillis, endDate)

        progressBar.progress = progress
        timePassed.text = elapsedTimeString

        if (isSessionMaxDurationReached(mills)) {
            timePassed.setTextColor(
                timePassed.context.resources.getColor(
                    ColorsUtil.getExpiredDealsValidationTextColor(timePassed.context)
                )
            )
        } else {
            timePassed.setTextColor(
                ColorsUtil.resolveColorInt(timePassed.context, CommonsR.attr.trackingHighlightColor)
            )
        }
    }

    /**
     * Same formatting and cap as updateElapsedTime, but the unit strings come from the given
     * context instead of App.instance().
     */
    private fun getTimePassed(startedTime: Long, context: Context): String {
        val elapsedTime = startedTime
        val hour = TimeUnit.MILLISECONDS.toHours(elapsedTime)
        val min = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60
        val sec = TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60

        val tempStrBuilder = StringBuilder()
        if (hour > 0) {
            tempStrBuilder.append("$hour" + context.getString(CommonsR.string.TIME_UNIT_HOURS) + " ")
        }

        if (min > 0) {
            tempStrBuilder.append("$min" + context.getString(CommonsR.string.TIME_UNIT_MINUTES) + " ")
        }

        if (min > 0) {
            if (sec > 0) {
                tempStrBuilder.append("$sec" + context.getString(CommonsR.string.TIME_UNIT_SECONDS))
            }
        } else {
            tempStrBuilder.append("$sec" + context.getString(CommonsR.string.TIME_UNIT_SECONDS))
        }

        val elapsedTimeString = tempStrBuilder.toString()
        return if (isSessionMaxDurationReached(startedTime)) {
            "23" + context.getString(CommonsR.string.TIME_UNIT_HOURS) + " " +
                "59" + context.getString(CommonsR.string.TIME_UNIT_MINUTES) + " " +
                "59" + context.getString(CommonsR.string.TIME_UNIT_SECONDS) + " +"
        } else {
            elapsedTimeString
        }
    }

    /**
     * Uses whole seconds (the ms remainder is truncated) and spells out units with the
     * timer-picker labels. Example: 90,000 ms gives "1 min 30 sec" and 3,600,000 ms gives "1 hr "
     * (with the app's labels).
     */
    fun getPracticeDurationForPreEndScreen(practicedTime: Long): String {
        val practiceTimeValue = (practicedTime / 1000).toInt()
        val practiceTimeHours = practiceTimeValue / 3600
        var practiceTimeMinutes = practiceTimeValue % 3600 / 60
        var practiceTimeSecondes = practiceTimeValue % 60

        // A negative input, e.g. -5,000 ms giving -5 seconds, returns "0" with the seconds label
        // instead of negative parts.
        return if (practiceTimeValue < 0 || practiceTimeHours < 0 || practiceTimeMinutes < 0 || practiceTimeSecondes < 0) {
            "0 " + App.instance().getString(CommonsR.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
        } else {
            val temp2StrBuilder = StringBuilder()
            practiceTimeMinutes += (practiceTimeSecondes / 60)
            practiceTimeSecondes %= 60
            if (practiceTimeHours > 0) {
                temp2StrBuilder.append(
                    "$practiceTimeHours" +
                        " " +
                        App.instance().getString(CommonsR.string.TIME_FORMAT_HR) + " "
                )
            }
            // Minutes are shown when non-zero, or when both hours and seconds are 0.
            if (practiceTimeMinutes > 0 || practiceTimeHours == 0 && practiceTimeSecondes == 0) {
                temp2StrBuilder.append(
                    "$practiceTimeMinutes" + " " +
                        App.instance().getString(CommonsR.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN) + " "
                )
            }
            // Seconds are shown when non-zero, or when both hours and minutes are 0, so an input
            // under one minute always shows seconds.
            if (practiceTimeSecondes > 0 || practiceTimeHours == 0 && practiceTimeMinutes == 0) {
                temp2StrBuilder.append(
                    "$practiceTimeSecondes" + " " +
                        App.instance().getString(CommonsR.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
                )
            }
            val practicedString = temp2StrBuilder.toString()

            // Over the limit the fixed 23/59/59 text is returned without the trailing "+" that the
            // other formatters add.
            if (isSessionMaxDurationReached(practicedTime)) {
                "23 " + App.instance().getString(CommonsR.string.TIME_FORMAT_HR) + " " +
                    "59 " + App.instance().getString(CommonsR.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN) + " " +
                    "59 " + App.instance().getString(CommonsR.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
            } else {
                practicedString
            }
        }
    }

    /**
     * Goal minutes to display text. 60 gives "1 hour", 90 gives "1 hour 30 minutes" and 120 gives
     * "2 hour 0 minutes" with the app's labels. Values outside 60..240, such as 30 or 300, stay in
     * minutes.
     */
    fun getGoalInHourMinuteFormat(goalInMinute: Int): String {
        return if (goalInMinute == 60) {
            "1" + " " + App.instance().getString(CommonsR.string.PRACTICE_TRACKING_TOTAL_HOUR)
        } else if (goalInMinute in 61..240) {
            val hour = goalInMinute / 60
            val mins = goalInMinute % 60
            "$hour" + " " + App.instance().getString(CommonsR.string.PRACTICE_TRACKING_TOTAL_HOUR) + " " + "$mins" + " " + App.instance()
                .getString(CommonsR.string.PRACTICE_TRACKING_TOTAL_MINUTES)
        } else {
            "$goalInMinute" + " " + App.instance().getString(CommonsR.string.PRACTICE_TRACKING_TOTAL_MINUTES)
        }
    }

    /**
     * True from 86,399,000 ms upward. Every formatter here uses this to switch to the fixed
     * 23:59:59 text, and the views use it to switch to the warning colour.
     */
    fun isSessionMaxDurationReached(timePassed: Long): Boolean {
        return timePassed >= maxLimitForSession
    }
}
