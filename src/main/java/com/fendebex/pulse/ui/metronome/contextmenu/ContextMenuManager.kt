/*
 * Keeps the metronome's modifier settings in shared preferences: which modifier is active, plus
 * the song duration, stopwatch, tempo change and beats trainer values. Each property getter reads
 * its stored value with a default, and each setter writes straight back, so no field caches a
 * value. A single instance comes from getInstance, and its first construction clears the stopwatch
 * counters when playback is not running. calculateTempoChangeLimit moves the stored limit at least
 * one increment beyond the current tempo. handleChangeBpm then steps the tempo toward that limit,
 * clamps at it, and returns -1f once it has been reached.
 */
package com.fendebex.pulse.ui.metronome.contextmenu

import com.fendebex.commons.util.ConvertUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType

class ContextMenuManager private constructor(
    isPlaying: Boolean
) {
    /**
     * Runs only on the first construction, because later getInstance calls return the existing
     * instance and ignore their isPlaying argument.
     */
    init {
        if (!isPlaying) resetStopwatch()
    }

    companion object {
        /**
         * Volatile, so a thread reading the reference sees an instance assigned by another thread.
         */
        @Volatile
        private var instance: ContextMenuManager? = null

        /**
         * Synchronized makes the null check and the creation one step, so two threads cannot each
         * build an instance.
         */
        @Synchronized
        fun getInstance(isPlaying: Boolean): ContextMenuManager =
            instance ?: ContextMenuManager(isPlaying).also { instance = it }

        /**
         * These defaults are what the getters return when their preference key has never been
         * written.
         */
        val METRONOME_MODIFIER_TYPE_DEFAULT = MetronomeModifierType.NONE
        val CONTEXT_MENU_OPTION_DEFAULT = ContextMenuOption.OFF

        const val DURATION_MINUTES_DEFAULT = 1
        const val DURATION_SECONDS_DEFAULT = 0
        const val DURATION_BARS_DEFAULT = 10
        const val GOAL_DURATION_MINUTES_DEFAULT = 0
        const val STOPWATCH_BARS_DEFAULT = 0
        const val TEMPO_CHANGE_INC_BPM_DEFAULT = 1
        const val TEMPO_CHANGE_EVERY_BARS_DEFAULT = 1
        const val TEMPO_CHANGE_EVERY_SECONDS_DEFAULT = 5
        const val TEMPO_CHANGE_LIMIT_DEFAULT = 400
        const val BEATS_TRAINER_BARS_DEFAULT = 1
        const val BEATS_TRAINER_SECONDS_DEFAULT = 10
    }

    /**
     * Stored as the enum's int value under its key and turned back into the enum through fromInt
     * on every read.
     */
    var modifierType: MetronomeModifierType
        get() = MetronomeModifierType.fromInt(
            SharedPreferencesUtils.getInt(
                App.instance(),
                "metronome_modifier_type",
                METRONOME_MODIFIER_TYPE_DEFAULT.value
            )
        )
        set(value) = SharedPreferencesUtils.setInt(
            App.instance(),
            "metronome_modifier_type",
            value.value
        )

    var songDurationOption: ContextMenuOption
        get() = ContextMenuOption.fromInt(
            SharedPreferencesUtils.getInt(
                App.instance(),
                "song_duration_option",
                CONTEXT_MENU_OPTION_DEFAULT.value
            )
        )
        set(value) = SharedPreferencesUtils.setInt(
            App.instance(),
            "song_duration_option",
            value.value
        )

    var durationBars: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "duration_bars",
            DURATION_BARS_DEFAULT
        )
        set(value) = SharedPreferencesUtils.setInt(App.instance(), "duration_bars", value)

    var durationSeconds: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "duration_seconds",
            DURATION_SECONDS_DEFAULT
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "duration_seconds", value)

    var durationMinutes: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "duration_minutes",
            DURATION_MINUTES_DEFAULT
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "duration_minutes", value)

    var goalDurationMinutes: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "goal_duration_minutes",
            GOAL_DURATION_MINUTES_DEFAULT
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "goal_duration_minutes", value)

    var stopwatchOption: ContextMenuOption
        get() = ContextMenuOption.fromInt(
            SharedPreferencesUtils.getInt(
                App.instance(),
                "stopwatch_option",
                CONTEXT_MENU_OPTION_DEFAULT.value
            )
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "stopwatch_option", value.value)

    var stopwatchBars: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "stopwatch_bars",
            STOPWATCH_BARS_DEFAULT
        )
        set(value) = SharedPreferencesUtils.setInt(App.instance(), "stopwatch_bars", value)

    /**
     * Falls back to a literal 0 rather than a named default, and incStopwatchTime advances it by
     * one per call.
     */
    var stopWatchTime: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "stopwatch_time",
            0
        )
        set(value) = SharedPreferencesUtils.setInt(App.instance(), "stopwatch_time", value)

    /**
     * Reads as true until something stores false.
     */
    var isResetEachPlayback: Boolean
        get() = SharedPreferencesUtils.getBoolean(
            App.instance(),
            "reset_each_playback",
            true
        )
        set(value) = SharedPreferencesUtils.setBoolean(
            App.instance(),
            "reset_each_playback",
            value
        )

