/*
 * Builds the metronome pill's UI state by merging many metronome view-model LiveData values, plus
 * the running service when one is available, into a single LiveData stream. Each change in any
 * observed source triggers a full rebuild of the state, and a new value is published only when it
 * differs from the current one. The rebuild works out playing and preroll status and a title that
 * is set only in preset mode. It then asks the active modifier (song duration, stopwatch, tempo
 * change or beats trainer) for its supporting text, a 0..1 progress value and whether any playback
 * has elapsed.
 */
package com.fendebex.pulse.ui.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.fendebex.commons.util.ConvertUtils
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.isPresetMode
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel

/**
 * Holds the modifier-specific part of the pill state, which snapshot merges into
 * MetronomePillUiState.
 */
private data class ModifierState(
    val supportingText: String?,
    val progress: Float?,
    val isActive: Boolean
) {
    companion object {
        /**
         * Used when there is no context menu manager, in preset mode, or when the modifier type is
         * NONE.
         */
        val Inactive = ModifierState(
            supportingText = null,
            progress = null,
            isActive = false
        )
    }
}

/**
 * serviceProvider is called again on every snapshot and may return null, in which case the view
 * model's own values are used. barProgressText turns a 1-based current bar and a total bar count
 * into display text.
 */
class MetronomePillStateSource(
    private val viewModel: MetronomeViewModel,
    private val serviceProvider: () -> MainService?,
    private val barProgressText: (currentBar: Int, totalBars: Int) -> String
) {

    /**
     * Sources added to a MediatorLiveData are only observed while states has an active observer,
     * so refreshes driven by sources stop when nothing is observing.
     */
    private val mutableStates = MediatorLiveData<MetronomePillUiState>()

    val states: LiveData<MetronomePillUiState> = mutableStates

    init {
        // The emitted values are ignored; any change rebuilds the whole state from current values,
        // so the order of these registrations does not matter.
        observe(viewModel.isPlaying)
        observe(viewModel.abletonPreroll)
        observe(viewModel.aPresetIsLoaded)
        observe(viewModel.loadedSong)
        observe(viewModel.modifierType)
        observe(viewModel.songDurationOption)
        observe(viewModel.stopWatchOption)
        observe(viewModel.tempoChangeOption)
        observe(viewModel.beatsTrainerOption)
        observe(viewModel.composeRhythm)
        observe(viewModel.loadRhythm)
        observe(viewModel.countBar)
        observe(viewModel.countInProcessed)
        observe(viewModel.abletonPhase)
        observe(viewModel.isMuted)
        observe(viewModel.countSongDurationString)
        observe(viewModel.soungDurationProgress)
        observe(viewModel.stopwatchInfo)
        observe(viewModel.tempoChangeInfo)
        observe(viewModel.mutedBeatsInfo)
        // Seeds an initial value so observers get a state even before any source emits.
        refresh()
    }

    fun refresh() {
        val nextState = snapshot()
        // Data class equality suppresses identical states, which the many frequently ticking
        // sources would otherwise publish over and over.
        if (mutableStates.value != nextState) {
            mutableStates.value = nextState
        }
    }

    private fun <T> observe(source: LiveData<T>) {
        mutableStates.addSource(source) {
            refresh()
        }
    }

    private fun snapshot(): MetronomePillUiState {
        val service = serviceProvider()
        // The service's live status takes priority; the view model is the fallback only when no
        // service is bound.
        val isPlaying = service?.isMetronomePlaying() ?: (viewModel.isPlaying.value == true)
        val isPrerollActive = service?.isMetronomeInPreroll()
            ?: (viewModel.abletonPreroll.value == true)
        val presetMode = service?.isPresetMode() ?: (viewModel.selectedPage == viewModel.LOAD_PAGE)
        // In preset mode the loaded song name wins; the setlist's current song is the fallback
        val routedRhythmLabel = (if (presetMode) {
            viewModel.loadedSong.value?.name
                ?.takeIf { viewModel.aPresetIsLoaded.value == true }
                ?: service?.protoSetlistInfo?.current_song_name
        } else {
            null
        })?.trim()?.takeIf { it.isNotEmpty() }
        val modifier = modifierState(
            isPresetMode = presetMode,
            canAdvanceProgress = isPlaying && viewModel.isPlaying.value == true && viewModel.getCountInProcessedStatus()
        )

        return MetronomePillUiState(
            isPlaying = isPlaying,
            isPreroll = isPrerollActive,
            title = routedRhythmLabel,
            supportingText = modifier.supportingText,
            progress = modifier.progress,
            hasElapsedPlayback = modifier.isActive && hasElapsedModifierPlayback()
        )
    }

    private fun hasElapsedModifierPlayback(): Boolean {
        val manager = viewModel.contextMenuManager ?: return false
        return when (manager.modifierType) {
            MetronomeModifierType.SONG_DURATION ->
                when (manager.songDurationOption) {
                    ContextMenuOption.BY_TIME -> viewModel.soungDurationProgress.value.orZero() > 0
                    ContextMenuOption.BY_BAR -> viewModel.countBar.value.orZero() > 0
                    ContextMenuOption.OFF -> false
                }
            MetronomeModifierType.STOPWATCH,
            MetronomeModifierType.TEMPO_CHANGE,
            MetronomeModifierType.BEATS_TRAINER ->
                viewModel.countBar.value.orZero() > 0 || manager.stopWatchTime > 0
            MetronomeModifierType.NONE -> false
        }
    }

    private fun modifierState(
        isPresetMode: Boolean,
        canAdvanceProgress: Boolean
    ): ModifierState {
        val manager = viewModel.contextMenuManager ?: return ModifierState.Inactive
        // In preset mode the pill shows the song title instead, so all modifier text and progress
        // are hidden.
        if (isPresetMode) return ModifierState.Inactive

        return when (manager.modifierType) {
            MetronomeModifierType.SONG_DURATION ->
                ModifierState(
                    supportingText = songDurationSupportingText(manager.songDurationOption),
                    progress = songDurationProgress(
                        manager.songDurationOption,
                        canAdvanceProgress
                    ),
                    isActive = manager.songDurationOption != ContextMenuOption.OFF
                )
            MetronomeModifierType.STOPWATCH ->
                ModifierState(
                    supportingText = viewModel.stopwatchInfo.value.nonBlank(),
                    progress = null,
                    isActive = manager.stopwatchOption != ContextMenuOption.OFF
                )
            MetronomeModifierType.TEMPO_CHANGE ->
                ModifierState(
                    supportingText = viewModel.tempoChangeInfo.value.nonBlank(),
                    progress = tempoChangeProgress(manager.tempoChangeOption, canAdvanceProgress),
                    isActive = manager.tempoChangeOption != ContextMenuOption.OFF
                )
            MetronomeModifierType.BEATS_TRAINER ->
                ModifierState(
                    supportingText = viewModel.mutedBeatsInfo.value.nonBlank(),
                    progress = beatsTrainerProgress(manager.beatsTrainerOption, canAdvanceProgress),
                    isActive = manager.beatsTrainerOption != ContextMenuOption.OFF
                )
            MetronomeModifierType.NONE -> ModifierState.Inactive
        }
    }

    private fun songDurationSupportingText(option: ContextMenuOption): String? {
        val manager = viewModel.contextMenuManager ?: return null
        return when (option) {
            ContextMenuOption.BY_BAR -> {
                val totalBars = manager.durationBars.takeIf { it > 0 } ?: return null
                // countBar is treated as 0-based: with countBar 3 and durationBars 8, this shows
                // bar 4 of 8, and an overrun to 10 is clamped to 8.
                val currentBar = (viewModel.countBar.value.orZero() + 1).coerceIn(1, totalBars)
                barProgressText(currentBar, totalBars)
            }
            else -> viewModel.countSongDurationString.value.nonBlank()
        }
    }

    private fun songDurationProgress(option: ContextMenuOption, canAdvanceProgress: Boolean): Float? {
        // This check returns before the option is looked at, so even BY_TIME returns null progress
        // while stopped or counting in.
        if (!canAdvanceProgress) return null
        val manager = viewModel.contextMenuManager ?: return null
        return when (option) {
            ContextMenuOption.BY_TIME -> {
                val durationMs =
                    ConvertUtils.minuteToMilliSecond(manager.durationMinutes) +
                        ConvertUtils.secondToMilliSecond(manager.durationSeconds)
                // A duration of zero gives null instead of dividing by zero; for example, 75000
                // elapsed against a durationMs of 150000 gives 0.5.
                if (durationMs <= 0) null
                else (viewModel.soungDurationProgress.value.orZero().toFloat() / durationMs.toFloat())
                    .coerceIn(0f, 1f)
            }
            ContextMenuOption.BY_BAR -> barProgress(manager.durationBars)
            ContextMenuOption.OFF -> null
        }
    }

    private fun tempoChangeProgress(option: ContextMenuOption, canAdvanceProgress: Boolean): Float? {
        if (!canAdvanceProgress) return null
        val manager = viewModel.contextMenuManager ?: return null
        return when (option) {
            ContextMenuOption.BY_TIME ->
                if (manager.tempoChangeEverySeconds <= 0) null
                else (manager.stopWatchTime.toFloat() / manager.tempoChangeEverySeconds.toFloat())
                    .coerceIn(0f, 1f)
            ContextMenuOption.BY_BAR -> barProgress(manager.tempoChangeEveryBars)
            ContextMenuOption.OFF -> null
        }
    }

    private fun beatsTrainerProgress(option: ContextMenuOption, canAdvanceProgress: Boolean): Float? {
        if (!canAdvanceProgress) return null
        val manager = viewModel.contextMenuManager ?: return null
        return when (option) {
            // Only BY_BAR has a progress value, and the target bar count switches between the
            // muted and normal phases depending on isMuted.
            ContextMenuOption.BY_BAR ->
                barProgress(
                    if (viewModel.isMuted.value == true) {
                        manager.beatsTrainerMutedBars
                    } else {
                        manager.beatsTrainerNormalBars
                    }
                )
            else -> null
        }
    }

    private fun barProgress(targetBars: Int): Float? {
        // A zero target bar count or a missing or non-positive time-signature numerator gives
        // null, which avoids dividing by zero.
        if (targetBars <= 0) return null
        val beatsPerBar = viewModel.composeRhythm.value?.numerator?.takeIf { it > 0 } ?: return null
        // Fraction of the current bar, from the beat phase
        val phaseProgress = (viewModel.abletonPhase.value.orZero() / beatsPerBar)
            .coerceIn(0f, 1f)
        // For example, with a numerator of 4, abletonPhase 2.0, countBar 1 and a target of 4 bars,
        // the result is (1 + 0.5) / 4 = 0.375.
        return ((viewModel.countBar.value.orZero() + phaseProgress) / targetBars.toFloat())
            .coerceIn(0f, 1f)
    }
}

/**
 * Maps null, empty and whitespace-only strings to null, so callers can treat all of these as
 * missing text.
 */
internal fun String?.nonBlank(): String? = this?.takeIf { it.isNotBlank() }

/**
 * Treats a LiveData value that has not been set yet as zero.
 */
private fun Int?.orZero(): Int = this ?: 0

private fun Float?.orZero(): Float = this ?: 0f
