/*
 * Keeps a compose-mode rhythm and a preset-mode rhythm in top-level state, and sends tempo,
 * subdivision, accent, time-signature and play/pause changes to the native engine, to connected
 * devices and to broadcasts. currentRhythm picks one of the two rhythms through isPresetMode. The
 * field setters rebuild mcMetronomeData from that rhythm before sending it. Pre-listen saves a
 * copy of the active rhythm once, then plays a temporary rhythm that is never stored.
 * stopPreListenExt puts the saved copy back through setLoadRhythm or setComposeRhythm. setBpm
 * moves itself onto the main looper before it touches this shared state.
 */
package com.fendebex.pulse.services

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.Rhythm
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource
import kotlinx.coroutines.launch

/**
 * Copy of the compose rhythm taken when pre-listen starts. It is non-null only while a pre-listen
 * that began in compose mode is active.
 */
private var mcPrelistenOriginalComposeRhythm: Rhythm? = null

/**
 * Same as the compose copy, but taken for preset mode. isPrelistenActive reads both fields.
 */
var mcPrelistenOriginalLoadRhythm: Rhythm? = null

private var mcComposeRhythm: Rhythm = Rhythm()

private var mcLoadRhythm: Rhythm = Rhythm()

/**
 * The last configuration payload built for the devices. The setters replace it, and throttled BPM
 * sends read it when they run, not when they are submitted.
 */
private var mcMetronomeData: SbMetronomeData = SbMetronomeData(mcComposeRhythm)

/**
 * Starts as NaN, and NaN != x is always true, so the first setBpm call always goes past its change
 * check.
 */
private var mcBpmValue: Float = Float.NaN

/**
 * Bound to the main looper. It holds the delayed device play messages, which the stop path clears
 * all at once.
 */
private val mcDevicePlayHandler: Handler = Handler(Looper.getMainLooper())

/**
 * Replacing both fields with new objects also makes the identity check in setBpm's throttled block
 * fail, so BPM sends queued before this call are dropped.
 */
internal fun MainService.decoupleRhythmReferences() {
    // Create independent Rhythm objects so outside references are no longer shared
    mcComposeRhythm = Rhythm(mcComposeRhythm)
    mcLoadRhythm = Rhythm(mcLoadRhythm)
}

/**
 * Preset mode works on the load rhythm, and compose mode on the compose rhythm. Every setter below
 * edits whichever one this returns.
 */
private fun MainService.currentRhythm(): Rhythm = if (isPresetMode()) mcLoadRhythm else mcComposeRhythm

fun MainService.getCurrentRhythm(): Rhythm = currentRhythm()

fun MainService.getCurrentNumerator(): Int = currentRhythm().numerator

/**
 * Stores the caller's object itself, not a copy. Later setBpm or setAccent calls in preset mode
 * therefore change that same object.
 */
fun MainService.setLoadRhythm(rhythm: Rhythm, setInMetronome: Boolean) {
    mcLoadRhythm = rhythm
    // 15 asks the devices for the full configuration instead of one field.
    if (setInMetronome) applyRhythmToNativeAndDevices(rhythm, 15)
}

fun MainService.setComposeRhythm(rhythm: Rhythm, setInMetronome: Boolean) {
    mcComposeRhythm = rhythm
    if (setInMetronome) applyRhythmToNativeAndDevices(rhythm, 15)
}

// flags: bit mask of the configuration fields sent to the devices
private fun MainService.applyRhythmToNativeAndDevices(rhythm: Rhythm, flags: Int = 12) {
    // Caching the rounded BPM here makes a later setBpm with the same value a no-op, unless the
    // rhythm's own bpm has changed since.
    mcMetronomeData = SbMetronomeData(rhythm)
    mcBpmValue = RhythmUtilities.getBpmWithOnlyOneDecimalPoint(rhythm.bpm)
    nativeSetRhythm(rhythm.bpm, rhythm.numerator, rhythm.accents, rhythm.subdivisions)
    sendMetronomeConfigurationToDevices(mcMetronomeData, flags)
}

