/*
 * Extension functions on MainService that publish metronome state and per-tick events as local
 * broadcasts, pick tick colors and phone-side visuals, run the beats-trainer mute cycle bar by
 * bar, and route practice-tracking commands and time sync to connected Core devices. Top-level
 * state is shared by all of them. initAccentSettings fills msAccentSettingsItems, and the
 * connected-devices observer fills msDeviceAccentColors; broadcastTick reads both on every tick.
 * tickCount and tempAccentArray carry bar position and saved accents between ticks.
 * registerBroadcastReceivers and unregisterBroadcastReceivers pair up through the nullable
 * receiver fields.
 */
package com.fendebex.pulse.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.commons.constants.MetronomeConstants
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.bluetooth.nordic.NordicNotificationRefreshCoordinator
import com.fendebex.pulse.bluetooth.nordic.NordicPracticeTrackingCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.Constants
import java.time.Instant
import java.time.ZoneId
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch

/**
 * Null means not registered. registerBroadcastReceivers creates a receiver only while this is
 * null, and unregisterBroadcastReceivers resets it.
 */
private var msPracticeTrackingReceiver: BroadcastReceiver? = null
private var msAccentSettingsReceiver: BroadcastReceiver? = null
/**
 * Ticks counted so far in the current bar. isLastBeatOfTheBar zeroes it at each bar end, and
 * resetTickCounterOnStop zeroes it on stop; AtomicInteger keeps the increment and reset consistent
 * across threads.
 */
private val tickCount = AtomicInteger(0)
/**
 * Accents saved by muteAccents before every beat is set to 3, and read back by unmuteAccents;
 * while null, unmuteAccents returns without doing anything.
 */
private var tempAccentArray: IntArray? = null
/**
 * Master switch for phone visuals, loaded by initAccentSettings with default true; when false,
 * broadcastTick sends ACCENT_STATUS false and fires no other visual.
 */
private var msAccentSettingStatus = false
/**
 * Indexed by accent value 0..3. Slots stay null until initAccentSettings runs, and
 * phoneVisualEnabledForTacton treats a null slot as disabled.
 */
private val msAccentSettingsItems = arrayOfNulls<AccentSettingsItem>(4)
/**
 * Tick colors by accent value. The observer overwrites slots 0–2 from the priority device when
 * devices are connected, or copies all four from the settings items when none are.
 */
private val msDeviceAccentColors = IntArray(4)

/**
 * Notifies TrackingManager unless an onboarding screen is in front, ignoring any exception it
 * throws, then always sends the local on/off broadcast.
 */
fun MainService.broadcastMetronomePlayPauseState(isPlaying: Boolean) {
    // Null when the application is not App or has no foreground activity; null passes the
    // onboarding check, so TrackingManager then receives null.
    val activeActivity = (application as? App)?.takeIf { it.hasForegroundActivities() }?.currentActivity
    if (activeActivity !is Core1OnboardingActivity &&
        activeActivity !is Core2OnboardingActivity &&
        activeActivity !is PulseOnboardingActivity &&
        activeActivity !is SparkOnboardingActivity
    ) {
        try {
            TrackingManager.setMetronomePlayingStatus(isPlaying, activeActivity)
        } catch (_: Exception) {
        }
    }
    val intentBundle = Bundle().apply {
        putBoolean("com.fendebex.pulse.METRONOME_ON_OFF", isPlaying)
    }
    ContextUtils.createIntentAndBroadcastLocally(applicationContext, "com.fendebex.pulse.ACTION_METRONOME_ON_OFF", intentBundle, null)
}

fun MainService.broadcastBPMChange(bpm: Float) {
    val intentBundle = Bundle().apply {
        putFloat("com.fendebex.pulse.BPM_CHANGE", bpm)
    }
    // Receivers read the value under BPM_CHANGE as a Float.
    ContextUtils.createIntentAndBroadcastLocally(applicationContext, "com.fendebex.pulse.BPM_RECEIVED", intentBundle, null)
    SbLog.log("MainService", "broadcastBPMChange: $bpm")
}