//region Tempo Change

    /// BPM mode ///
    var tempoChangeOption: ContextMenuOption
        get() = ContextMenuOption.fromInt(
            SharedPreferencesUtils.getInt(
                App.instance(),
                "tempo_change_option",
                CONTEXT_MENU_OPTION_DEFAULT.value
            )
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "tempo_change_option", value.value)

    var tempoChangeIncBpm: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "tempo_change_inc_bpm",
            TEMPO_CHANGE_INC_BPM_DEFAULT
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "tempo_change_inc_bpm", value)

    var tempoChangeEveryBars: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "tempo_change_every_bars",
            TEMPO_CHANGE_EVERY_BARS_DEFAULT
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "tempo_change_every_bars", value)

    var tempoChangeEverySeconds: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "tempo_change_every_seconds",
            TEMPO_CHANGE_EVERY_SECONDS_DEFAULT
        )
        set(value) =
            SharedPreferencesUtils.setInt(
                App.instance(),
                "tempo_change_every_seconds",
                value
            )

    var tempoChangeLimit: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "tempo_change_limit",
            TEMPO_CHANGE_LIMIT_DEFAULT
        )
        set(value) =
            SharedPreferencesUtils.setInt(App.instance(), "tempo_change_limit", value)

    /**
     * Falls back to 120f when no value has been saved.
     */
    var oldBpm: Float
        get() = SharedPreferencesUtils.getFloat(App.instance(), "tempo_change_old_bpm", 120f)
        set(value) =
            SharedPreferencesUtils.setFloat(App.instance(), "tempo_change_old_bpm", value)
