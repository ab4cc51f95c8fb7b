/*
 * Holds the metronome screen's state as LiveData and runs the practice modifiers (tempo change,
 * beats trainer, stopwatch, song duration) and the loading of set-list songs from the Parse local
 * datastore. Playback events come in through handleOffscreenPlaybackStateChanged,
 * handleCountInFinished and handleBarChange. These check isPlaying, the count-in status and the
 * selected page, then dispatch on contextMenuManager's modifierType. BY_BAR handlers count bars in
 * countBar, and BY_TIME handlers run SbStopwatch or CountDownTimer instances kept in fields. The
 * handlers change composeBpm, isMuted or isPlaying and refresh the info strings the views observe.
 * contextMenuManager must be assigned before most handlers run, because many of them dereference
 * it with !!.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.os.CountDownTimer
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.ParseQuery
import com.fendebex.commons.util.ConvertUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.Rhythm
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.SbStopwatch
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Date
import java.util.IllegalFormatConversionException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Code on the main thread writes LiveData with .value. Code that runs in IO coroutines, or that
 * may be called from any thread, uses postValue, because LiveData.setValue is only allowed on the
 * main thread.
 */
class MetronomeViewModel : ViewModel() {

    val BPM_STEP_BY_FOOT_PEDAL = 1
    /**
     * LOAD_PAGE and COMPOSE_PAGE are compared against currentTabPosition and selectedPage.
     * Modifier handlers only act when selectedPage equals COMPOSE_PAGE.
     */
    val LOAD_PAGE = 1
    var COMPOSE_PAGE = 0
        private set
    val PROGRESSBAR_PIXELS = 2000

    var initialised: Boolean = false
    var countInProcessed = MutableLiveData(false)
    var songDurationEnabled = MutableLiveData(false)
    var editBpmKeyboardDisplayed = MutableLiveData(false)
    var countSongDurationString = MutableLiveData("")
    var totalSongDurationString = MutableLiveData("")
    var soungDurationProgress = MutableLiveData(0)
    var timeSignatureDialogDisplayed = MutableLiveData(false)
    var subdivisionDialogDisplayed = MutableLiveData(false)
    public var isFromJni: Boolean = false
    /**
     * Starts at -1, which matches neither page constant, so no modifier handler acts until a page
     * has been selected.
     */
    var selectedPage: Int = -1
    var currentTabPosition: Int = -1
    var newAccents = MutableLiveData(intArrayOf())
    var tempAccents = intArrayOf()
    var newAccent = MutableLiveData<Pair<Int, Int>>()
    var footPedalEnable = false
    var footPedalKeyUpEvent = MutableLiveData<Int>()
    var footPedalKeyDownEvent = MutableLiveData<Int>()
    var timeSignatureChanged = MutableLiveData(false)
    var subDivisionChanged = MutableLiveData(false)
    var updateSetlistDataFromRequest: Boolean = false
        private set
    var loadBpm = MutableLiveData(0.0f)
    var composeBpm = MutableLiveData(0.0f)
    var bpmPrescalar = MutableLiveData(1)
    var countInEnabled: Boolean = false
    var tickBean = MutableLiveData<TickBean>()
    var composeRhythm = MutableLiveData(Rhythm())
    var loadRhythm = MutableLiveData<Rhythm>()
    var isPlaying = MutableLiveData(false)
    var isPlayerInForeground = MutableLiveData(false)
    var isMuted = MutableLiveData(false)
    var aPresetIsLoaded = MutableLiveData(false)
    var abletonLinkEnabled = MutableLiveData(false)
    var abletonLinkConnected = MutableLiveData(false)
    var openPaywall = MutableLiveData(false)
    var midiExternalSyncEnabled = MutableLiveData(false)

    var abletonPhase = MutableLiveData(0.0f)
    var abletonPreroll = MutableLiveData(false)

    fun handlePhase(phase: Float) {
        abletonPhase.value = phase
    }

    /**
     * This is the count-in gate for the modifiers. With count-in disabled it always passes. With
     * count-in enabled, countInProcessed must be exactly true, so a null value counts as not yet
     * processed.
     */
    fun getCountInProcessedStatus() : Boolean {
        if (countInEnabled) {
            return countInProcessed.value == true
        } else {
            return true
        }
    }

    var isSongsLoaded = MutableLiveData<Boolean>()

    var isBpmFromService: Boolean = false
    var modifierType = MutableLiveData(MetronomeModifierType.NONE)
    var openContextSubMenuDialog = MutableLiveData(false)
    var tempoChangeOption = MutableLiveData(ContextMenuOption.OFF)
    var beatsTrainerOption = MutableLiveData(ContextMenuOption.OFF)
    var stopWatchOption = MutableLiveData(ContextMenuOption.OFF)
    var songDurationOption = MutableLiveData(ContextMenuOption.OFF)
    /**
     * Supplies every modifier setting: options, bar and second counts, limits, elapsed stopwatch
     * time and the saved BPM. Many methods read it with !! and throw while it is still null.
     */
    var contextMenuManager: ContextMenuManager? = null
    /**
     * Counts bars since the last reset. The tempo-change, beats-trainer and song-duration bar
     * handlers all share it, and each one resets it to 0 at its own boundary.
     */
    var countBar = MutableLiveData(0)
    var beatProgress = MutableLiveData(0)

    var tempoChangeInfo = MutableLiveData("")
    var stopwatchInfo = MutableLiveData("")
    var mutedBeatsInfo = MutableLiveData("")

    var countMinute = MutableLiveData(0)
    var countSecond = MutableLiveData(0)
    var tempoChangeLimitReached = MutableLiveData(false)
    var tapHelper = TapHelper()
    /**
     * Main periodic timer for whichever BY_TIME modifier is active. It is replaced on each start
     * and set to null by stopStopwatch.
     */
    private var sbStopwatch: SbStopwatch? = null
    /**
     * Secondary timer, used only by tempo change by time, that advances the manager's elapsed
     * seconds for the countdown text.
     */
    private var sbBpmTimeStopwatch: SbStopwatch? = null
    private var songDurationTimer: CountDownTimer? = null