fun MainService.broadcastTimeSignatureChange(numerator: Int, denominator: Int) {
    // Numerator and denominator travel in one intent, so a receiver never sees one without the
    // other.
    val intentBundle = Bundle().apply {
        putInt("com.fendebex.pulse.NUMERATOR_CHANGE", numerator)
        putInt("com.fendebex.pulse.DENOMINATOR_CHANGE", denominator)
    }
    ContextUtils.createIntentAndBroadcastLocally(applicationContext, "com.fendebex.pulse.TIMESIGNATURE_RECEIVED", intentBundle, null)
}

fun MainService.broadcastSubdivisionsChange(subdivisions: IntArray) {
    val intentBundle = Bundle().apply {
        putIntArray("com.fendebex.pulse.SUBDIVISIONS_CHANGE", subdivisions)
    }
    ContextUtils.createIntentAndBroadcastLocally(applicationContext, "com.fendebex.pulse.SUBDIVISIONS_RECEIVED", intentBundle, null)
}

fun MainService.broadcastAccentsChange(accents: IntArray) {
    val intentBundle = Bundle().apply {
        putIntArray("com.fendebex.pulse.ACCENTS_CHANGE", accents)
    }
    ContextUtils.createIntentAndBroadcastLocally(applicationContext, "com.fendebex.pulse.ACCENTS_RECEIVED", intentBundle, null)
}

fun MainService.broadcastAppExit() {
    // Sent with no extras; the action alone is the signal.
    ContextUtils.createIntentAndBroadcastLocally(applicationContext, "com.fendebex.pulse.APP_EXITED", null, null)
}