fun MainService.setBpm(bpm: Float, source: MetronomeConfigChangeSource) {
    // lifecycleScope launches on the main dispatcher, so the re-entered call runs on the main
    // thread and returns early.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        lifecycleScope.launch { setBpm(bpm, source) }
        return
    }

    val bpmRounded = RhythmUtilities.getBpmWithOnlyOneDecimalPoint(bpm)
    val rhythm = currentRhythm()

    // The call goes ahead if either the rhythm's stored bpm or the cached mcBpmValue differs from
    // the rounded request. A repeat of the current tempo changes nothing and broadcasts nothing.
    if (RhythmUtilities.getBpmWithOnlyOneDecimalPoint(rhythm.bpm) != bpmRounded || mcBpmValue != bpmRounded) {
        mcBpmValue = bpmRounded
        // Link/MIDI-sync and tap changes skip this call, so the native engine is not told a BPM it
        // reported itself.
        if (source != MetronomeConfigChangeSource.FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC && source != MetronomeConfigChangeSource.FROM_NATIVE_TAP) {
            nativeSetBPM(bpmRounded.toFloat())
        }

        rhythm.bpm = bpmRounded
        mcMetronomeData = SbMetronomeData(rhythm)

        val shouldSendMetronomeData = when (source) {
            MetronomeConfigChangeSource.FROM_VIEW,
            MetronomeConfigChangeSource.FROM_NATIVE_TAP -> true
            // Pre-listen tempo changes reach the devices only while playback is running.
            MetronomeConfigChangeSource.FROM_PRELISTEN -> isMetronomePlaying()
            else -> false
        }

        if (shouldSendMetronomeData && source == MetronomeConfigChangeSource.FROM_VIEW) {
            val expectedPresetMode = isPresetMode()
            // View changes go through the throttler. When the block finally runs, it checks that
            // neither the mode nor the rhythm object has changed since submission, so a stale
            // slider value is not sent after a mode switch or a rhythm replacement.
            wearableBpmThrottler.submit {
                if (isPresetMode() == expectedPresetMode && currentRhythm() === rhythm) {
                    sendMetronomeConfigurationToDevices(mcMetronomeData, 1)
                }
            }
        } else {
            // Any other source cancels a pending throttled send, so an older view value cannot
            // arrive after this newer one.
            wearableBpmThrottler.cancel()
            if (shouldSendMetronomeData) {
                sendMetronomeConfigurationToDevices(mcMetronomeData, 1)
            }
        }

        when (source) {
            MetronomeConfigChangeSource.FROM_DEVICE,
            MetronomeConfigChangeSource.FROM_NATIVE_TAP -> broadcastBPMChange(bpmRounded)
            MetronomeConfigChangeSource.FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC -> {
                // Link/MIDI-sync tempo is broadcast only when an Ableton peer or MIDI clock input
                // is connected. View and pre-listen changes are never broadcast here.
                if (abletonPeersConnectedCount > 0 || isMidiClockInputSyncConnected()) {
                    broadcastBPMChange(bpmRounded)
                }
            }
            else -> { /* No broadcast */ }
        }
    }
}

fun MainService.setSubdivision(subdivision: Int, source: MetronomeConfigChangeSource) {
    val rhythm = currentRhythm()
    mcMetronomeData = SbMetronomeData(rhythm)
    mcMetronomeData.setSubdivisions(subdivision)

    // During pre-listen only the outgoing payload changes. The stored rhythm, and so the broadcast
    // value below, keep their earlier subdivisions.
    if (source != MetronomeConfigChangeSource.FROM_PRELISTEN) {
        rhythm.setSubdivisions(subdivision)
    }

    nativeSetSubdivision(subdivision)
    sendMetronomeConfigurationToDevices(mcMetronomeData, 4)
    broadcastSubdivisionsChange(rhythm.subdivisions)
}

fun MainService.setAccent(id: Int, type: Int, source: MetronomeConfigChangeSource) {
    val rhythm = currentRhythm()
    mcMetronomeData = SbMetronomeData(rhythm)
    mcMetronomeData.setAccent(id, type)

    if (source != MetronomeConfigChangeSource.FROM_PRELISTEN) {
        rhythm.setAccent(id, type)
    }

    // Same pattern as setSubdivision: pre-listen edits reach the native engine and devices but not
    // the stored rhythm.
    nativeSetAccent(id, type)
    sendMetronomeConfigurationToDevices(mcMetronomeData, 8)
    broadcastAccentsChange(rhythm.accents)
}

fun MainService.setTimeSignature(numerator: Int, denominator: Int, source: MetronomeConfigChangeSource) {
    val rhythm = currentRhythm()
    mcMetronomeData = SbMetronomeData(rhythm)
    mcMetronomeData.numerator = numerator
    mcMetronomeData.denominator = denominator

    if (source != MetronomeConfigChangeSource.FROM_PRELISTEN && (rhythm.numerator != numerator || rhythm.denominator != denominator)) {
        rhythm.numerator = numerator
        rhythm.denominator = denominator
    }

    // The native engine receives only the numerator, while the devices get the full configuration
    // with flag 15.
    nativeSetNumerator(numerator)
    sendMetronomeConfigurationToDevices(mcMetronomeData, 15)
    broadcastTimeSignatureChange(rhythm.numerator, rhythm.denominator)
}

