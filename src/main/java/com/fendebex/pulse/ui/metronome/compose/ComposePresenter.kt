/*
 * Drives the metronome's modifier features from play-state changes and per-beat ticks, and pushes
 * labels, progress, mute state and tempo changes to the view. These features are song duration,
 * stopwatch, tempo change and beats trainer, and ContextMenuManager settings choose which one is
 * active. Bar-based modes act in onTick on the last beat of a bar, and most of them defer the work
 * on the main looper. Time-based modes start or stop a CountDownTimer or SbStopwatch from
 * onSongPlayStatusChanged. The counters, mute flag and single stopwatch are shared between modes,
 * and only the active modifierType touches them.
 */
package com.fendebex.pulse.ui.metronome.compose

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.fendebex.commons.util.ConvertUtils
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.utilities.SbStopwatch
import com.fendebex.pulse.utilities.SbStopwatch.SbStopwatchListener
import java.util.IllegalFormatConversionException
import java.util.Locale

/**
 * The view is nullable and is cleared in onDestroy, so every view call here goes through a safe
 * call or an early return.
 */
class ComposePresenter(var view: ComposeContract.View?) : ComposeContract.Presenter {

    /**
     * Mirrors the last value given to onSongPlayStatusChanged, and it is already updated before
     * any mode handler runs.
     */
    private var isPlay: Boolean = false
    /**
     * Whether the beats trainer is in its muted phase; resetCountVariable clears it without
     * telling the view.
     */
    private var isMuted: Boolean = false
    /**
     * Bars counted in the current phase, shared by song duration, tempo change and beats trainer,
     * and zeroed on every play-state change in those modes.
     */
    private var countBar: Int = 0
    /**
     * With countSecond, the last elapsed time shown by the by-time duration label, so the label is
     * rebuilt only when it changes.
     */
    private var countMinute: Int = 0
    private var countSecond: Int = 0
    /**
     * One stopwatch is shared by stopwatch by time, tempo change by time and beats trainer by
     * time, and stopStopwatch always runs before it is replaced.
     */
    private var sbStopwatch: SbStopwatch? = null
    /**
     * Incremented on each play-state change, so a delayed duration-by-bar callback can tell it
     * belongs to an earlier session.
     */
    private var playSession: Int = 0

    private val contextMenuManager: ContextMenuManager by lazy {
        ContextMenuManager.getInstance()
    }

    private var songDurationTimer: CountDownTimer? = null

    override fun onCreateView() {
        // Runs before the view refresh, so a modifier switched off for MIDI is already off when
        // the buttons and labels are drawn.
        checkMidiEnable()
        view?.updateContextButton()
        handleUpdateModifierInfoView()
    }

    override fun onDestroy() {
        view = null
        // Timer and stopwatch callbacks that still fire after this see a null view, and their view
        // calls do nothing.
        stopDurationTimer()
        stopStopwatch()
    }

    override fun onDestroyView() {
        // Restores sound if the beats trainer left the metronome muted when the view goes away.
        if (isMuted) {
            view?.handleMuted(false)
        }
    }

    override fun onTick(accentIndex: Int, numerator: Int, timeout: Int) {
        // The accent tick is the last beat of the bar, e.g. numerator 4 gives true only at
        // accentIndex 3.
        val isAccentTick: Boolean = (accentIndex == numerator - 1)

        when (contextMenuManager.modifierType) {
            MetronomeModifierType.SONG_DURATION -> {
                if (contextMenuManager.songDurationOption == ContextMenuOption.BY_BAR) {
                    // Duration by bar handles every tick to move the progress bar, and twice the
                    // timeout is passed as the delay before the bar is counted.
                    handlePlaySongDurationByBar(accentIndex, numerator, timeout * 2)
                }
            }

            MetronomeModifierType.STOPWATCH -> {
                if (contextMenuManager.stopwatchOption == ContextMenuOption.BY_BAR
                    && isAccentTick
                ) {
                    // The bar count is applied twice the timeout after the last beat, on the main
                    // thread, and handlePlaySongStopwatchByBar checks isPlay again when it runs.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        handlePlaySongStopwatchByBar()
                    }, timeout.toLong() * 2)
                }
            }