fun MainService.broadcastTick(accent: Int, duration: Int, bar: Int, beatInMeasure: Int, delayInMs: Int, isDownBeatTriggered: Boolean) {
    val looper = Looper.myLooper()
    // Runs on the caller's looper when it has one, otherwise on the main looper; the tick work
    // starts delayInMs later.
    val handler = Handler(if (looper != null) looper else Looper.getMainLooper())
    handler.postDelayed({
        // Checked when the delayed work runs, not when it is posted, so ticks still queued after a
        // stop are dropped.
        if (isPlaying) {
            val devices = activeDevices
            val isDeviceConnected = !devices.isNullOrEmpty()

            // accent 2 reads slot 2; accent -1 or 4 gets TICK_COLOR_NULL without indexing the
            // array.
            val color = if (accent in 0..3) msDeviceAccentColors[accent] else Constants.TICK_COLOR_NULL
            // A connected device whose color for this accent is no-color turns off phone visuals
            // for that tick.
            val defaultNColor =
                isDeviceConnected && color == SbDeviceColorConstants.sbDeviceUiColorNoColor
            // Accent 3 never triggers phone visuals, whatever the settings say.
            val flagUpdateView = msAccentSettingStatus && accent != 3 && !defaultNColor

            // A connected device's color wins. Otherwise the settings item for the accent is used,
            // and a missing item or out-of-range accent falls back to TICK_COLOR_NULL.
            val tickColor = when {
                isDeviceConnected -> color
                accent >= 0 && accent < msAccentSettingsItems.size -> {
                    msAccentSettingsItems[accent]?.accentColor ?: Constants.TICK_COLOR_NULL
                }
                else -> Constants.TICK_COLOR_NULL
            }

            // Values above this are treated as color resource ids
            val finalTickColor = if (tickColor > 0x7F000000) {
                // If the resource lookup fails, the raw value is broadcast unchanged.
                try { ContextCompat.getColor(this@broadcastTick, tickColor) } catch (e: Resources.NotFoundException) { tickColor }
            } else tickColor

            // The accent-0 color goes out with every tick as DEFAULT_COLOR; both branches produce
            // msDeviceAccentColors[0]'s value.
            val defaultColor = if (msDeviceAccentColors.isNotEmpty() && msDeviceAccentColors[0] != Constants.TICK_COLOR_NULL) {
                msDeviceAccentColors[0]
            } else Constants.TICK_COLOR_NULL

            val intentBundle = Bundle().apply {
                putInt("com.fendebex.pulse.DURATION", duration)
                // The MEASURE key carries beatInMeasure, the position inside the bar.
                putInt("com.fendebex.pulse.MEASURE", beatInMeasure)
                putInt("com.fendebex.pulse.COLOR", finalTickColor)
                putInt("com.fendebex.pulse.DEFAULT_COLOR", defaultColor)
                putInt("com.fendebex.pulse.ACCENT", accent)
                putBoolean("com.fendebex.pulse.DOWN_BEAT_TRIGGERED", isDownBeatTriggered)
                // When visuals are off, only ACCENT_STATUS is written; FLASH_DISPLAY and
                // BEAT_COUNTER are left out rather than set false, so receivers must treat a
                // missing key as off.
                if (flagUpdateView) {
                    if (phoneVisualEnabledForTacton(accent, beatInMeasure) { it.displayVal }) {
                        putBoolean("com.fendebex.pulse.FLASH_DISPLAY", true)
                    }
                    if (phoneVisualEnabledForTacton(accent, beatInMeasure) { it.beatCounter }) {
                        putBoolean("com.fendebex.pulse.BEAT_COUNTER", true)
                    }
                    // Turns the torch on for the tick's duration in milliseconds.
                    if (phoneVisualEnabledForTacton(accent, beatInMeasure) { it.cameraLED }) {
                        blinkLedForMetronomeTick(duration.toLong())
                    }
                    putBoolean(
                        "com.fendebex.pulse.ACCENT_STATUS",
                        phoneVisualEnabledForTacton(accent, beatInMeasure) { it.accentMarker }
                    )
                } else {
                    putBoolean("com.fendebex.pulse.ACCENT_STATUS", false)
                }
            }
            ContextUtils.createIntentAndBroadcastLocally(applicationContext, "com.fendebex.pulse.TICK", intentBundle, null)

            // isLastBeatOfTheBar runs only outside preset mode, because && short-circuits, so
            // tickCount does not advance in preset mode.
            if (!isPresetMode() && isLastBeatOfTheBar()) {
                val metronomeMenuManager = ContextMenuManager.getInstance(isPlaying)
                if (metronomeMenuManager.modifierType == MetronomeModifierType.BEATS_TRAINER) {
                    if (metronomeMenuManager.beatsTrainerOption == ContextMenuOption.BY_BAR) {
                        // During a count-in, bars are not counted until countInProcessed turns
                        // true.
                        if (!onCountInEnabledAsked() || countInProcessed) manageMutedBeatsBar()
                    }
                }
            }
        }
    }, delayInMs.toLong())
}

/**
 * Returns true when the accent's own settings item has the chosen flag. With accent 1 on beat 0,
 * whose item lacks the flag while item 0 has it, the result is also true. An accent outside 0..3
 * returns false.
 */
private fun phoneVisualEnabledForTacton(
    tactonType: Int,
    beatInMeasure: Int,
    selector: (AccentSettingsItem) -> Boolean
): Boolean {
    val item = msAccentSettingsItems.getOrNull(tactonType)
    if (item != null && selector(item)) return true
    // On the first beat of the bar the downbeat settings also apply
    if (beatInMeasure == 0 && tactonType == 1) {
        val downbeatItem = msAccentSettingsItems.getOrNull(0)
        return downbeatItem != null && selector(downbeatItem)
    }
    return false
}

/**
 * Turns on the torch of the first listed camera, then turns it off after holdDurationMs on the
 * same looper. It returns quietly when there is no camera service or no camera id, and logs
 * exceptions instead of throwing, so the tick broadcast is not interrupted.
 */
private fun MainService.blinkLedForMetronomeTick(holdDurationMs: Long) {
    val cameraManager = applicationContext.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return
    try {
        val cameraId = cameraManager.cameraIdList.firstOrNull() ?: return
        cameraManager.setTorchMode(cameraId, true)
        val looper = Looper.myLooper()
        Handler(if (looper != null) looper else Looper.getMainLooper()).postDelayed({
            try {
                cameraManager.setTorchMode(cameraId, false)
            } catch (e: Exception) {
                Log.e("MainService", "blinkLedForMetronomeTick off: ${e.message}")
            }
        }, holdDurationMs)
    } catch (e: Exception) {
        Log.e("MainService", "blinkLedForMetronomeTick on: ${e.message}")
    }
}

