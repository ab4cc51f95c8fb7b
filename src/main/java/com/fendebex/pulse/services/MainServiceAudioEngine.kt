/*
 * Builds and rebuilds the native audio engine and feeds it saved settings and tone samples.
 * initAudio loads the stored latency and asks createAudioEngine for an AudioTrack sized from the
 * device's output properties. It then pushes the numerator, tone buffers, count-in, tempo, mute
 * and accent volumes into native code, and leaves the metronome paused. restartAudioEngine saves
 * the rhythm and play state, shuts the engine down, runs initAudio again and restores that state
 * only if setup succeeded. The track, setup flag and latency are file-level variables that every
 * accessor reads and writes whichever service is passed, so all callers share one copy.
 */
package com.fendebex.pulse.services

import android.content.Context
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build

import com.fendebex.commons.util.DeviceUtils
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.utilities.Constants
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource
import com.fendebex.pulse.utilities.Wave

/**
 * Engine handle returned by nativeCreateEngine; null after a failed creation.
 */
private var audioTrackField: AudioTrack? = null

/**
 * Set true by initAudio only after the tones are loaded, and cleared on failure and at the start
 * of restartAudioEngine; loadFloatFile checks it before prelistening.
 */
private var audioSetupFlag = false

/**
 * User latency adjustment read from preferences and passed to nativeCreateEngine together with the
 * system latency.
 */
private var audioUserLatency = 0


fun isAudioSetup(service: MainService): Boolean = audioSetupFlag
fun setAudioSetup(service: MainService, value: Boolean) { audioSetupFlag = value }

fun getUserSelectedLatency(service: MainService): Int = audioUserLatency
fun setUserSelectedLatency(service: MainService, value: Int) { audioUserLatency = value }

fun getAudioTrackRef(service: MainService): AudioTrack? = audioTrackField
fun setAudioTrackRef(service: MainService, value: AudioTrack?) { audioTrackField = value }

/**
 * The latency must be loaded before createAudioEngine runs, because the engine reads
 * getUserSelectedLatency. Each later stage has its own try, so one failing stage does not stop the
 * others.
 */
fun initAudio(service: MainService, systemLatencyMs: Int, exclusiveCores: IntArray) {
    // Load persisted user latency
    setUserSelectedLatency(service, SharedPreferencesUtils.getInt(service, "audio_latency_adjustment", 0))
    // Propagate into service for MainService.userSelectedLatencyMs
    service.userSelectedLatencyMs = getUserSelectedLatency(service)

    // Create engine with computed buffer params
    setAudioTrackRef(service, createAudioEngine(service, exclusiveCores, systemLatencyMs))

    // Without a track nothing below can run, so setup is marked failed and no preferences are
    // applied.
    if (getAudioTrackRef(service) == null) {
        setAudioSetup(service, false)
        return
    }

    try {
        service.nativeSetNumerator(service.getCurrentRhythm().getNumerator())
    } catch (_: Exception) {
    }

    try {
        // Load enabled accents into native
        val volumes = intArrayOf(
            SharedPreferencesUtils.getInt(service, "metronome_accent_id_0", 0),
            SharedPreferencesUtils.getInt(service, "metronome_accent_id_1", 0),
            SharedPreferencesUtils.getInt(service, "metronome_accent_id_2", 0)
        )

        // Each slot 0 to 2 holds a tone id: the DVC id loads its whole set of files, and any other
        // id loads one file. While the setup flag is still false, as after restartAudioEngine
        // clears it, loadFloatFile skips prelistening here.
        for (i in volumes.indices) {
            val id = volumes[i]
            if (id == Constants.sbToneIdentifier.DVC.ordinal) {
                loadDvcFloatFilesToBuffer(service, i)
            } else {
                loadFloatFile(service, i, 0, id)
            }
        }
    } catch (_: Exception) {
    }

    // Setup is marked done even if tone loading threw, since only a missing track counts as
    // failure.
    setAudioSetup(service, true)

    try {
        service.setCountInNumBars(SharedPreferencesUtils.getInt(service, "metronome_count_in_num_bars", 1))
        service.setCountInVoiceEnabled(SharedPreferencesUtils.getBoolean(service, "metronome_count_in_voice_enabled", true))

        // Push last bpm and count-in/mute state
        val lastBpm = SharedPreferencesUtils.getFloat(service, "last_set_bpm", -1f)
        // The -1 default means no tempo was saved, and in that case no tempo is pushed.
        if (lastBpm > 0) service.setBpm(lastBpm, MetronomeConfigChangeSource.FROM_VIEW)
        service.setCountInEnabled(SharedPreferencesUtils.getBoolean(service, "metronome_count_in_enabled", false))
        service.setMetronomeMute(SharedPreferencesUtils.getBoolean(service, "metronome_mute", false))

        // Apply saved accent volumes to native
        val masterVolume = SharedPreferencesUtils.getInt(service, "app_master_volume", 100)
        val volumeValues = intArrayOf(
            SharedPreferencesUtils.getInt(service, "accent_volume_1", 100),
            SharedPreferencesUtils.getInt(service, "accent_volume_2", 100),
            SharedPreferencesUtils.getInt(service, "accent_volume_3", 100)
        )
        for (i in volumeValues.indices) {
            // Scales each accent volume by the master volume, so values in 0..100 give 0..1: 80
            // with master 50 gives 4000/10000 = 0.4, and the defaults give 1.0.
            service.setAccentVolume(i, (volumeValues[i] * masterVolume) / 10000f)
        }
    } catch (_: Exception) {
    }

    try {
        // Metronome off initially
        service.setMetronomePlayPauseState(false, false, false)
    } catch (_: Exception) {
    }
}

