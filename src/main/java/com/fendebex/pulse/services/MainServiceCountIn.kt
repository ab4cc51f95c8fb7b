package com.fendebex.pulse.services

import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType

/**
 * Checks whether the count-in no longer holds back bar counting.
 *
 * When count-in is enabled and not yet processed, the count-in bars are counted in `barCount`.
 * Once the configured number of count-in bars is reached, `barCount` is reset to 0,
 * [MainService.countInProcessed] is set and the change is broadcast.
 *
 * @return `false` while count-in bars are still running (including the bar that completes it),
 *   `true` otherwise.
 */
fun MainService.isCountInActiveExt(): Boolean {
    if (!SharedPreferencesUtils.getBoolean(this, "metronome_count_in_enabled", false)) return true
    if (countInProcessed) return true
    val numBars = SharedPreferencesUtils.getInt(
        this,
        "metronome_count_in_num_bars",
        1
    )
    // Not enough count-in bars played yet.
    if (barCount.get() < numBars) return false
    // The bar that reaches numBars resets barCount to 0 and still returns false, so song-duration
    // counting starts on the next bar. With numBars = 2, bars 1 and 2 return false and the third
    // bar counts as 1.
    if (!countInProcessed && barCount.get() == numBars) {
        barCount.set(0)
        countInProcessed = true
        broadcastCountInBarProcessed(true)
        return false
    }
    return true
}

/**
 * Per-bar tick driver: bumps the counter, broadcasts BAR_UPDATE, and checks the
 * SONG_DURATION BY_BAR limit.
 *
 * @return `false` if the song-duration limit was reached this bar (the counter is reset);
 *   `true` to keep running.
 */
fun MainService.incrementBarAndCheckSongDurationExt(): Boolean {
    // Without audio setup the counter is left untouched and playback keeps running.
    if (!isAudioSetup(this)) return true

    // The count-in bars accumulate in this same counter, so the increment has to come before the
    // count-in check.
    barCount.incrementAndGet()

    ContextUtils.createIntentAndBroadcastLocally(
        applicationContext,
        "com.fendebex.pulse.BAR_UPDATE",
        null,
        null
    )

    // While count-in is still running, the song-duration limit is not checked.
    if (!isCountInActiveExt()) return true

    val contextMenuManager = ContextMenuManager.getInstance(isPlaying)

    // Song-duration limit by bar.
    val songDurationIsReachedByBar =
        contextMenuManager.modifierType == MetronomeModifierType.SONG_DURATION &&
                contextMenuManager.songDurationOption == ContextMenuOption.BY_BAR &&
                barCount.get() == contextMenuManager.durationBars

    return if (songDurationIsReachedByBar) {
        // Resetting lets the next duration cycle start again from bar 1.
        barCount.set(0)
        false
    } else {
        true
    }
}

/**
 * Set count-in enabled/disabled. When audio is set up and count-in is enabled, loads the
 * DVC buffers if needed and updates the play state; when not playing, sends or restores the
 * count-in configuration on all devices.
 */
fun MainService.setCountInEnabledExt(enabled: Boolean) {
    countInEnabledFlag = enabled
    countInExecuting = enabled

    if (isAudioSetup(this)) {
        if (enabled) {
            // Load the DVC buffers for the first accent if they aren't in memory yet.
            if (!nativeIsDVCLoadedInMemory()) {
                val primaryAccentId = SharedPreferencesUtils.getInt(
                    this,
                    "metronome_accent_id_0", 0
                )
                loadDvcFloatFilesToBuffer(this, 0)
                loadFloatFile(this, 0, 0, primaryAccentId)
            }
        }
        if (enabled) {
            setMetronomePlayPauseState(false, false, false)
        }
        nativeSetCountInEnabled(enabled)
        // Device count-in configuration is only sent or restored while stopped.
        if (!isPlaying) {
            if (enabled) {
                sendCountInConfigToAll()
            } else {
                restoreCountInConfigForAll()
            }
        }
    } else {
        // Without audio setup only the native flag changes.
        nativeSetCountInEnabled(enabled)
    }
}
