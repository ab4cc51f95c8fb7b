/*
 * Process-wide holder of metronome state and one-off UI commands, exchanged through Kotlin flows
 * that screens collect and any code can publish to. Lasting values such as the metronome snapshot,
 * preroll and count-in flags sit in StateFlows, which keep only the latest value and skip an equal
 * one. Events and navigation commands go through SharedFlows with one buffer slot and drop-oldest,
 * so tryEmit never suspends. The tab, setlist-position and setlist-load flows also replay their
 * last value to late collectors, and logout resets all of it.
 */
package com.fendebex.pulse.ui.metronome.events

import com.fendebex.devices.Rhythm
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.jvm.JvmStatic

/**
 * Events related to metronome data and actions.
 */
object MetronomeEventHub {
    /**
     * As a data class it compares by value, so publishing a snapshot equal to the current one does
     * not notify metronomeData collectors.
     */
    data class MetronomeData(
        val setlist: LoadedParseSetlist?,
        val composeRhythm: Rhythm,
        val loadRhythm: Rhythm,
        val isPlaying: Boolean,
        val isOnPreset: Boolean
    )

    private val _metronomeData = MutableStateFlow<MetronomeData?>(null)
    val metronomeData: StateFlow<MetronomeData?> = _metronomeData

    /**
     * With no replay, a hint emitted while nobody is collecting is dropped, and a collector that
     * starts later never sees it.
     */
    private val _keepTappingHint = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )
    val keepTappingHint: SharedFlow<Unit> = _keepTappingHint

    private val _prerollState = MutableStateFlow(false)
    val prerollState: StateFlow<Boolean> = _prerollState

    /**
     * Carries a timer interval; if a slow collector has not yet taken the previous interval,
     * drop-oldest keeps only the newest one.
     */
    private val _startTapTimers = MutableSharedFlow<Int>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )
    val startTapTimers: SharedFlow<Int> = _startTapTimers

    private val _countInExecuting = MutableStateFlow(false)
    val countInExecuting: StateFlow<Boolean> = _countInExecuting

    data class MetronomeTabCommand(
        val isOnLoadTab: Boolean,
        val smoothPageScroll: Boolean
    )

    /**
     * A replay of one lets a screen that starts collecting later still receive the most recent tab
     * command.
     */
    private val _metronomeTab = MutableSharedFlow<MetronomeTabCommand>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )
    val metronomeTab: SharedFlow<MetronomeTabCommand> = _metronomeTab

    private val _setlistControllerSelect = MutableSharedFlow<Int>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )
    val setlistControllerSelect: SharedFlow<Int> = _setlistControllerSelect

    private val _loadSetlistInPlayer = MutableSharedFlow<LoadedParseSetlist?>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )
    val loadSetlistInPlayer: SharedFlow<LoadedParseSetlist?> = _loadSetlistInPlayer

    fun updateMetronomeData(data: MetronomeData?) {
        _metronomeData.value = data
    }

    fun getCurrentMetronomeData(): MetronomeData? = _metronomeData.value

    fun emitKeepTappingHint() {
        _keepTappingHint.tryEmit(Unit)
    }

    fun updatePrerollState(preroll: Boolean) {
        _prerollState.value = preroll
    }

    fun emitStartTapTimers(timerInterval: Int) {
        _startTapTimers.tryEmit(timerInterval)
    }

    fun updateCountInExecuting(state: Boolean) {
        _countInExecuting.value = state
    }

    fun emitMetronomeTab(isOnLoadTab: Boolean, smoothPageScroll: Boolean) {
        _metronomeTab.tryEmit(MetronomeTabCommand(isOnLoadTab, smoothPageScroll))
    }

    fun emitSetlistControllerSelect(songPositionToSelect: Int) {
        _setlistControllerSelect.tryEmit(songPositionToSelect)
    }

    /**
     * A null setlist is a real event here and is replayed to late collectors like any other value.
     */
    fun emitLoadSetlistInPlayer(setlist: LoadedParseSetlist?) {
        _loadSetlistInPlayer.tryEmit(setlist)
    }

    /**
     * JvmStatic lets Java call this directly on the object; resetting the replay caches keeps the
     * next session's collectors from receiving the previous session's tab, position or setlist.
     */
    @JvmStatic
    fun clearReplayCachesAndStateOnLogout() {
        _metronomeTab.resetReplayCache()
        _setlistControllerSelect.resetReplayCache()
        _loadSetlistInPlayer.resetReplayCache()
        _metronomeData.value = null
        _prerollState.value = false
        _countInExecuting.value = false
    }
}