/**
 * Reads the output sample rate and frames per buffer from AudioManager. It falls back to 44100 Hz
 * and 512 frames when a property is missing, can't be parsed or isn't positive, or when the lookup
 * throws.
 */
fun createAudioEngine(service: MainService, exclusiveCores: IntArray, systemLatencyMs: Int): AudioTrack? {
    val (optimumSampleRate, optimumFramesPerBuffer) = try {
        val audioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
        val framesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
        val sRate = sampleRate?.toIntOrNull()
        val fBuffer = framesPerBuffer?.toIntOrNull()
        val os = sRate?.takeIf { it > 0 } ?: 44100
        val of = fBuffer?.takeIf { it > 0 } ?: 512
        os to of
    } catch (_: Exception) {
        44100 to 512
    }

    // If device does not support fast audio path, grow the buffer until it is safe
    var safeFrames = optimumFramesPerBuffer
    // Without the fast path, the buffer doubles while the doubled size stays below latency ×
    // sampleRate / 1600. At 48000 Hz the threshold is 1800, so 192 frames grows to 384, 768 and
    // 1536, then stops because 3072 would pass it. The start value is always positive, so the loop
    // ends.
    if (!DeviceUtils.deviceSupportsFastAudioPath(service.applicationContext)) {
        var latency = 60f
        while (true) {
            val candidate = safeFrames * 2
            val dangerThreshold = latency * optimumSampleRate / 1600f
            if (candidate < dangerThreshold) safeFrames = candidate else break
        }
    }

    return service.nativeCreateEngine(
        Build.VERSION.SDK_INT,
        optimumSampleRate,
        safeFrames,
        systemLatencyMs,
        getUserSelectedLatency(service),
        false,
        exclusiveCores
    )
}

/**
 * The rhythm values and copies of the accent and subdivision arrays are taken before shutdown so
 * they can be replayed into the new engine; preroll counts as playing.
 */