/**
 * A bar has numerator × tactons-per-beat ticks. For example, 4/4 with 2 tactons per beat gives 8,
 * so the 8th call returns true and resets the count to 0. The match also accepts a count past the
 * total, which happens when the bar shrinks mid-bar.
 */
private fun MainService.isLastBeatOfTheBar(): Boolean {
    val rhythm = onRhythmAsked()
    val numberOfTactons = RhythmUtilities.getNumberOfTactons(
        rhythm.subdivisionIdentifier,
        MetronomeConstants.getEncodedSubdivisionsList(rhythm.subdivisionIdentifier)
    )

    val tacts = rhythm.numerator * numberOfTactons

    // Incrementing before the comparison makes the first tick of a bar count as 1.
    val incrementedCount = tickCount.incrementAndGet()

    // While stopped, the count keeps rising without a reset until resetTickCounterOnStop runs.
    if (incrementedCount >= tacts && isPlaying) {
        tickCount.set(0)
        return true
    }
    return false
}

/**
 * Alternates between normal and muted phases, with mutedBarCount counting bars in the current
 * phase. Example: with 4 normal bars and 2 muted bars, the 4th bar-end mutes, and 2 bar-ends later
 * it unmutes. The counter is zeroed at each switch.
 */
private fun MainService.manageMutedBeatsBar() {
    val metronomeMenuManager = ContextMenuManager.getInstance(isPlaying)
    if (isMuted) {
        val mutedValue = mutedBarCount.incrementAndGet()
        if (mutedValue == metronomeMenuManager.beatsTrainerMutedBars) {
            // The flag flips before the accents are restored, so the next bar counts toward the
            // normal phase.
            isMuted = false
            unmuteAccents()
            mutedBarCount.set(0)
        }
    } else {
        val normalValue = mutedBarCount.incrementAndGet()
        if (normalValue == metronomeMenuManager.beatsTrainerNormalBars) {
            isMuted = true
            muteAccents()
            mutedBarCount.set(0)
        }
    }
}

/**
 * Writes the saved accents back to the native engine for each beat of the current numerator, then
 * pushes the same accents to devices.
 */
fun MainService.unmuteAccents() {
    val rhythm = onRhythmAsked()
    val tempArray = tempAccentArray ?: return
    for (j in 0 until rhythm.numerator) {
        nativeSetAccent(j, tempArray[j])
    }
    val sbMetronomeData = SbMetronomeData(rhythm)
    sbMetronomeData.accentsArray = tempArray.copyOf(rhythm.numerator)
    try {
        // A failure sending to devices is swallowed, so the native accents stay restored.
        sendMetronomeConfigurationToDevices(sbMetronomeData, 15)
    } catch (_: Exception) { }
}

/**
 * Snapshots the current accents, then sets every beat to accent 3 in the native engine and on
 * devices.
 */
fun MainService.muteAccents() {
    val rhythm = onRhythmAsked()
    // Cloned so later changes to rhythm.accents do not alter the snapshot.
    tempAccentArray = rhythm.accents.clone()
    val accentsTempArray = IntArray(rhythm.numerator)
    for (j in 0 until rhythm.numerator) {
        accentsTempArray[j] = 3
        nativeSetAccent(j, 3)
    }
    val sbMetronomeData = SbMetronomeData(rhythm)
    sbMetronomeData.accentsArray = accentsTempArray
    try {
        sendMetronomeConfigurationToDevices(sbMetronomeData, 8)
    } catch (_: Exception) { }
}

fun MainService.restoreAccentsIfMutedOnStop() {
    // Only acts while muted. The flag is cleared before unmuteAccents runs, so a failure there
    // still leaves the state unmuted.
    if (isMuted) {
        isMuted = false
        try {
            unmuteAccents()
        } catch (_: Exception) {
        }
        try {
            mutedBarCount.set(0)
        } catch (_: Exception) {
        }
    }
}