// endregion

    var beatsTrainerOption: ContextMenuOption
        get() = ContextMenuOption.fromInt(
            SharedPreferencesUtils.getInt(
                App.instance(),
                "beats_trainer_option",
                CONTEXT_MENU_OPTION_DEFAULT.value
            )
        )
        set(value) = SharedPreferencesUtils.setInt(
            App.instance(),
            "beats_trainer_option",
            value.value
        )

    var beatsTrainerNormalBars: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "beats_trainer_normal_bars",
            BEATS_TRAINER_BARS_DEFAULT
        )
        set(value) = SharedPreferencesUtils.setInt(
            App.instance(),
            "beats_trainer_normal_bars",
            value
        )

    /**
     * The key string is kept as written; renaming it would make previously saved values fall back
     * to the default.
     */
    var beatsTrainerMutedBars: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "beats_muted_normal_bars",
            BEATS_TRAINER_BARS_DEFAULT
        )
        set(value) = SharedPreferencesUtils.setInt(
            App.instance(),
            "beats_muted_normal_bars",
            value
        )

    var beatsTrainerNormalSeconds: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "beats_trainer_normal_seconds",
            BEATS_TRAINER_SECONDS_DEFAULT
        )
        set(value) = SharedPreferencesUtils.setInt(
            App.instance(),
            "beats_trainer_normal_seconds",
            value
        )

    var beatsTrainerMutedSeconds: Int
        get() = SharedPreferencesUtils.getInt(
            App.instance(),
            "beats_muted_normal_seconds",
            BEATS_TRAINER_SECONDS_DEFAULT
        )
        set(value) = SharedPreferencesUtils.setInt(
            App.instance(),
            "beats_muted_normal_seconds",
            value
        )

    /**
     * Recomputed on every read from the two stored values: the minutes converted by
     * ConvertUtils.minutesToSecond plus the leftover seconds.
     */
    val durationTotalSeconds: Int
        get() = ConvertUtils.minutesToSecond(durationMinutes) + durationSeconds

    /**
     * A preference read followed by a write, so the increment is not atomic if two threads call it
     * together.
     */
    fun incStopwatchBar() {
        stopwatchBars += 1
    }

    fun incStopwatchTime() {
        stopWatchTime += 1
    }

    /**
     * Zeroes both counters together; init calls this when the first instance is made while
     * playback is stopped.
     */
    fun resetStopwatch() {
        stopwatchBars = 0
        stopWatchTime = 0
    }

    /**
     * Clears only the active modifier and the four on/off options; durations, tempo steps and
     * trainer counts stay as stored.
     */
    fun offModifier() {
        modifierType = MetronomeModifierType.NONE
        songDurationOption = ContextMenuOption.OFF
        stopwatchOption = ContextMenuOption.OFF
        tempoChangeOption = ContextMenuOption.OFF
        beatsTrainerOption = ContextMenuOption.OFF
    }

    /**
     * Moves the limit so it lies beyond the current tempo in the direction of change. With current
     * 120 and increment 5, a limit of 100 becomes 125; with increment -3, a limit of 130 becomes
     * 117. A zero increment takes the else branch, which lowers a limit above the current tempo
     * down to the tempo itself.
     */
    fun calculateTempoChangeLimit(currentBpm: Float) {
        // The sign of the increment decides whether the limit works as a ceiling (positive) or a
        // floor (zero or negative).
        if (tempoChangeIncBpm > 0) {
            if (tempoChangeLimit < currentBpm + tempoChangeIncBpm) {
                // toInt truncates the fraction, so 120.7 with increment 5 stores 125.
                tempoChangeLimit = currentBpm.toInt() + tempoChangeIncBpm
            }
        } else {
            if (tempoChangeLimit > currentBpm + tempoChangeIncBpm) {
                tempoChangeLimit = currentBpm.toInt() + tempoChangeIncBpm
            }
        }
    }

    /**
     * -1f to stop
     */
    fun handleChangeBpm(currentBpm: Float): Float =
        (currentBpm + tempoChangeIncBpm).let { newBpm ->
            when {
                // Already at or beyond the limit in the direction of travel, so stop. With a zero
                // increment no branch matches, and the tempo comes back unchanged.
                tempoChangeIncBpm > 0 && currentBpm >= tempoChangeLimit -> -1F
                tempoChangeIncBpm < 0 && currentBpm <= tempoChangeLimit -> -1F
                // A step that would overshoot lands exactly on the limit. For example, current
                // 398, increment 5 and limit 400 give 400f, and the next call with 400 returns
                // -1f.
                tempoChangeIncBpm > 0 && newBpm > tempoChangeLimit -> tempoChangeLimit.toFloat()
                tempoChangeIncBpm < 0 && newBpm < tempoChangeLimit -> tempoChangeLimit.toFloat()

                else -> newBpm
            }
        }
}