fun MainService.setMetronomePlayPauseStateExt(play: Boolean, fromJni: Boolean, fromPreroll: Boolean, senderMacAddress: String? = null) {
    var effectiveIsPlaying = play
    val wasMetronomePlaying = isPlaying
    val fromAnotherSBDevice = senderMacAddress != null

    if (fromJni) {
        try { restartBackgroundTimer(this, false) } catch (_: Exception) {}
    }

    // While MIDI clock input sync is connected, a play request that did not come from native code
    // is ignored, and isPlaying stays as it was.
    if (isMidiClockInputSyncConnected() && !fromJni && effectiveIsPlaying) {
        return
    }

    // A user play request during preroll becomes a stop.
    if (effectiveIsPlaying && isPreroll && !fromJni) {
        effectiveIsPlaying = false
    }

    // Native play at the end of preroll clears the preroll state and continues as a normal start.
    if (fromJni && fromPreroll && effectiveIsPlaying && isPreroll) {
        setMetronomePreroll(false, true)
    }

    val connectedAbletonDevicesCount = abletonPeersConnectedCount
    if (effectiveIsPlaying) {
        // Only a stopped-to-playing change starts an analytics session, as only the reverse ends one.
        if (!wasMetronomePlaying) com.fendebex.analytics.SbAnalytics.trackMetronomeSessionStart()
        val midiEnabled = SharedPreferencesUtils.getBoolean(this, "midi_enabled", false)
        if (midiEnabled) {
            try {
                val accessor = com.fendebex.pulse.utilities.midi.SBMidiServiceManager.getInstanceForVirtualMidiService()
                accessor?.sendMidiStart()
            } catch (_: Exception) {}
        }

        // With Ableton peers connected, a non-native start enters preroll and tells the devices to
        // pause instead of starting the engine. isPlaying still becomes true below.
        if (connectedAbletonDevicesCount > 0 && !fromJni) {
            setMetronomePreroll(true, false)
            try { sendPlayStateToDevices(false) } catch (_: Exception) {}
        } else {
            if (!fromJni) {
                try { MainServiceJniBridge.nativePlay(true) } catch (e: Exception) {
                    Log.w("MainService", "nativePlay(true) exception: ${e.message}")
                }
            }
            // Device play messages wait userSelectedLatencyMs on the main-looper handler. For
            // example, 80 sends them 80 ms after the native start, and 0 sends them at once.
            val startDelay = userSelectedLatencyMs
            val sendAction = {
                if (fromAnotherSBDevice) {
                    try { sendPlayStateToDevicesExcept(senderMacAddress, true) } catch (_: Exception) {}
                    // The sender already plays, so it is skipped and asked for a phase sync
                    // instead.
                    lifecycleScope.launch { requestNordicPhaseSync(senderMacAddress) }
                } else {
                    try { sendPlayStateToDevices(true) } catch (_: Exception) {}
                }
                Unit
            }
            if (startDelay > 0) {
                try { mcDevicePlayHandler.postDelayed({ sendAction() }, startDelay.toLong()) } catch (_: Exception) {}
            } else {
                sendAction()
            }
        }

        // Set up the duration timer for time-based song durations
        val preferencesManager = ContextMenuManager.getInstance(effectiveIsPlaying)
        if (preferencesManager.modifierType == MetronomeModifierType.SONG_DURATION &&
            preferencesManager.songDurationOption == ContextMenuOption.BY_TIME) {
            val totalSeconds = preferencesManager.durationTotalSeconds
            if (totalSeconds > 0) {
                handleDurationTimer(this, totalSeconds)
            }
        }

        showOrRefreshNotification(isMidiClockInputSyncConnected())
    } else {
        // Stop playback
        mcDevicePlayHandler.removeCallbacksAndMessages(null)
        val midiEnabled = SharedPreferencesUtils.getBoolean(this, "midi_enabled", false)
        if (midiEnabled) {
            try {
                val accessor = com.fendebex.pulse.utilities.midi.SBMidiServiceManager.getInstanceForVirtualMidiService()
                accessor?.sendMidiStop()
            } catch (_: Exception) { }
        }

        if (isPreroll) {
            try {
                if (fromAnotherSBDevice) sendPauseStateToDevice(senderMacAddress)
                else sendPlayStateToDevices(false)
            } catch (_: Exception) {}
        } else {
            if (fromAnotherSBDevice) {
                try { sendPlayStateToDevicesExcept(senderMacAddress, false) } catch (_: Exception) {}
                val senderDevice = getDevice(senderMacAddress)
                // After a stop from another device, only a CoreDevice sender is asked for a phase
                // sync.
                if (senderDevice is CoreDevice) {
                    lifecycleScope.launch { requestNordicPhaseSync(senderMacAddress) }
                }
            } else {
                try { sendPlayStateToDevices(false) } catch (_: Exception) {}
            }
        }

        if (isPreroll) setMetronomePreroll(false, false)

        if (!fromJni) {
            try { MainServiceJniBridge.nativePlay(false) } catch (e: Exception) { Log.w("MainService", "nativePlay(false) exception: ${e.message}") }
        }

        // Mirrors the start check: only a playing-to-stopped change ends the analytics session.
        if (wasMetronomePlaying) informMetronomeSessionEnd(this)

        // Stop duration timer when playback stops
        stopDurationTimer(this)

        sendClassicSyncMessageToAll()
    }

    com.fendebex.pulse.utilities.CpuWakeLockManager.setActive(this, com.fendebex.pulse.utilities.CpuWakeLockManager.Reason.METRONOME_PLAYBACK, effectiveIsPlaying)

    // Every stop clears mute state and the bar, tick and muted-bar counters, so the next start
    // counts from zero.
    if (!effectiveIsPlaying) {
        try { if (isMuted) unmuteAccents() } catch (_: Exception) {}
        try { barCount.set(0) } catch (_: Exception) {}
        try { resetTickCounterOnStop() } catch (_: Exception) {}
        try { mutedBarCount.set(0) } catch (_: Exception) {}
        isMuted = false
    }

    countInProcessed = false
    broadcastCountInBarProcessed(false)

    // isPlaying is written last, after all device and native calls, and then broadcast.
    isPlaying = effectiveIsPlaying
    broadcastMetronomePlayPauseState(isPlaying)
}