fun MainService.resetTickCounterOnStop() {
    try {
        tickCount.set(0)
    } catch (_: Exception) {
    }
}

fun MainService.broadcastIntendedDisconnection(macAddress: String) {
    // The address goes under DEVICE_ADDRESS, the same key the practice-tracking receiver reads for
    // filtering.
    Bundle().let { intentBundle ->
        intentBundle.putString("com.fendebex.pulse.DEVICE_ADDRESS", macAddress)
        ContextUtils.createIntentAndBroadcastLocally(
            applicationContext,
            "com.fendebex.pulse.ACTION_GATT_INTENTIONALLY_DISCONNECTED",
            intentBundle,
            null
        )
    }
}

/**
 * With the policy enabled, the coordinator is asked to refresh and the broadcast targets
 * SbNotificationListenerService; otherwise it targets SbNotificationBackgroundService.
 */
fun MainService.broadcastIntendedNotificationRefresh(macAddress: String) {
    if (NordicServiceConnectivityPolicy.isEnabled) {
        NordicNotificationRefreshCoordinator.request(macAddress)
    }

    val extras = Bundle().apply {
        // These extras use the plain keys macAddress and command, not the prefixed keys used by
        // the other broadcasts.
        putString("macAddress", macAddress)
        putString("command", "refresh")
    }
    val backgroundServiceClass = if (NordicServiceConnectivityPolicy.isEnabled) {
        SbNotificationListenerService::class.java
    } else {
        SbNotificationBackgroundService::class.java
    }
    ContextUtils.createIntentAndBroadcastLocally(
        applicationContext,
        "com.fendebex.pulse.NOTIFICATION_LISTENER_SERVICE",
        extras,
        backgroundServiceClass
    )
}

fun MainService.postScannedDevices(devices: ArrayList<SbDevice>) {
    DeviceEventHub.emitScannedDevices(devices)
}

/**
 * Each receiver is created and registered only while its field is null, so repeated calls do not
 * register twice.
 */
fun MainService.registerBroadcastReceivers() {
    if (msPracticeTrackingReceiver == null) {
        msPracticeTrackingReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Every practice-tracking intent schedules a time sync at the next full second,
                // separate from the command dispatch.
                syncTimeWithCore(getTimeSyncWaitingTime())

                // A missing command extra reads as 0. Any command not matched below yields null
                // and nothing is sent or logged.
                val trackingCommand: Int = intent.getIntExtra("PracticeTrackingCommand", 0)
                // If Data is absent or not a ByteArray, commands that need a payload produce null
                // and are skipped.
                val data = intent.getSerializableExtra("Data") as? ByteArray
                val targetDeviceAddress = intent.getStringExtra("com.fendebex.pulse.DEVICE_ADDRESS")
                // No target address means every practice-tracking device; otherwise only the
                // address that matches, ignoring case.
                nordicPracticeTrackingAddresses()
                    .filter { targetDeviceAddress == null || it.equals(targetDeviceAddress, ignoreCase = true) }
                    .forEach { deviceAddress ->
                        lifecycleScope.launch {
                            val result = when (trackingCommand) {
                                PracticeTrackingCommand.SEND_ACTIVE_SESSION.command -> {
                                    data?.let {
                                        NordicWearableRuntime.practiceTrackingGateway.sendActiveSession(
                                            deviceAddress,
                                            it
                                        )
                                    }
                                }

                                PracticeTrackingCommand.SEND_INSTRUMENT.command -> {
                                    data?.let {
                                        NordicWearableRuntime.practiceTrackingGateway.sendInstruments(
                                            deviceAddress,
                                            it
                                        )
                                    }
                                }

                                // Pause, continue and session-ended commands carry no payload.
                                PracticeTrackingCommand.SEND_PAUSE_EVENT.command -> NordicWearableRuntime.practiceTrackingGateway.sendPause(
                                    deviceAddress
                                )

                                PracticeTrackingCommand.SEND_CONTINUE_EVENT.command -> NordicWearableRuntime.practiceTrackingGateway.sendContinue(
                                    deviceAddress
                                )

                                PracticeTrackingCommand.SEND_STREAK.command -> {
                                    data?.let {
                                        NordicWearableRuntime.practiceTrackingGateway.sendStreak(
                                            deviceAddress,
                                            it
                                        )
                                    }
                                }

                                PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.command -> NordicWearableRuntime.practiceTrackingGateway.sendSessionEnded(
                                    deviceAddress
                                )

                                else -> null
                            }
                            // Only non-null results are logged.
                            result?.let { logNordicPracticeTrackingRoute(deviceAddress, trackingCommand, it) }
                        }
                    }
            }
        }
        val intentFilterPractice = IntentFilter()
        intentFilterPractice.addAction("com.fendebex.pulse.ACTION_PRACTICE_TRACKING_UPDATES")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(msPracticeTrackingReceiver!!, intentFilterPractice)
    }

    if (msAccentSettingsReceiver == null) {
        msAccentSettingsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Reloads settings, so the next tick uses the new colors and flags.
                if (intent.action == "com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED")
                    initAccentSettings(context)
            }
        }

        val intentFilterAccent = IntentFilter()
        intentFilterAccent.addAction("com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(msAccentSettingsReceiver!!, intentFilterAccent)
    }

}