    /**
     * Picks the tempo-change text from the manager's own option, not from the tempoChangeOption
     * LiveData. With no manager it returns without touching tempoChangeInfo.
     */
    fun handleUpdateTempoChangeInfoView() {
        val member = contextMenuManager ?: return
        when (member.tempoChangeOption) {
            ContextMenuOption.BY_BAR -> {
                tempoChangeInfo.value = getTempoChangeByBarInfoText()
            }

            ContextMenuOption.BY_TIME -> {
                tempoChangeInfo.value = getTempoChangeByTimeInfoText()
            }

            else -> {
                tempoChangeInfo.value = ""
            }
        }
    }

    /**
     * Builds either the text for the next BPM and the bars left until it, or the limit-reached
     * text. It also sets tempoChangeLimitReached as a side effect. Returns an empty string when
     * there is no manager or composeBpm is null.
     */
    fun getTempoChangeByBarInfoText(): String {
        var bpmStr = ""
        val member = contextMenuManager ?: return bpmStr

        // The next BPM is truncated to an Int. For example, composeBpm 120.5 with an increment of
        // 5 gives 125.
        val bpmIncValue = composeBpm.value?.let { (it + member.tempoChangeIncBpm).toInt() } ?: return bpmStr

        // The limit is an upper bound for positive increments and a lower bound for negative ones.
        // Example: 120 BPM, +5, limit 140 gives 125, within the limit. At 138 BPM the same
        // settings give 143, so the limit text is shown.
        val withinLimit = (member.tempoChangeIncBpm > 0 && bpmIncValue <= member.tempoChangeLimit) ||
            (member.tempoChangeIncBpm < 0 && bpmIncValue >= member.tempoChangeLimit)
        if (!withinLimit) {
            bpmStr = String.format(
                Locale.getDefault(),
                MetronomeResRepo.METRONOME_INCREASE_BPM_LIMIT_REACHED,
                member.tempoChangeLimit,
            )
            tempoChangeLimitReached.value = true

        } else {
            // Bars left until the next change. Changing every 4 bars with countBar at 1 gives 3,
            // shown with the plural bar label. countBar must not be null here.
            val bar = member.tempoChangeEveryBars - countBar.value!!
            val barText = if (bar == 1) {
                MetronomeResRepo.PICKER_OPTION_ONE_BAR
            } else {
                MetronomeResRepo.PICKER_OPTION_BARS
            }
            // Placeholders are filled by text replacement, not by String.format. The BPM goes
            // wherever %d appears and the bar phrase wherever %s appears, including repeated
            // occurrences.
            bpmStr = MetronomeResRepo.TEMPO_CHANGE_DESCRIPTION_ANDROID.replace("%d", bpmIncValue.toString())
            bpmStr = bpmStr.replace("%s", "$bar $barText")
            tempoChangeLimitReached.value = false
        }

        return bpmStr
    }

    /**
     * Same shape as the by-bar text, but the countdown is in seconds and comes from the manager's
     * stopWatchTime, and the result is built with String.format.
     */
    fun getTempoChangeByTimeInfoText(): String {
        var bpmStr = ""
        var readTxt = ""
        val member = contextMenuManager ?: return bpmStr

        val bpmIncValue = composeBpm.value?.let { (it + member.tempoChangeIncBpm).toInt() } ?: return bpmStr

        val withinLimit = (member.tempoChangeIncBpm > 0 && bpmIncValue <= member.tempoChangeLimit) ||
            (member.tempoChangeIncBpm < 0 && bpmIncValue >= member.tempoChangeLimit)
        if (!withinLimit) {
            bpmStr = String.format(
                Locale.getDefault(),
                MetronomeResRepo.METRONOME_INCREASE_BPM_LIMIT_REACHED,
                member.tempoChangeLimit
            )
            tempoChangeLimitReached.value = true

        } else {
            // Seconds left in the current interval, capped at the interval length. With a 10 s
            // interval, stopWatchTime 1 gives 10. stopWatchTime 0 would give 11, which is clamped
            // to 10.
            var second = (member.tempoChangeEverySeconds - member.stopWatchTime + 1)
            if (second > member.tempoChangeEverySeconds) {
                second = member.tempoChangeEverySeconds
            }

            val secondText = MetronomeResRepo.METRONOME_TIMER_PICKER_OPTION_TIME_SEC

            try {
                readTxt = MetronomeResRepo.TEMPO_CHANGE_DESCRIPTION_ANDROID

                // Passes the seconds phrase first and the BPM second as format arguments. A
                // conversion mismatch is caught and leaves the result empty, while
                // tempoChangeLimitReached is still cleared.
                bpmStr = String.format(
                    Locale.getDefault(),
                    readTxt,
                    "$second $secondText",
                    bpmIncValue,
                )
            } catch (e: IllegalFormatConversionException) {
            }
            tempoChangeLimitReached.value = false
        }

        return bpmStr
    }

    /**
     * Adds one bar to countBar. Every tempoChangeEveryBars bars it resets the count and asks the
     * manager for a new BPM. Example: changing every 4 bars, the fourth call makes countBar 4; 4 %
     * 4 == 0, so the BPM is updated and countBar returns to 0.
     */
    fun handlePlaySongTempoChangeByBar() {
        if (!isPlaying.value!!) return

        if (countBar.value != null) {
            countBar.value = countBar.value!! + 1
            if (countBar.value!! % contextMenuManager!!.tempoChangeEveryBars == 0) {
                countBar.value = 0

                val bpm = contextMenuManager?.handleChangeBpm(composeBpm.value!!)
                // A result of -1.0f from handleChangeBpm is treated as no change, so composeBpm
                // keeps its value.
                if (bpm != -1.0f) {
                    composeBpm.value = bpm
                }
            }
        }
        // The text is refreshed on every bar so the remaining-bar countdown moves, even when no
        // change happened.
        handleUpdateTempoChangeInfoView()
    }