internal fun MainService.preListenRhythmExt(
    bpm: Float,
    numerator: Int,
    denominator: Int,
    subdivisions: ArrayList<Int?>,
    accents: List<Int?>,
    reset: Boolean
) {
    // The snapshot is taken only when none exists yet. Repeated pre-listen calls keep the rhythm
    // from before the first call.
    if (isPresetMode()) {
        if (mcPrelistenOriginalLoadRhythm == null) {
            mcPrelistenOriginalLoadRhythm = Rhythm(getCurrentRhythm())
        }
    } else {
        if (mcPrelistenOriginalComposeRhythm == null) {
            mcPrelistenOriginalComposeRhythm = Rhythm(getCurrentRhythm())
        }
    }

    // Sets isPlaying directly, with no analytics session or play/pause broadcast.
    isPlaying = true
    com.fendebex.pulse.utilities.CpuWakeLockManager.setActive(this, com.fendebex.pulse.utilities.CpuWakeLockManager.Reason.METRONOME_PLAYBACK, true)

    // Pads the arrays to the longest input. Numerator 4, three accents and six subdivisions give 6
    // slots: accents 3 to 5 become 0, and any null entry also becomes 0.
    val maxBars = maxOf(numerator, accents.size, subdivisions.size)
    val accParams = IntArray(maxBars) { accents.getOrNull(it) ?: 0 }
    val subDivParams = IntArray(maxBars) { subdivisions.getOrNull(it) ?: 0 }

    val rhythm = Rhythm(bpm, numerator, denominator, accParams, subDivParams)
    try { sendMetronomeConfigurationToDevices(SbMetronomeData(rhythm), 15) } catch (_: Exception) {}

    nativeSetRhythm(bpm, numerator, accParams, subDivParams)
    // When reset is false, only the pattern changes and playback state is left alone.
    if (reset) {
        try { nativePlay(true) } catch (_: Exception) {}
        sendPlayStateToDevices(true)
    }
}

internal fun MainService.stopPreListenExt() {
    isPlaying = false
    com.fendebex.pulse.utilities.CpuWakeLockManager.setActive(this, com.fendebex.pulse.utilities.CpuWakeLockManager.Reason.METRONOME_PLAYBACK, false)
    sendPlayStateToDevices(false)
    try { nativePlay(false) } catch (_: Exception) {}

    if (isPresetMode()) {
        // Restoring through the setters also pushes the rhythm to the native engine and to the
        // devices. With no snapshot, the current rhythm is sent again.
        setLoadRhythm(mcPrelistenOriginalLoadRhythm ?: getCurrentRhythm(), true)
        protoSetlistInfo?.let { sendSetlistControllerData(it) }
    } else {
        sendSetlistExitCommandToAll()
        setComposeRhythm(mcPrelistenOriginalComposeRhythm ?: getCurrentRhythm(), true)
    }

    // Clearing both snapshots ends pre-listen for isPrelistenActive, and the next
    // preListenRhythmExt takes a fresh snapshot.
    mcPrelistenOriginalComposeRhythm = null
    mcPrelistenOriginalLoadRhythm = null
}

internal fun MainService.isPrelistenActive(): Boolean = mcPrelistenOriginalComposeRhythm != null || mcPrelistenOriginalLoadRhythm != null