            MetronomeModifierType.TEMPO_CHANGE -> {
                if (contextMenuManager.tempoChangeOption == ContextMenuOption.BY_BAR
                    && isAccentTick
                ) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        handlePlaySongTempoChangeByBar()
                    }, timeout.toLong() * 2)
                }
            }

            MetronomeModifierType.BEATS_TRAINER -> {
                if (contextMenuManager.beatsTrainerOption == ContextMenuOption.BY_BAR
                    && isAccentTick
                ) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        handlePlaySongBeatsTrainerByBar()
                    }, timeout.toLong() * 2)
                }
            }

            else -> {}
        }
    }

    override fun onSongPlayStatusChanged(isPlay: Boolean) {
        this.isPlay = isPlay
        playSession++

        when (contextMenuManager.modifierType) {
            MetronomeModifierType.SONG_DURATION -> {
                // Runs on both start and stop, so the counter and progress always begin from zero.
                resetSongDuration()
                if (contextMenuManager.songDurationOption == ContextMenuOption.BY_TIME) {
                    handlePlaySongDurationByTime()
                }
            }

            MetronomeModifierType.STOPWATCH -> {
                if (contextMenuManager.stopwatchOption == ContextMenuOption.BY_BAR) {
                    // By bar, the count is reset only when playback starts with
                    // reset-each-playback set; onTick supplies the increments.
                    if (isPlay && contextMenuManager.isResetEachPlayback) {
                        contextMenuManager.resetStopwatch()
                        handleUpdateStopwatchCountView()
                    }
                } else if (contextMenuManager.stopwatchOption == ContextMenuOption.BY_TIME) {
                    // By time, this starts the stopwatch on play and stops it on stop.
                    handlePlaySongStopwatchByTime()
                }
            }

            MetronomeModifierType.TEMPO_CHANGE -> {
                // This also clears isMuted, so a new session starts in the audible phase.
                resetCountVariable()

                if (contextMenuManager.tempoChangeOption == ContextMenuOption.BY_TIME) {
                    handlePlaySongTempoChangeByTime()
                }
                // Saves the bpm on start and restores it on stop, so a tempo ramp is undone when
                // playback ends.
                handleBackupRestoreBpm()
            }
            MetronomeModifierType.BEATS_TRAINER -> {
                resetCountVariable()
                if (!isPlay) {
                    view?.handleMuted(false)
                }

                if (contextMenuManager.beatsTrainerOption == ContextMenuOption.BY_TIME) {
                    handlePlaySongBeatsTrainerByTime()
                }
            }

            else -> {}
        }
    }

    /**
     * Each refresher checks modifierType itself, so only the active modifier writes the shared
     * info text.
     */
    override fun handleUpdateModifierInfoView() {
        handleUpdateSongDurationView()
        handleUpdateStopwatchCountView()
        handleUpdateTempoChangeInfoView()
        handleUpdateMutedBeatsInfoView()
    }

    override fun handleUpdateSongDurationView() {
        view?.setSongDurationViewVisible(
            contextMenuManager.songDurationOption != ContextMenuOption.OFF
                    && contextMenuManager.modifierType == MetronomeModifierType.SONG_DURATION
        )
        // The labels are rebuilt even when hidden, so they are current when the duration view
        // becomes visible.
        updateCountDurationView()
        updateTotalDurationView()
    }

    override fun handleUpdateStopwatchCountView() {
        // Visibility is set before the type check, so the info text is hidden correctly when
        // another modifier is active.
        handleUpdateModifierInfoTextViewVisible()

        if (contextMenuManager.modifierType != MetronomeModifierType.STOPWATCH) {
            return
        }

        when (contextMenuManager.stopwatchOption) {
            ContextMenuOption.BY_BAR -> {
                // A count of 0 or 1 takes the one-bar label, e.g. 1 gives "1" plus the one-bar
                // label.
                val barText: String? = if (contextMenuManager.stopwatchBars <= 1) {
                    view?.getStringFromResource(StringID.PICKER_OPTION_ONE_BAR)
                } else {
                    view?.getStringFromResource(StringID.PICKER_OPTION_BARS)
                }
                val text: String = String.format(
                    Locale.getDefault(),
                    "%d %s",
                    contextMenuManager.stopwatchBars,
                    barText
                )
                view?.setModifierInfoText(text)
            }

            ContextMenuOption.BY_TIME -> {
                val stopWatchTime: Int = contextMenuManager.stopWatchTime
                // Treats the value as seconds, e.g. 3725 gives 1, 2, 5 and "1h 02m 05s", while 125
                // gives "02m 05s".
                val hours: Int = stopWatchTime / 3600
                val minutes: Int = (stopWatchTime % 3600) / 60
                val secs: Int = stopWatchTime % 60

                val text: String = if (hours == 0) {
                    String.format(Locale.getDefault(), "%02dm %02ds", minutes, secs)
                } else {
                    String.format(Locale.getDefault(), "%dh %02dm %02ds", hours, minutes, secs)
                }

                view?.setModifierInfoText(text)
            }

            else -> {}
        }
    }

    /**
     * Visible only for stopwatch, tempo change or beats trainer with an option other than OFF, and
     * false for every other type.
     */
    private fun handleUpdateModifierInfoTextViewVisible() {
        val activeView = view ?: return

        val isVisible: Boolean = when (contextMenuManager.modifierType) {
            MetronomeModifierType.STOPWATCH -> {
                contextMenuManager.stopwatchOption != ContextMenuOption.OFF
            }

            MetronomeModifierType.TEMPO_CHANGE -> {
                contextMenuManager.tempoChangeOption != ContextMenuOption.OFF
            }

            MetronomeModifierType.BEATS_TRAINER -> {
                contextMenuManager.beatsTrainerOption != ContextMenuOption.OFF
            }

            else -> false
        }
        activeView.setModifierInfoTextViewVisible(isVisible)
    }

    override fun handleUpdateTempoChangeInfoView() {
        handleUpdateModifierInfoTextViewVisible()

        if (contextMenuManager.modifierType != MetronomeModifierType.TEMPO_CHANGE) {
            return
        }

        when (contextMenuManager.tempoChangeOption) {
            ContextMenuOption.BY_BAR -> {
                // The resource is used as a format pattern with four arguments: the signed step,
                // the bar count, the bar label and the bpm limit.
                val tempoDescription: String? =
                    view?.getStringFromResource(StringID.TEMPO_CHANGE_DESCRIPTION)
                val barText: String? =
                    if (contextMenuManager.tempoChangeEveryBars <= 1) {
                        view?.getStringFromResource(StringID.PICKER_OPTION_ONE_BAR)
                    } else {
                        view?.getStringFromResource(StringID.PICKER_OPTION_BARS)
                    }
                // Zero and positive steps get an explicit plus, e.g. 5 gives "+5", 0 gives "+0"
                // and -3 stays "-3".
                val incBpm: String = if (contextMenuManager.tempoChangeIncBpm < 0) {
                    "${contextMenuManager.tempoChangeIncBpm}"
                } else {
                    "+${contextMenuManager.tempoChangeIncBpm}"
                }
                // A pattern whose specifiers do not match these argument types throws
                // IllegalFormatConversionException, and the exception is caught so the info text
                // is left unchanged.
                try {

                    val tempoDescText: String? = tempoDescription?.let { desc ->
                        String.format(
                            Locale.getDefault(),
                            desc,
                            incBpm,
                            contextMenuManager.tempoChangeEveryBars,
                            barText,
                            contextMenuManager.tempoChangeLimit
                        )
                    }
                    tempoDescText?.let {
                        view?.setModifierInfoText(it)
                    }
                } catch (ex: IllegalFormatConversionException) {
                    ex.printStackTrace()
                }
            }

            ContextMenuOption.BY_TIME -> {
                // The same description pattern is reused, with the seconds interval and the
                // seconds label in place of the bar count and bar label.
                val tempoDescription: String? =
                    view?.getStringFromResource(StringID.TEMPO_CHANGE_DESCRIPTION)
                val incBpm: String = if (contextMenuManager.tempoChangeIncBpm < 0) {
                    "${contextMenuManager.tempoChangeIncBpm}"
                } else {
                    "+${contextMenuManager.tempoChangeIncBpm}"
                }

                val secText: String? =
                    view?.getStringFromResource(StringID.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)
                try {

                    val tempoDescText: String? = tempoDescription?.let { desc ->
                        String.format(
                            Locale.getDefault(),
                            desc,
                            incBpm,
                            contextMenuManager.tempoChangeEverySeconds,
                            secText,
                            contextMenuManager.tempoChangeLimit
                        )
                    }
                    tempoDescText?.let {
                        view?.setModifierInfoText(it)
                    }
                } catch (ex: IllegalFormatConversionException) {
                    ex.printStackTrace()
                }
            }

            else -> {}
        }
    }

    /**
     * Moves the limit so it is at least one step beyond the current bpm. For example, at 120 bpm
     * with +5 and limit 100 the limit becomes 125, and with -5 and limit 130 it becomes 115.
     */
    override fun onTempoChangeMenuItemClicked() {
        val activeView = view ?: return
        val currentBpm = activeView.getBpm()

        if (contextMenuManager.tempoChangeIncBpm > 0) {
            if (contextMenuManager.tempoChangeLimit < currentBpm + contextMenuManager.tempoChangeIncBpm) {
                // currentBpm is truncated, so 120.7 bpm with +5 gives 125.
                contextMenuManager.tempoChangeLimit =
                    currentBpm.toInt() + contextMenuManager.tempoChangeIncBpm
            }
        } else {
            if (contextMenuManager.tempoChangeLimit > currentBpm + contextMenuManager.tempoChangeIncBpm) {
                contextMenuManager.tempoChangeLimit =
                    currentBpm.toInt() + contextMenuManager.tempoChangeIncBpm
            }
        }
    }

    /**
     * Builds the beats-trainer description from the normal and muted phase lengths, in bars or in
     * seconds.
     */
    override fun handleUpdateMutedBeatsInfoView() {
        handleUpdateModifierInfoTextViewVisible()

        if (contextMenuManager.modifierType != MetronomeModifierType.BEATS_TRAINER) {
            return
        }

        when (contextMenuManager.beatsTrainerOption) {
            ContextMenuOption.BY_BAR -> {
                val activeView = view ?: return
                val mutedDescription: String? =
                    activeView.getStringFromResource(StringID.MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION)
                val normalBarText: String? =
                    if (contextMenuManager.beatsTrainerNormalBars == 1) {
                        activeView.getStringFromResource(StringID.PICKER_OPTION_ONE_BAR)
                    } else {
                        activeView.getStringFromResource(StringID.PICKER_OPTION_BARS)
                    }

                val mutedBarText: String? =
                    if (contextMenuManager.beatsTrainerMutedBars == 1) {
                        activeView.getStringFromResource(StringID.PICKER_OPTION_ONE_BAR)
                    } else {
                        activeView.getStringFromResource(StringID.PICKER_OPTION_BARS)
                    }
                try {


                    mutedDescription?.let {
                        val message = String.format(
                            Locale.getDefault(),
                            it,
                            contextMenuManager.beatsTrainerNormalBars,
                            normalBarText,
                            contextMenuManager.beatsTrainerMutedBars,
                            mutedBarText
                        )
                        activeView.setModifierInfoText(message)
                    }
                } catch (ex: IllegalFormatConversionException) {
                    ex.printStackTrace()
                }
            }

            ContextMenuOption.BY_TIME -> {
                val activeView = view ?: return
                // By time also uses the by-bar description pattern, filled with the normal
                // seconds, the seconds label, the muted seconds and the seconds label again.
                val mutedDescription: String? =
                    activeView.getStringFromResource(StringID.MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION)
                val secText: String? =
                    activeView.getStringFromResource(StringID.METRONOME_TIMER_PICKER_OPTION_TIME_SEC)

                try {

                    mutedDescription?.let {
                        val message = String.format(
                            Locale.getDefault(),
                            it,
                            contextMenuManager.beatsTrainerNormalSeconds,
                            secText,
                            contextMenuManager.beatsTrainerMutedSeconds,
                            secText
                        )
                        activeView.setModifierInfoText(message)
                    }
                } catch (ex: IllegalFormatConversionException) {
                    ex.printStackTrace()
                }
            }

            else -> {}
        }
    }

    /**
     * secondPerTick is used as a delay in milliseconds. Progress counts ticks, e.g. 4 bars of 4
     * beats give a max of 16, and countBar 2 at index 1 gives 10.
     */
    private fun handlePlaySongDurationByBar(index: Int, signature: Int, secondPerTick: Int) {
        //If not play, skip
        if (!isPlay) {
            return
        }

        //Update max and current progress bar
        view?.setMaxSongDurationProgressBar(contextMenuManager.durationBars * signature)
        view?.setProgressSongDurationProgressBar((countBar * signature) + (index + 1))

        if (index == signature - 1) {
            //At the end of bar
            val session = playSession
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isPlay || session != playSession) {
                    return@postDelayed
                }
                countBar++

                if (countBar == contextMenuManager.durationBars) {
                    countBar = 0
                    view?.onSongDurationComplete()
                }

                updateCountDurationView()
            }, secondPerTick.toLong())
        }
    }

    /**
     * The total is minutes plus seconds in milliseconds, e.g. 2 minutes 30 seconds give 150000.
     * The timer reports elapsed time every 200 ms.
     */
    private fun handlePlaySongDurationByTime() {
        if (isPlay) {
            val duration: Long =
                ConvertUtils.minuteToMilliSecond(contextMenuManager.durationMinutes) +
                        ConvertUtils.secondToMilliSecond(contextMenuManager.durationSeconds)

            // Cancels any earlier countdown so only one timer drives the progress bar.
            stopDurationTimer()

            songDurationTimer =
                object : CountDownTimer(duration, 200L) {
                    override fun onTick(millisUntilFinished: Long) {
                        updateCountDurationViewByTime(duration - millisUntilFinished)
                    }

                    override fun onFinish() {
                        // A null view yields null, not false, so this check passes, but the view
                        // calls after it do nothing.
                        if (view?.isViewAdded() == false) {
                            return
                        }

                        view?.onSongDurationComplete()
                        // Resets the display to zero after completion; the timer is not restarted
                        // here.
                        updateCountDurationViewByTime(0)
                    }
                }

            songDurationTimer?.start()
            // The max is in milliseconds, matching the elapsed values that
            // updateCountDurationViewByTime passes as progress.
            view?.setMaxSongDurationProgressBar(duration.toInt())
        } else {
            stopDurationTimer()
        }
    }

    private fun updateTotalDurationView() {
        val totalTime: String
        if (contextMenuManager.songDurationOption == ContextMenuOption.BY_BAR) {
            val bars: String? = if (contextMenuManager.durationBars > 1) {
                view?.getStringFromResource(StringID.PICKER_OPTION_BARS)
            } else {
                view?.getStringFromResource(StringID.PICKER_OPTION_ONE_BAR)
            }

            totalTime = String.format(
                Locale.getDefault(),
                "%d %s",
                contextMenuManager.durationBars,
                bars
            )
        } else {
            // Minutes and seconds are shown as "%d:%02d", e.g. 2 and 5 give "2:05".
            totalTime = String.format(
                Locale.getDefault(), "%d:%02d",
                contextMenuManager.durationMinutes, contextMenuManager.durationSeconds
            )
        }

        view?.updateTotalDurationView(totalTime)
    }

    private fun updateCountDurationView() {
        val countTime: String
        if (contextMenuManager.songDurationOption == ContextMenuOption.BY_BAR) {
            // Here 0 and 1 take the one-bar label and larger counts the plural one.
            val bars: String? = if (countBar > 1) {
                view?.getStringFromResource(StringID.PICKER_OPTION_BARS)
            } else {
                view?.getStringFromResource(StringID.PICKER_OPTION_ONE_BAR)
            }
            countTime = String.format(Locale.getDefault(), "%d %s", countBar, bars)
        } else {
            countTime = String.format(Locale.getDefault(), "%d:%02d", countMinute, countSecond)
        }

        view?.updateCountDurationView(countTime)
    }

    /**
     * Splits elapsed milliseconds into whole minutes and the remaining seconds using ConvertUtils.
     */
    internal fun updateCountDurationViewByTime(milliSecond: Long) {
        val countMinute = ConvertUtils.milliSecondToMinute(milliSecond)
        val countSecond =
            ConvertUtils.milliSecondToSecond(milliSecond - ConvertUtils.minuteToMilliSecond(
                countMinute
            ))

        // The label is rebuilt only when the minute or second changes, while the progress bar
        // below moves on every 200 ms tick.
        if (countMinute != this.countMinute || countSecond != this.countSecond) {
            this.countMinute = countMinute
            this.countSecond = countSecond

            updateCountDurationView()
        }

        view?.setProgressSongDurationProgressBar(milliSecond.toInt())
    }

    private fun handlePlaySongStopwatchByBar() {
        if (!isPlay) {
            return
        }

        // The count lives in ContextMenuManager, so it survives this presenter and is cleared only
        // by resetStopwatch.
        contextMenuManager.incStopwatchBar()
        handleUpdateStopwatchCountView()
    }

    private fun handlePlaySongStopwatchByTime() {
        if (isPlay) {
            if (contextMenuManager.isResetEachPlayback) {
                contextMenuManager.resetStopwatch()
                handleUpdateStopwatchCountView()
            }

            stopStopwatch()

            // Each tick adds to stopWatchTime, which the label then formats as seconds.
            sbStopwatch = SbStopwatch(object : SbStopwatchListener {
                override fun onTick() {
                    contextMenuManager.incStopwatchTime()
                    handleUpdateStopwatchCountView()
                }
            })
            sbStopwatch?.start()
        } else {
            stopStopwatch()
        }
    }

    private fun handlePlaySongTempoChangeByBar() {
        if (!isPlay) {
            return
        }
        // The bpm changes on every Nth counted bar, e.g. with 4 it changes after bars 4, 8, 12,
        // and the count is zeroed on each play-state change.
        countBar++
        if (countBar % contextMenuManager.tempoChangeEveryBars == 0) {
            handleChangeBpm()
        }
    }

    private fun handlePlaySongTempoChangeByTime() {
        if (isPlay) {
            stopStopwatch()

            // Unlike the plain stopwatch, this one is built with the interval in seconds, so each
            // tick is one tempo step.
            sbStopwatch = SbStopwatch(contextMenuManager.tempoChangeEverySeconds,
                object : SbStopwatchListener {
                    override fun onTick() {
                        handleChangeBpm()
                    }
                })

            sbStopwatch?.start()
        } else {
            stopStopwatch()
        }
    }

    /**
     * Nothing happens once the bpm is at or past the limit. Otherwise the step is added and the
     * result is clamped. For example, 118 with +5 and limit 120 becomes 120, and the next call
     * returns early. A zero step sets the same bpm again.
     */
    private fun handleChangeBpm() {
        val activeView = view ?: return
        val currentBpm = activeView.getBpm()

        //Check max/min bpm
        if ((contextMenuManager.tempoChangeIncBpm > 0
                    && currentBpm >= contextMenuManager.tempoChangeLimit)
            || (contextMenuManager.tempoChangeIncBpm < 0
                    && currentBpm <= contextMenuManager.tempoChangeLimit)
        ) {
            return
        }

        var newBpm: Float = currentBpm + contextMenuManager.tempoChangeIncBpm
        if (contextMenuManager.tempoChangeIncBpm > 0
            && newBpm > contextMenuManager.tempoChangeLimit
            || contextMenuManager.tempoChangeIncBpm < 0
            && newBpm < contextMenuManager.tempoChangeLimit
        ) {
            newBpm = contextMenuManager.tempoChangeLimit.toFloat()
        }

        activeView.setBpm(newBpm)
    }

    /**
     * isPlay is already updated by the caller, so start saves the tempo and stop restores the
     * saved one.
     */
    private fun handleBackupRestoreBpm() {
        val activeView = view ?: return
        if (isPlay) {
            contextMenuManager.oldBpm = activeView.getBpm()
        } else {
            activeView.setBpm(contextMenuManager.oldBpm)
        }
    }

    /**
     * Alternates between an audible phase of beatsTrainerNormalBars and a muted phase of
     * beatsTrainerMutedBars, zeroing the count at each switch. For example, normal 3 and muted 1
     * mute after the third bar and unmute after the next.
     */
    private fun handlePlaySongBeatsTrainerByBar() {
        if (!isPlay) {
            view?.handleMuted(false)
            return
        }
        countBar++

        if (isMuted) {
            // Because countBar is zeroed on each switch, the modulo here reaches zero when the
            // phase length is first reached.
            if (countBar % contextMenuManager.beatsTrainerMutedBars == 0) {
                isMuted = false
                view?.handleMuted(false)
                countBar = 0
            }
        } else {
            if (countBar % contextMenuManager.beatsTrainerNormalBars == 0) {
                isMuted = true
                view?.handleMuted(true)
                countBar = 0
            }
        }
    }

    /**
     * The stopwatch starts with the normal interval. Each tick flips the mute state and sets
     * intervalSecond to the length of the phase just entered.
     */
    private fun handlePlaySongBeatsTrainerByTime() {
        if (isPlay) {
            stopStopwatch()

            sbStopwatch = SbStopwatch(contextMenuManager.beatsTrainerNormalSeconds,
                object : SbStopwatchListener {
                    override fun onTick() {
                        if (isMuted) {
                            isMuted = false
                            view?.handleMuted(isMuted)
                            sbStopwatch?.intervalSecond =
                                contextMenuManager.beatsTrainerNormalSeconds
                        } else {
                            isMuted = true
                            view?.handleMuted(isMuted)
                            sbStopwatch?.intervalSecond = contextMenuManager.beatsTrainerMutedSeconds
                        }
                    }
                })

            sbStopwatch?.start()
        } else {
            // Stopping always unmutes before the stopwatch is torn down, so playback never resumes
            // silent.
            view?.handleMuted(false)
            stopStopwatch()
        }
    }

    private fun checkMidiEnable() {
        val activeView = view ?: return
        // With MIDI enabled, tempo change and beats trainer are switched off, while song duration
        // and stopwatch stay on.
        if (activeView.getMidiEnable() && (contextMenuManager.modifierType === MetronomeModifierType.TEMPO_CHANGE || contextMenuManager.modifierType === MetronomeModifierType.BEATS_TRAINER)) {
            contextMenuManager.offModifier()
        }
    }

    /**
     * Clears the counters, empties the progress bar and redraws both duration labels.
     */
    private fun resetSongDuration() {
        resetCountVariable()
        view?.setProgressSongDurationProgressBar(0)
        handleUpdateSongDurationView()
    }

    /**
     * isMuted is cleared here without notifying the view, so callers unmute the view themselves
     * where needed.
     */
    private fun resetCountVariable() {
        countBar = 0
        countMinute = 0
        countSecond = 0
        isMuted = false
    }

    /**
     * The timer is cleared after cancel, so the next start always creates a fresh countdown.
     */
    private fun stopDurationTimer() {
        songDurationTimer?.cancel()
        songDurationTimer = null
    }

    /**
     * The stopwatch is cleared after stop, so a later tick handler that reads sbStopwatch finds
     * null rather than an old instance.
     */
    private fun stopStopwatch() {
        sbStopwatch?.stop()
        sbStopwatch = null
    }
}