    /**
     * Restarts the two tempo-change timers. When not playing, it only stops them.
     */
    fun handlePlaySongTempoChangeByTime() {
        if (!isPlaying.value!!) {
            stopStopwatch()
            return
        }

        // Stopping earlier timers first keeps repeated starts from leaving two stopwatches firing
        // at once.
        stopStopwatch()
        contextMenuManager?.let { member: ContextMenuManager ->
            sbStopwatch = SbStopwatch(member.tempoChangeEverySeconds, object : SbStopwatch.SbStopwatchListener {
                override fun onTick() {
                    val bpm = member.handleChangeBpm(composeBpm.value!!)
                    if (bpm != -1.0f) {
                        composeBpm.value = bpm
                    }
                    member.resetStopwatch()
                    handleUpdateTempoChangeInfoView()
                }
            })

            member.resetStopwatch()
            // Elapsed time starts at 1, not 0. With the formula in getTempoChangeByTimeInfoText,
            // the first text then shows the full interval: 10 - 1 + 1 = 10.
            member.incStopwatchTime()
            // Created without an explicit interval. Each tick adds to the manager's elapsed time
            // and redraws the countdown text.
            sbBpmTimeStopwatch = SbStopwatch(object : SbStopwatch.SbStopwatchListener {
                override fun onTick() {
                    member.incStopwatchTime()
                    handleUpdateTempoChangeInfoView()
                }
            }).also { it.start() }
            sbStopwatch?.start()

            // beatProgress receives the interval length in seconds.
            beatProgress.value = member.tempoChangeEverySeconds
        }
    }

    /**
     * Stops and discards both timers, then zeroes the manager's elapsed stopwatch time. Needs
     * contextMenuManager to be set, because of the !!.
     */
    fun stopStopwatch() {
        sbStopwatch?.let { stopwatch: SbStopwatch ->
            stopwatch.stop()
            sbStopwatch = null
        }

        sbBpmTimeStopwatch?.let { stopwatch: SbStopwatch ->
            stopwatch.stop()
            sbBpmTimeStopwatch = null
        }

        contextMenuManager!!.resetStopwatch()
    }

    /**
     * Stops the timers but keeps both references and the manager's elapsed time. This way a
     * stopwatch count that is not reset each playback survives a stop.
     */
    fun pauseStopwatch() {
        sbStopwatch?.stop()
        sbBpmTimeStopwatch?.stop()
    }

    /**
     * Reads the option from the beatsTrainerOption LiveData rather than from the manager, and
     * clears the text for any other option.
     */
    fun handleUpdateMutedBeatsInfoView() {
        when (beatsTrainerOption.value) {
            ContextMenuOption.BY_BAR -> {
                mutedBeatsInfo.value = getMutedBeatsByBarInfoText()
            }

            ContextMenuOption.BY_TIME -> {
                mutedBeatsInfo.value = getMutedBeatsByTimeInfoText()
            }

            else -> {
                mutedBeatsInfo.value = ""
            }
        }
    }