fun restartAudioEngine(service: MainService, systemLatencyMs: Int, exclusiveCores: IntArray) {
    // Capture current rhythm/state
    val rhythm = service.getCurrentRhythm()
    val bpm = rhythm.getBpm()
    val numerator = rhythm.getNumerator()
    val denominator = rhythm.getDenominator()
    val accents = rhythm.getAccents().clone()
    val subdivisions = rhythm.getSubdivisions().clone()
    val wasPlaying = service.isPlaying || service.isPreroll

    val isAbletonConnected = service.abletonPeersConnectedCount > 0

    // A running or prerolling metronome is paused through the service's play/pause path, while an
    // idle one only gets nativePlay(false).
    if (wasPlaying) {
        service.setMetronomePlayPauseState(false, false, false)
    } else {
        service.nativePlay(false)
    }
    service.nativeEnableAbletonLink(false)
    // Tear down current engine
    service.nativeShutdown()
    // Cleared before initAudio, so a rebuild that fails or throws leaves the flag false and skips
    // the restore steps below.
    setAudioSetup(service, false)

    // Re-create audio with requested params
    try {
        initAudio(service, systemLatencyMs, exclusiveCores)
    } catch (_: Exception) {}

    // Restore Ableton link if needed
    if (isAudioSetup(service)) {
        // Link is turned back on only if peers were connected before the restart.
        service.nativeEnableAbletonLink(isAbletonConnected)
    }

    // If engine setup succeeded, restore state
    if (isAudioSetup(service)) {
        // The saved denominator and rhythm replace whatever initAudio loaded from preferences, and
        // playback resumes only if it was running before.
        service.nativeBootMetronomeCallback()
        service.nativeSetDenominator(denominator)
        service.nativeSetRhythm(bpm, numerator, accents, subdivisions)
        if (wasPlaying) {
            service.setMetronomePlayPauseState(true, false, false)
        }
    }
}

fun getExclusiveCores(service: MainService): IntArray {
    return try {
        // A null result makes the !! throw, and the catch turns that, or any other exception from
        // the call, into an empty array.
        android.os.Process.getExclusiveCores()!!
    } catch (_: Exception) {
        IntArray(0)
    }
}

/**
 * Reads one WAV file into a float array and hands it to native code for accent slot accent + 1.
 * DVC tones pick the file by dvcIdx, and other tones pick it by the accent index.
 */
fun loadFloatFile(service: MainService, accent: Int, dvcIdx: Int, identifier: Int) {
    val toneName = RhythmUtilities.getToneStringForId(identifier)
    val soundNumber = if (identifier == Constants.sbToneIdentifier.DVC.ordinal) {
        com.fendebex.pulse.utilities.RhythmUtilities.getSoundFilename(toneName, dvcIdx)
    } else {
        com.fendebex.pulse.utilities.RhythmUtilities.getSoundFilename(toneName, accent)
    }
    var loadFromFile = true
    var metronomeBuffer: FloatArray? = null
    var sampleRate = 0f
    var numAudioChannels = 0

    // For identifier 4 with DVC data already in native memory, loadFromFile stays true, so native
    // code receives a null buffer with sample rate 0 and 0 channels.
    if (identifier == 4 && service.nativeIsDVCLoadedInMemory()) {
        // Nothing to load; the DVC buffer is already in native memory
        metronomeBuffer = null
    } else {
        try {
            val wf = Wave.WavFile.openWavFile(service, soundNumber)
            numAudioChannels = wf.numChannels
            // The interleaved size is frames times channels, so 22050 stereo frames need 44100
            // floats.
            val metronomeBufferSize = wf.numFrames.toInt() * numAudioChannels
            metronomeBuffer = FloatArray(metronomeBufferSize)
            sampleRate = wf.sampleRate
            wf.readFrames(metronomeBuffer, metronomeBufferSize)
        } catch (_: Exception) {
            // A missing or unreadable file is skipped entirely, and nothing is sent to native code
            // for this slot.
            metronomeBuffer = null
            loadFromFile = false
        }
    }

    if (loadFromFile) {
        service.nativeSetFloatBuffer(
            metronomeBuffer,
            sampleRate,
            accent + 1,
            identifier,
            numAudioChannels,
            dvcIdx
        )
    }

    // Only prelisten if the audio engine has been set up
    if (isAudioSetup(service) && identifier != 4) {
        service.nativePrelisten(accent + 1, false)
    }
}

/**
 * Prepares the native DVC structure once, then loads 16 files into the same accent slot with
 * dvcIdx 0 to 15.
 */
fun loadDvcFloatFilesToBuffer(service: MainService, accent: Int) {
    if (!service.nativeIsDVCLoadedInMemory()) {
        service.nativeInitSBTickAudioStructureForDVCOnAppStart(
            accent + 1,
            Constants.sbToneIdentifier.DVC.ordinal
        )
    }
    val dvcVolumeCount = 16
    for (i in 0 until dvcVolumeCount) {
        loadFloatFile(service, accent, i, Constants.sbToneIdentifier.DVC.ordinal)
    }
}