/**
 * Keeps active-device addresses whose device is a CoreDevice marked for practice tracking.
 * Duplicates differing only in case, such as "aa:bb" and "AA:BB", collapse to the first one.
 */
private fun MainService.nordicPracticeTrackingAddresses(): List<String> {
    return (activeDevices ?: emptyMap())
        .keys
        .filter { (getDevice(it) as? CoreDevice)?.shouldDeviceBeUsedForPracticeTracking() == true }
        .distinctBy { it.uppercase(Locale.ROOT) }
}

/**
 * Logs rejected identities, and claimed results that ended in BleResult.Failure; successful claims
 * log nothing. Only the last five characters of the address are written.
 */
private fun MainService.logNordicPracticeTrackingRoute(
    address: String,
    command: Int,
    result: NordicPracticeTrackingCommandExecutionResult
) {
    when (result) {
        is NordicPracticeTrackingCommandExecutionResult.InvalidIdentity -> {
            Log.w("NordicPracticeTracking", "command=$command rejected for invalid address")
        }

        is NordicPracticeTrackingCommandExecutionResult.Claimed -> {
            if (result.result is BleResult.Failure) {
                Log.w(
                    "NordicPracticeTracking",
                    "command=$command failed for ${address.takeLast(5)}: ${result.result.failure.code}"
                )
            }
        }
    }
}

/**
 * The fields are cleared even when unregistering throws, so the next registerBroadcastReceivers
 * creates fresh receivers.
 */
fun MainService.unregisterBroadcastReceivers() {
    try {
        msPracticeTrackingReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        msAccentSettingsReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    } catch (_: Exception) {
    }
    msPracticeTrackingReceiver = null
    msAccentSettingsReceiver = null
}

/**
 * With no saved obj_1, all four slots get the default item and the method returns. Otherwise slots
 * 0–2 are parsed from the JSON in obj_1 to obj_3, and slot 3 is always a fixed item whose color is
 * TICK_COLOR_NULL.
 */
fun MainService.initAccentSettings(context: Context) {
    msAccentSettingStatus = SharedPreferencesUtils.getBoolean(context, "metronome_visual_settings_enabled", true)
    val accentSettingsStr = SharedPreferencesUtils.getString(context, "accent_settings_obj_1", "")
    if (accentSettingsStr.isEmpty()) {
        for (i in msAccentSettingsItems.indices) {
            msAccentSettingsItems[i] = AccentSettingsItem.defaultSettingItem
        }
        return
    }

    msAccentSettingsItems[0] = Gson().fromJson(accentSettingsStr, AccentSettingsItem::class.java)
    msAccentSettingsItems[1] = Gson().fromJson(
        SharedPreferencesUtils.getString(context, "accent_settings_obj_2", ""),
        AccentSettingsItem::class.java
    )

    msAccentSettingsItems[2] = Gson().fromJson(
        SharedPreferencesUtils.getString(context, "accent_settings_obj_3", ""),
        AccentSettingsItem::class.java
    )

    // Slot 3 ignores saved preferences, so accent 3 never gets a color from settings.
    msAccentSettingsItems[3] = AccentSettingsItem(
        false,
        false,
        false,
        false,
        true,
        Constants.TICK_COLOR_NULL
    )
}