    /**
     * Fills the template with the normal bar count, its label, the muted bar count and its label.
     * A count of exactly 1 gets the singular label. A format mismatch is printed and gives an
     * empty string.
     */
    private fun getMutedBeatsByBarInfoText(): String {
        val readTxt = MetronomeResRepo.MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION_ANDROID
        val normalBarText = if (contextMenuManager!!.beatsTrainerNormalBars == 1) {
            MetronomeResRepo.PICKER_OPTION_ONE_BAR
        } else {
            MetronomeResRepo.PICKER_OPTION_BARS
        }
        val mutedBarText = if (contextMenuManager!!.beatsTrainerMutedBars == 1) {
            MetronomeResRepo.PICKER_OPTION_ONE_BAR
        } else {
            MetronomeResRepo.PICKER_OPTION_BARS
        }
        return try {
            String.format(
                Locale.getDefault(),
                readTxt,
                contextMenuManager!!.beatsTrainerNormalBars,
                normalBarText,
                contextMenuManager!!.beatsTrainerMutedBars,
                mutedBarText
            )
        } catch (e: IllegalFormatConversionException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Same argument layout as the by-bar text, but with second counts. The same seconds label is
     * used for both values.
     */
    private fun getMutedBeatsByTimeInfoText(): String {
        val readTxt = MetronomeResRepo.MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION_ANDROID
        val secondText = MetronomeResRepo.METRONOME_TIMER_PICKER_OPTION_TIME_SEC
        return try {
            String.format(
                Locale.getDefault(),
                readTxt,
                contextMenuManager!!.beatsTrainerNormalSeconds,
                secondText,
                contextMenuManager!!.beatsTrainerMutedSeconds,
                secondText
            )
        } catch (e: IllegalFormatConversionException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Alternates between an unmuted phase and a muted phase, measured in bars. Example: with 4
     * normal and 2 muted bars, the fourth unmuted bar sets isMuted true and countBar to 0. Two
     * bars later isMuted is false again.
     */
    fun handlePlaySongBeatsTrainerByBar() {
        if (isPlaying.value!!) {
            if (countBar.value != null) {
                countBar.value = countBar.value!! + 1
                if (isMuted.value!!) {
                    if (countBar.value == contextMenuManager!!.beatsTrainerMutedBars) {
                        isMuted.value = false
                        countBar.value = 0
                    }
                } else {
                    if (countBar.value == contextMenuManager!!.beatsTrainerNormalBars) {
                        isMuted.value = true
                        countBar.value = 0
                    }
                }
            }
        }
    }

    /**
     * While playing, starts a fresh stopwatch that toggles isMuted each time it fires. When not
     * playing, it unmutes and stops the timers, so the next start begins unmuted.
     */
    fun handlePlaySongBeatsTrainerByTime() {
        if (isPlaying.value!!) {
            stopStopwatch()

            val listener = object : SbStopwatch.SbStopwatchListener {
                override fun onTick() {
                    if (isMuted.value!!) {
                        isMuted.value = false
                        // After toggling, sets the interval to the length of the phase just
                        // entered. Example: with 8 normal and 4 muted seconds, muting sets 4 and
                        // unmuting sets 8 again.
                        sbStopwatch?.intervalSecond = (contextMenuManager!!.beatsTrainerNormalSeconds)
                    } else {
                        isMuted.value = true
                        sbStopwatch?.intervalSecond = (contextMenuManager!!.beatsTrainerMutedSeconds)
                    }
                }
            }

            // The first phase is unmuted, so the first interval is the normal seconds.
            sbStopwatch = SbStopwatch(
                contextMenuManager!!.beatsTrainerNormalSeconds,
                listener
            ).also { it.start() }
        } else {
            isMuted.value = false
            stopStopwatch()
        }
    }

    /**
     * BY_BAR shows stopwatchBars with a singular or plural label. BY_TIME splits stopWatchTime
     * into hours, minutes and seconds and drops leading zero units: 3725 gives 1h 2m 5s, 65 gives
     * 1m 5s, 42 gives 42s. Other options leave stopwatchInfo unchanged.
     */
    fun handleUpdateStopwatchCountView() {
        when (contextMenuManager!!.stopwatchOption) {
            ContextMenuOption.BY_BAR -> {
                val barText = if (contextMenuManager!!.stopwatchBars == 1) {
                    MetronomeResRepo.PICKER_OPTION_ONE_BAR
                } else {
                    MetronomeResRepo.PICKER_OPTION_BARS
                }
                stopwatchInfo.value = String.format(
                    Locale.getDefault(),
                    "%d %s",
                    contextMenuManager!!.stopwatchBars,
                    barText
                )
            }
            ContextMenuOption.BY_TIME -> {
                var str = ""
                val sec = contextMenuManager!!.stopWatchTime
                val hr = sec / 3600
                val min = (sec % 3600) / 60
                val second = sec % 60
                if (hr == 0) {
                    str = if (min == 0) {
                        String.format(Locale.getDefault(), "%ds", second)
                    } else {
                        String.format(Locale.getDefault(), "%dm %ds", min, second)
                    }
                } else {
                    str = String.format(Locale.getDefault(), "%dh %dm %ds", hr, min, second)
                }
                stopwatchInfo.value = str
            }
            else -> {}
        }
    }

    /**
     * Zeroes the elapsed time first only when reset each playback is set. It then starts a
     * stopwatch whose ticks add to the manager's time and redraw the text.
     */
    fun handlePlaySongStopwatchByTime() {
        if (contextMenuManager!!.isResetEachPlayback) {
            contextMenuManager!!.resetStopwatch()
            handleUpdateStopwatchCountView()
        }

        val listener = object : SbStopwatch.SbStopwatchListener {
            override fun onTick() {
                contextMenuManager!!.incStopwatchTime()
                handleUpdateStopwatchCountView()
            }
        }
        sbStopwatch = SbStopwatch(listener).also { it.start() }
    }

    /**
     * Bar-based stopwatch: adds one bar on the manager per call while playing.
     */
    private fun handlePlaySongStopwatchByBar() {
        if (!isPlaying.value!!) return

        contextMenuManager!!.incStopwatchBar()
        handleUpdateStopwatchCountView()
    }

    /**
     * songDurationEnabled becomes true only when a duration option is on and song duration is the
     * active modifier. Both duration strings are redrawn afterwards.
     */
    fun handleUpdateSongDurationView() {
        contextMenuManager?.let {
            songDurationEnabled.value = (it.songDurationOption != ContextMenuOption.OFF
                    && it.modifierType == MetronomeModifierType.SONG_DURATION)
        }
        updateCountDurationView()
        updateTotalDurationView()
    }

    /**
     * BY_BAR shows the current bar counted from 1, so countBar 0 shows as 1 with the singular
     * label. Other options show countMinute and countSecond with two-digit seconds: 3 and 5 give
     * 3:05.
     */
    private fun updateCountDurationView() {
        val bar = countBar.value!! + 1
        countSongDurationString.value = if (contextMenuManager!!.songDurationOption == ContextMenuOption.BY_BAR) {
            val barText = if (bar == 1) MetronomeResRepo.PICKER_OPTION_ONE_BAR else MetronomeResRepo.PICKER_OPTION_BARS
            String.format(Locale.getDefault(), "%d %s", bar, barText)
        } else {
            String.format(Locale.getDefault(), "%d:%02d", countMinute.value, countSecond.value)
        }
    }

    /**
     * Shows the target total: durationBars with its label, or durationMinutes and durationSeconds
     * as m:ss. With no manager the string is left as it is.
     */
    private fun updateTotalDurationView() {
        contextMenuManager?.let {
            totalSongDurationString.value = if (it.songDurationOption == ContextMenuOption.BY_BAR) {
                val barText = if (it.durationBars == 1) {
                    MetronomeResRepo.PICKER_OPTION_ONE_BAR
                } else {
                    MetronomeResRepo.PICKER_OPTION_BARS
                }
                String.format(
                    Locale.getDefault(),
                    "%d %s",
                    it.durationBars,
                    barText
                )
            } else {
                String.format(Locale.getDefault(), "%d:%02d", it.durationMinutes, it.durationSeconds)
            }
        }
    }

    /**
     * Counts bars while playing. When the count reaches durationBars it resets to 0 and sets
     * isPlaying false, which ends playback. Example: with 8 bars, the eighth call stops playback.
     */
    private fun handlePlaySongDurationByBar() {
        if (isPlaying.value!!) {
            countBar.value = countBar.value!! + 1
            if (countBar.value == contextMenuManager!!.durationBars) {
                countBar.value = 0
                isPlaying.value = false
            }
            updateCountDurationView()
        }
    }

    /**
     * Starts a countdown of the configured minutes plus seconds that ticks every 100 ms and sets
     * isPlaying false when it finishes. When not playing, it only cancels the countdown.
     */
    fun handlePlaySongDurationByTime() {
        if (isPlaying.value!!) {
            val totalTime: Long = ConvertUtils.minuteToMilliSecond(contextMenuManager!!.durationMinutes) +
                    ConvertUtils.secondToMilliSecond(contextMenuManager!!.durationSeconds)

            // Cancelling any earlier countdown keeps one timer at most driving the duration views.
            stopDurationTimer()
            songDurationTimer = object : CountDownTimer(totalTime, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    updateCountDurationViewByTime(millisUntilFinished)
                }

                override fun onFinish() {
                    isPlaying.value = false
                }
            }
            songDurationTimer?.start()
        } else {
            stopDurationTimer()
        }
    }

    /**
     * Splits the remaining milliseconds into minutes and leftover seconds. The text is redrawn
     * only when either value changes, so most 100 ms ticks skip reformatting. The progress value
     * still receives the raw milliseconds on every tick.
     */
    internal fun updateCountDurationViewByTime(millisUntilFinished: Long) {
        val minutes: Int = ConvertUtils.milliSecondToMinute(millisUntilFinished)
        val seconds: Int = ConvertUtils.milliSecondToSecond(
            millisUntilFinished -
                    ConvertUtils.minuteToMilliSecond(minutes))

        if (countMinute.value == null || minutes != countMinute.value
            || countSecond.value == null || seconds != countSecond.value
        ) {
            countMinute.value = minutes
            countSecond.value = seconds
            updateCountDurationView()
        }
        soungDurationProgress.value = millisUntilFinished.toInt()
    }

    /**
     * Zeroes the counters, the mute state and the progress, then redraws the duration views.
     */
    fun resetSongDuration() {
        resetCountVariable()
        soungDurationProgress.value = 0
        handleUpdateSongDurationView()
    }

    private fun stopDurationTimer() {
        if (songDurationTimer != null) {
            songDurationTimer!!.cancel()
            songDurationTimer = null
        }
    }

    /**
     * Cancels the timers so their callbacks stop writing to a cleared ViewModel. The stopwatches
     * are stopped directly rather than through stopStopwatch, which also dereferences
     * contextMenuManager.
     */
    override fun onCleared() {
        stopDurationTimer()
        sbStopwatch?.stop()
        sbStopwatch = null
        sbBpmTimeStopwatch?.stop()
        sbBpmTimeStopwatch = null
        super.onCleared()
    }

    /**
     * Redraws only the text of the active modifier, without starting or stopping any timer.
     */
    fun refreshModifierPresentation() {
        contextMenuManager?.let { member ->
            when (member.modifierType) {
                MetronomeModifierType.TEMPO_CHANGE -> {
                    handleUpdateTempoChangeInfoView()
                }

                MetronomeModifierType.BEATS_TRAINER -> {
                    handleUpdateMutedBeatsInfoView()
                }

                MetronomeModifierType.STOPWATCH -> {
                    handleUpdateStopwatchCountView()
                }

                MetronomeModifierType.SONG_DURATION -> {
                    handleUpdateSongDurationView()
                }

                else -> {}
            }
        }
    }

    /**
     * Starts or tears down modifiers when playback starts or stops, but only on the compose page.
     * The parameter shadows the isPlaying LiveData field. On start, nothing happens until
     * getCountInProcessedStatus passes.
     */
    fun handleOffscreenPlaybackStateChanged(isPlaying: Boolean) {
        contextMenuManager?.let { member ->
            if (selectedPage == COMPOSE_PAGE) {
                if (isPlaying) {
                    if (getCountInProcessedStatus()) {
                        when (member.modifierType) {
                            MetronomeModifierType.TEMPO_CHANGE -> {
                                if (member.tempoChangeOption == ContextMenuOption.BY_TIME) {
                                    handlePlaySongTempoChangeByTime()
                                } else if (member.tempoChangeOption == ContextMenuOption.BY_BAR) {
                                    handleUpdateTempoChangeInfoView()
                                }
                                // handleBackupRestoreBpm checks the isPlaying LiveData field, not
                                // this parameter, to decide between saving and restoring.
                                handleBackupRestoreBpm()
                            }

                            MetronomeModifierType.BEATS_TRAINER -> {
                                if (member.beatsTrainerOption == ContextMenuOption.BY_TIME) {
                                    handlePlaySongBeatsTrainerByTime()
                                }
                            }

                            MetronomeModifierType.STOPWATCH -> {
                                // A bar-based stopwatch only needs an optional reset and a redraw
                                // here. The counting itself happens in
                                // handlePlaySongStopwatchByBar on each bar.
                                if (member.stopwatchOption == ContextMenuOption.BY_BAR) {
                                    if (member.isResetEachPlayback) {
                                        member.resetStopwatch()
                                    }
                                    handleUpdateStopwatchCountView()
                                } else if (member.stopwatchOption == ContextMenuOption.BY_TIME) {
                                    handlePlaySongStopwatchByTime()
                                }
                            }

                            MetronomeModifierType.SONG_DURATION -> {
                                // Counters and progress are reset before each start. BY_TIME also
                                // starts the countdown timer.
                                resetSongDuration()
                                if (member.songDurationOption == ContextMenuOption.BY_TIME) {
                                    handlePlaySongDurationByTime()
                                }
                            }

                            else -> {}
                        }
                    }
                } else {
                    when (member.modifierType) {
                        MetronomeModifierType.BEATS_TRAINER -> {
                            isMuted.value = false
                        }

                        MetronomeModifierType.SONG_DURATION -> {
                            resetSongDuration()
                        }

                        else -> {}
                    }

                    // A stopwatch that is not reset each playback is only paused, so its elapsed
                    // time carries over. Every other case clears the counters and discards the
                    // timers.
                    if (member.modifierType == MetronomeModifierType.STOPWATCH && !member.isResetEachPlayback) {
                        pauseStopwatch()
                    } else {
                        resetCountVariable()
                        stopStopwatch()
                    }

                    // Redrawn after the reset above, so the bar countdown shows the full interval
                    // again.
                    if (member.modifierType == MetronomeModifierType.TEMPO_CHANGE) {
                        handleUpdateTempoChangeInfoView()
                    }
                }
            }
        }
    }

    /**
     * Besides zeroing the bar and time counters, this also unmutes.
     */
    fun resetCountVariable() {
        countBar.value = 0
        countMinute.value = 0
        countSecond.value = 0
        isMuted.value = false
    }

    /**
     * Saves composeBpm into the manager's oldBpm while playing and writes it back once stopped.
     * Example: start at 100, tempo change raises it to 110, and stopping restores 100, as long as
     * oldBpm was not changed in between.
     */
    fun handleBackupRestoreBpm() {
        if (isPlaying.value!!) {
            contextMenuManager!!.oldBpm = composeBpm.value!!
        } else {
            composeBpm.value = contextMenuManager!!.oldBpm
        }
    }

    var devices = MutableLiveData<HashMap<String, SbDevice>>()
    var deviceCount = MutableLiveData(0)
    var hasOlderDevice = MutableLiveData(false)
    var isConnecting = MutableLiveData(false)
    var loadedSetList = MutableLiveData<LoadedParseSetlist>()
    var loadedSong = MutableLiveData<Song>()
    var hasSongs = MutableLiveData(false)
    var hasSetLists = MutableLiveData(false)
    var tempMode = MutableLiveData(false)
    /**
     * Set to true each time a song or set list is published as load data, and again on logout.
     */
    var setLoadRhythmToMetronome = true
    /**
     * Written by countSongInBackground and compared in isSongCountExceedLimit.
     */
    var songCount: Int = 0
    var songChanged = MutableLiveData(false)
    /**
     * True only once the loaded set list's setlist is found in the standard library. Cleared
     * whenever a lookup fails or nothing is loaded.
     */
    var isExistLoadedSetlistInLibrary: Boolean = false
    var isAboutToLoadASetList: Boolean = false



    /**
     * Runs two independent background counts over the standard library, excluding locally deleted
     * rows. The song count sets hasSongs from the count alone. The set-list count updates
     * hasSetLists only when there was no error.
     */
    fun initLoadSongParams() {
        val songRequest = ParseQuery.getQuery(Song::class.java).apply {
            fromLocalDatastore()
            whereEqualTo("deletedLocally", false)
            whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        }

        songRequest.countInBackground { count: Int, e: com.parse.ParseException? ->
            if (count > 0) {
                hasSongs.value = true
            } else {
                hasSongs.value = false
            }
        }

        val setListRequest = ParseQuery.getQuery(Setlist::class.java).apply {
            fromLocalDatastore()
            whereEqualTo("deletedLocally", false)
            whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        }

        setListRequest.countInBackground { count: Int, e: com.parse.ParseException? ->
            if (e == null) {
                if (count > 0) {
                    hasSetLists.value = true
                } else {
                    hasSetLists.value = false
                }
            }
        }
    }

    /**
     * Reads the stored LoadedParseSetlist entries and uses the first one. If it has songs, it goes
     * on to checkLoadedSetListInLibrary. If nothing is stored, the loaded state is cleared. An
     * error, or a stored entry without songs, leaves the current state as it is.
     */
    fun getSongSetLists(){
        val loadedSetListQuery = ParseQuery.getQuery(LoadedParseSetlist::class.java).apply {
            fromLocalDatastore()
        }
        loadedSetListQuery.findInBackground { objects, e ->
            if (e == null) {
                if (objects != null && objects.isNotEmpty()) {
                    val list = objects.first() as LoadedParseSetlist?
                    if (list != null && list.songs != null && list.songs?.isNotEmpty() == true) {
                        val loadedSetList = objects.firstOrNull() as? LoadedParseSetlist
                        loadedSetList?.let {
                            checkLoadedSetListInLibrary(it)
                        }
                    }
                } else {
                    isExistLoadedSetlistInLibrary = false
                    loadedSetList.postValue(null)
                }
            }
        }
    }

    /**
     * Uses postValue throughout, so it can be called from any thread. setLoadRhythmToMetronome
     * returns to true.
     */
    fun clearLoadedPresetForLogout() {
        loadedSetList.postValue(null)
        loadedSong.postValue(null)
        aPresetIsLoaded.postValue(false)
        isExistLoadedSetlistInLibrary = false
        loadRhythm.postValue(null)
        tempMode.postValue(false)
        songChanged.postValue(false)
        setLoadRhythmToMetronome = true
    }

    /**
     * Handles two shapes. With a setlist reference, it counts matches by uniqueId in the standard
     * library and, if one exists, refreshes the list. Without one, the entry counts as a single
     * loaded song only when it has exactly one song and a null or empty name. That song is then
     * looked up by uniqueId in its own library. Any other shape clears loadedSetList.
     */
    fun checkLoadedSetListInLibrary(loadedParseSetlist: LoadedParseSetlist) {
        if(loadedParseSetlist.setlist != null) {
            val setList = loadedParseSetlist.setlist
            setList?.let { list ->
                val query = ParseQuery.getQuery(Setlist::class.java).apply {
                    fromLocalDatastore()
                    whereEqualTo("deletedLocally", false)
                    whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                    whereEqualTo("uniqueId", list.uniqueId)
                }
                query.countInBackground { count: Int, e: com.parse.ParseException? ->
                    isExistLoadedSetlistInLibrary = (e == null && count > 0)
                    if (e == null && count > 0) {
                        checkForUpdatedListInLibrary(loadedParseSetlist)
                    } else {
                        this.loadedSetList.value = null
                    }
                }
            }
        } else {
            // name?.isEmpty() != false is true both for a null name and for an empty one.
            if(loadedParseSetlist.songs.size == 1 && (loadedParseSetlist.name?.isEmpty() != false)) {
                var song = loadedParseSetlist.songs[0]
                song.uniqueId?.let {
                    if (it.isNotEmpty()) {
                        val songQuery = ParseQuery.getQuery(Song::class.java).apply {
                            fromLocalDatastore()
                            whereEqualTo("uniqueId", it)
                            whereEqualTo("deletedLocally", false)
                            whereEqualTo("libraryId", song.libraryId)
                        }
                        songQuery.findInBackground { result, e ->
                            if (e == null && result?.isNotEmpty() == true) {
                                setLoadRhythmToMetronome = true
                                // The library copy of the song replaces the stored one, so later
                                // edits to the song show up.
                                song = result[0] as Song
                                loadedParseSetlist.setSong(song)
                                this.loadedSetList.value = loadedParseSetlist
                            } else {
                                this.loadedSetList.value = null
                                isExistLoadedSetlistInLibrary = false
                            }
                        }
                    } else {
                        this.loadedSetList.value = null
                        isExistLoadedSetlistInLibrary = false
                    }
                } ?: run {
                    this.loadedSetList.value = null
                    isExistLoadedSetlistInLibrary = false
                }
            } else {
                this.loadedSetList.value = null
                isExistLoadedSetlistInLibrary = false
            }
        }
    }

    /**
     * Re-reads the set list by uniqueId and swaps the library copy into the loaded entry. The !!
     * relies on the caller having already checked that setlist is not null.
     */
    private fun checkForUpdatedListInLibrary(loadedSetList: LoadedParseSetlist) {
        val query = ParseQuery.getQuery(Setlist::class.java).apply {
            fromLocalDatastore()
            whereEqualTo("deletedLocally", false)
            whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            whereEqualTo("uniqueId", loadedSetList.setlist!!.uniqueId)
        }
        query.findInBackground { result, e ->
            if(e == null) {
                if (result != null && result.size > 0) {
                    loadedSetList.setSetList(result[0] as Setlist)
                    setLoadRhythmToMetronome = true
                    this.loadedSetList.value = loadedSetList
                } else {
                    this.loadedSetList.value = null
                    isExistLoadedSetlistInLibrary = false
                }
            } else {
                this.loadedSetList.value = null
                isExistLoadedSetlistInLibrary = false
            }
        }
    }

    // Checks whether the library song count exceeds the limit of the current subscription
    fun isSongCountExceedLimit() : Boolean {
        // No limit applies with the plus entitlement. Otherwise the limit is 5, or 10 when
        // registered, and the comparison is strict: a registered user with 10 songs is within the
        // limit, with 11 over it.
        if (!PaywallSubscriptionManager.hasPlusEntitlement) {
            var songCountLimit = 5
            if (ParseUtilities.isRegistered()) {
                songCountLimit = 10
            }
            return songCount > songCountLimit
        }
        return false
    }

    // Counts the library songs in background
    fun countSongInBackground() {
        val query = ParseQuery.getQuery(Song::class.java).apply {
            fromLocalDatastore()
            whereEqualTo("deletedLocally", false)
            whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        }
        // On error songCount keeps its previous value, so the limit check uses the last successful
        // count.
        query.countInBackground { count: Int, e: com.parse.ParseException? ->
            if (e == null) {
                songCount = count
            }
        }
    }

    // Save load rhythm to current song
    fun saveLoadRhythmToCurrentSong() {
        // Needs both a loaded set list and a load rhythm. The BPM and accents are written into the
        // first section of the selected song.
        if (loadedSetList.value == null || loadRhythm.value == null) {
            return
        }

        val numerator = loadRhythm.value!!.numerator

        val parseSetListCache = loadedSetList.value

        (parseSetListCache!!.selectedSong.sections[0] as SongSection).bpm = loadRhythm.value!!.bpm

        val accentArray = (parseSetListCache.selectedSong.sections[0] as SongSection).accents

        // Copies only as many accents as the numerator and both arrays allow. Example: numerator 4
        // with a stored array of 3 copies 3 values; any entries beyond the copied range keep their
        // old values.
        for (i in 0 until numerator) {
            if (i >= accentArray.size || i >= loadRhythm.value!!.accents.size) {
                break
            }
            accentArray[i] = loadRhythm.value!!.accents[i]
        }

        (parseSetListCache.selectedSong.sections[0] as SongSection).accents = accentArray
        // The timestamps for the section list, the BPM and the accents are all set to now, marking
        // the three fields as edited.
        parseSetListCache.selectedSong.songSectionIdsUpdatedAt = (Date())
        (parseSetListCache.selectedSong.sections[0] as SongSection).bpmUpdatedAt = (Date())
        (parseSetListCache.selectedSong.sections[0] as SongSection).accentsUpdatedAt = (Date())

        // Pins the song to the local datastore. On success songChanged is set with .value; a
        // failure is logged as a non-fatal issue and songChanged stays untouched.
        parseSetListCache.selectedSong.pinInBackground {
            if (it == null) {
                songChanged.value = true
            } else {
                it.message?.let { errorMessage ->
                    SbLog.logToCloudNonFatalIssue(errorMessage)
                }
            }
        }

    }

    // Check accents and bpm from load rhythm
    fun checkAccentsAndBpmAreSame(): Boolean {
        // Returns true, meaning unchanged, whenever there is nothing to compare: no loaded song,
        // no sections, or a failed fetch.
        val parseSongCache = loadedSong.value ?: return true

        if (parseSongCache.sections.isEmpty()) {
            return true
        }

        val section = parseSongCache.sections[0] as SongSection

        try {
            section.fetchFromLocalDatastore()
        } catch (e: Exception) {
            SbLog.loge("Error while fetching section")
            return true
        }

        val bpm = section.bpm!!
        val accents = Utils.convertArray(section.accents)

        // Exact Float equality between loadBpm and the stored BPM.
        var isBpmSame = loadBpm.value == bpm

        // If the stored accents convert to null, only the BPM decides the result. Otherwise the
        // lengths must match and every element must be equal. loadRhythm must not be null.
        if (accents != null) {
            if (accents.size != loadRhythm.value!!.accents.size) {
                return false
            }

            for (i in accents.indices) {
                if (accents[i] != loadRhythm.value!!.accents[i]) {
                    return false
                }
            }
        }

        return isBpmSame
    }

    /**
     * Bar-boundary dispatch. It acts only while playing, after count-in, on the compose page, and
     * only for a modifier whose option is BY_BAR.
     */
    fun handleBarChange() {
        if (isPlaying.value!! && getCountInProcessedStatus() && selectedPage == COMPOSE_PAGE) {
            contextMenuManager?.let {
                when (it.modifierType) {
                    MetronomeModifierType.TEMPO_CHANGE -> {
                        if (it.tempoChangeOption == ContextMenuOption.BY_BAR) {
                            handlePlaySongTempoChangeByBar()
                        }
                    }
                    MetronomeModifierType.BEATS_TRAINER -> {
                        if (it.beatsTrainerOption == ContextMenuOption.BY_BAR) {
                            handlePlaySongBeatsTrainerByBar()
                        }
                    }
                    MetronomeModifierType.STOPWATCH -> {
                        if (it.stopwatchOption == ContextMenuOption.BY_BAR) {
                            handlePlaySongStopwatchByBar()
                        }
                    }
                    MetronomeModifierType.SONG_DURATION -> {
                        if (it.songDurationOption == ContextMenuOption.BY_BAR) {
                            handlePlaySongDurationByBar()
                        }
                    }
                    else -> {
                        // no-op
                    }
                }
            }
        }
    }

    /**
     * Once count-in ends, starts the time-based part of the active modifier; bar-based options
     * only redraw. Modifier types with no branch of their own only save or restore the BPM.
     */
    fun handleCountInFinished() {
        if (isPlaying.value!! && selectedPage == COMPOSE_PAGE) {
            contextMenuManager?.let {
                when (it.modifierType) {
                    MetronomeModifierType.TEMPO_CHANGE -> {
                        if (it.tempoChangeOption == ContextMenuOption.BY_TIME) {
                            handlePlaySongTempoChangeByTime()
                        } else if (it.tempoChangeOption == ContextMenuOption.BY_BAR) {
                            handleUpdateTempoChangeInfoView()
                        }
                        handleBackupRestoreBpm()
                    }
                    MetronomeModifierType.BEATS_TRAINER -> {
                        if (beatsTrainerOption.value == ContextMenuOption.BY_TIME) {
                            handlePlaySongBeatsTrainerByTime()
                        }
                    }
                    MetronomeModifierType.STOPWATCH -> {
                        if (it.stopwatchOption == ContextMenuOption.BY_BAR) {
                            handleUpdateStopwatchCountView()
                        } else if (it.stopwatchOption == ContextMenuOption.BY_TIME) {
                            handlePlaySongStopwatchByTime()
                        }
                    }
                    MetronomeModifierType.SONG_DURATION -> {
                        if (it.songDurationOption == ContextMenuOption.BY_TIME) {
                            handlePlaySongDurationByTime()
                        }
                    }
                    else -> {
                        handleBackupRestoreBpm()
                    }
                }
            }
        }
    }

    /**
     * Playing state captured before the first of a run of song changes, and restored once the new
     * song has been loaded.
     */
    var playingStatusBeforeSongChange: Boolean = false

    /**
     * Volatile because it is written on the main thread and cleared inside IO coroutines.
     */
    @Volatile
    private var songChangePending: Boolean = false

    /**
     * Moves to the next song and wraps around: with 3 songs, index 2 goes to 0. Does nothing with
     * fewer than 2 songs.
     */
    fun selectNextSong() {
        if (loadedSetList.value == null || loadedSetList.value!!.songs.size <= 1) {
            return
        }
        val nextIndex = (loadedSetList.value!!.selectedIndex + 1).let {
            if (it < loadedSetList.value!!.songs.size) it else 0
        }
        // Only the first change in a quick run records the playing state. A later tap would
        // otherwise record the false that the first tap just set.
        if (!songChangePending) {
            playingStatusBeforeSongChange = isPlaying.value!!
        }
        songChangePending = true
        loadedSetList.value!!.selectedIndex = nextIndex
        isPlaying.value = false

        CoroutineScope(Dispatchers.IO).launch {
            applyNextSong(nextIndex)
        }
    }

    /**
     * Runs on IO. It sets the index again, publishes the song, recomputes the load values unless
     * the load tab is current, flags the change and resumes playback if it had been playing. Only
     * postValue is used here.
     */
    suspend fun applyNextSong(nextSelection: Int) {
        withContext(Dispatchers.IO) {
            loadedSetList.value!!.selectedIndex = nextSelection
            val nextSong = loadedSetList.value!!.songs[nextSelection]
            loadedSong.postValue(nextSong)
            if (currentTabPosition != LOAD_PAGE) {
                updateLoadValuesFromSong(nextSong)
            }
            songChanged.postValue(true)
            if (playingStatusBeforeSongChange) {
                isPlaying.postValue(true)
            }
            songChangePending = false
        }
    }

    /**
     * Same flow as selectNextSong but going backwards with wrap-around: with 3 songs, index 0 goes
     * to 2.
     */
    fun selectPreviousSong() {
        val currentList = loadedSetList.value ?: return
        val songs = currentList.songs
        val size = songs.size
        if (size <= 1) return

        val currentIndex = currentList.selectedIndex
        val previousIndex = if (currentIndex - 1 >= 0) currentIndex - 1 else size - 1

        if (!songChangePending) {
            playingStatusBeforeSongChange = isPlaying.value == true
        }
        songChangePending = true
        currentList.selectedIndex = previousIndex
        isPlaying.value = false

        CoroutineScope(Dispatchers.IO).launch {
            applyPreviousSong(previousIndex)
        }
    }

    /**
     * Ignores indexes out of range and the song already selected. Unlike next and previous, it
     * always records the playing state and never touches songChangePending. The index itself is
     * assigned inside the coroutine.
     */
    fun selectSongAtPosition(position: Int) {
        val currentList = loadedSetList.value ?: return
        val songs = currentList.songs
        val size = songs.size
        if (size == 0 || position !in 0 until size) return

        // If selecting the same song, do nothing
        if (currentList.selectedIndex == position) return

        playingStatusBeforeSongChange = isPlaying.value!!
        isPlaying.value = false

        CoroutineScope(Dispatchers.IO).launch {
            currentList.selectedIndex = position
            val songAtPosition = currentList.songs[position]
            loadedSong.postValue(songAtPosition)
            if (currentTabPosition != LOAD_PAGE) {
                updateLoadValuesFromSong(songAtPosition)
            }
            songChanged.postValue(true)
            if (playingStatusBeforeSongChange) {
                isPlaying.postValue(true)
            }
        }
    }

    /**
     * Re-reads the list and checks the index range before applying anything, and returns early if
     * either check fails.
     */
    suspend fun applyPreviousSong(previousSelection: Int) {
        withContext(Dispatchers.IO) {
            val currentList = loadedSetList.value ?: return@withContext
            val songs = currentList.songs
            if (previousSelection !in 0 until songs.size) return@withContext
            currentList.selectedIndex = previousSelection
            val previousSong = songs[previousSelection]
            loadedSong.postValue(previousSong)
            if (currentTabPosition != LOAD_PAGE) {
                updateLoadValuesFromSong(previousSong)
            }
            songChanged.postValue(true)
            if (playingStatusBeforeSongChange) {
                isPlaying.postValue(true)
            }
            songChangePending = false
        }
    }

    /**
     * Builds a Rhythm from the first section after refreshing it from the local datastore. A
     * failed fetch, or a missing BPM, numerator or denominator, leaves the load values unchanged.
     * Results are posted because the callers run on IO coroutines.
     */
    internal fun updateLoadValuesFromSong(song: Song?) {
        if (song != null && song.sections.isNotEmpty()) {
            val section = song.sections[0]
            try {
                section.fetchFromLocalDatastore()
            } catch (e: Exception) {
                SbLog.loge("Error while fetching section")
                return
            }

            val bpm = section.bpm ?: return
            val numerator = section.numerator ?: return
            val denominator = section.denominator ?: return
            val accents = Utils.convertArray(section.accents)
            val subdivisions = Utils.convertArray(section.subdivisions)

            val rhythm = Rhythm(bpm, numerator, denominator, accents, subdivisions)

            setLoadRhythmToMetronome = true
            loadBpm.postValue(bpm)
            loadRhythm.postValue(rhythm)
        }
    }
}