private fun MainService.syncTimeWithCore(waitingTime: Long) {
    val looper = Looper.myLooper()
    val handler = Handler(if (looper != null) looper else Looper.getMainLooper())
    // Uses the caller's looper, or the main looper when the caller has none.
    handler.postDelayed({ syncTimeWithConnectedCores() }, waitingTime)
}

/**
 * Syncs at once, without waiting for the next full second.
 */
fun MainService.syncTimeWithCoreNow() {
    syncTimeWithConnectedCores()
}

private fun MainService.syncTimeWithConnectedCores() {
    // Reads ConnectedDevicesLiveData, not activeDevices as the practice-tracking path does; a null
    // value becomes an empty list.
    val deviceAddresses = ConnectedDevicesLiveData.get().value.orEmpty()
        .filterIsInstance<CoreDevice>()
        .map { it.macAddress }
        .distinctBy { it.uppercase(Locale.ROOT) }

    // Addresses are handled one after another in a single coroutine, and each call takes a fresh
    // Instant.now().
    lifecycleScope.launch {
        deviceAddresses.forEach { address ->
            NordicWearableRuntime.deviceSettingsGateway.setTime(
                address,
                Instant.now(),
                ZoneId.systemDefault()
            )
        }
    }
}

// Delay until the start of the next full second
private fun MainService.getTimeSyncWaitingTime(): Long {
    val cal = Calendar.getInstance()
    val ms = cal.get(Calendar.MILLISECOND)
    // At 12:00:00.250 this returns 750; at exactly .000 it returns 1000, a full second.
    return 1000 - ms.toLong()
}

fun MainService.attachConnectedDevicesObserver() {
    // Bound to the service lifecycle. Each emission re-syncs the event collectors for the current
    // devices, then refreshes the accent colors.
    ConnectedDevicesLiveData.get().observe(this) { deviceMap ->
        syncNordicMetronomeEventCollectors(deviceMap.orEmpty())
        syncNordicPracticeTrackingEventCollectors(deviceMap.orEmpty())
        syncNordicNotificationsMediaCollectors(deviceMap.orEmpty())
        syncNordicStepCounterEventCollectors(deviceMap.orEmpty())
        if (deviceMap != null && deviceMap.isNotEmpty()) {
            val device = getPriorityDevice(deviceMap)
            try {
                // Only slots 0–2 are written; slot 3 keeps its old value, and writes done before
                // an exception remain.
                msDeviceAccentColors[0] = device.colorAccent1.getDisplayColorInt()
                msDeviceAccentColors[1] = device.colorAccent2.getDisplayColorInt()
                msDeviceAccentColors[2] = device.colorAccent3.getDisplayColorInt()
            } catch (_: Exception) {
            }
        } else {
            // With no devices, broadcastTick takes colors from the settings items directly, so
            // these copies matter mainly for slot 0, the DEFAULT_COLOR.
            for (i in msAccentSettingsItems.indices) {
                msDeviceAccentColors[i] =
                    msAccentSettingsItems[i]?.accentColor ?: Constants.TICK_COLOR_NULL
            }
        }
    }
}

// Prefers the last connected Core device, otherwise the first device
private fun getPriorityDevice(sbDevices: List<SbDevice>): SbDevice {
    // Example: for [other, Core A, Core B] it returns Core B, and for [other] it returns other.
    // The list must not be empty, and the caller ensures that.
    val coreDevices = mutableListOf<CoreDevice>()
    for (device in sbDevices) {
        if (device is CoreDevice) {
            coreDevices.add(device)
        }
    }
    return if (coreDevices.isNotEmpty()) coreDevices.last() else sbDevices.first()
}
