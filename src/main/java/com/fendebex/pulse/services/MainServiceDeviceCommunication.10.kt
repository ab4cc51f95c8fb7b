package com.fendebex.pulse.services

import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.ContextUtils
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.pulse.bluetooth.nordic.NordicCoreSettingsIntentMapper
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Top-level state, shared by every MainService in the process.
 */
private var dcPhoneStateListener: PhoneStateListener? = null
private var dcWasPreviouslyPlaying: Boolean = false
private val dcPhoneCallListenerLock = Any()

internal fun MainService.sendDisplayWakeSettings(
    macAddress: String,
    raiseToWake: Boolean,
    extendedSleepTimeout: Boolean,
    metronomeExtendedSleepTimeout: Boolean,
    metronomeNoSleep: Boolean
) {
    val mutations = NordicCoreSettingsIntentMapper.displayWakeMutations(
        raiseToWake,
        extendedSleepTimeout,
        metronomeExtendedSleepTimeout,
        metronomeNoSleep
    )

    // Runs in the service lifecycle scope; the completion callback ignores its result.
    lifecycleScope.launch {
        NordicWearableRuntime.coreSettingsGateway.submit(
            macAddress,
            mutations
        ) { }
    }
}

private fun Boolean.toDeviceControl(): SbDeviceControl {
    return if (this) SbDeviceControl.on else SbDeviceControl.off
}

internal fun MainService.readAppDockConfiguration(macAddress: String) {
    routeAppDockRead(macAddress)
}

internal fun MainService.sendAppDockConfiguration(macAddress: String, payload: ByteArray) {
    routeAppDockWrite(macAddress, payload)
}

internal fun MainService.debugBleSbDevice(
    macAddress: String?,
    sbBleDebugType: SbBleDebugType,
    color: SbDeviceColor
) {
    // A null address is dropped without logging.
    if (macAddress != null) {
        Log.w("NordicServiceBLE", "Unsupported Nordic debug operation=$sbBleDebugType")
    }
}

internal fun MainService.setMetronomePlayPauseStateFromDeviceExt(play: Boolean, macAddress: String): Boolean {
    Log.d(
        "NordicMetronome",
        "apply_device_play_state address=$macAddress requested=$play current=${isPlaying()} midiSync=${isMidiClockInputSyncConnected()}"
    )
    if (isMidiClockInputSyncConnected()) {
        Log.d("NordicMetronome", "apply_device_play_state ignored reason=midi_sync")
        // While MIDI clock sync is connected, device play and pause are ignored and the current
        // state is returned.
        return isPlaying()
    }
    if (!isAppVisible()) {
        restartBackgroundTimer(false)
    }
    // A start request from the device is not applied while the preroll is active
    setMetronomePlayPauseStateExt(
        if (play && isPreroll()) false else play,
        false,
        false,
        macAddress
    )
    Log.d(
        "NordicMetronome",
        "apply_device_play_state_complete address=$macAddress applied=${isPlaying()}"
    )
    // Returns the state actually applied, which differs from the request while preroll is active.
    return isPlaying()
}

internal fun MainService.registerPhoneCallListener() {
    synchronized(dcPhoneCallListenerLock) {
        if (dcPhoneStateListener != null) return
        val telephonyManager = applicationContext.getSystemService(TelephonyManager::class.java) ?: return
        // Call state callbacks run on the main thread.
        val executor = applicationContext.mainExecutor
        val listener = object : PhoneStateListener(executor) {
            @Deprecated("Deprecated in Java")
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                super.onCallStateChanged(state, phoneNumber)
                when (state) {
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        // The flag records that this listener paused playback, so a repeated
                        // OFFHOOK does not pause again.
                        if (!dcWasPreviouslyPlaying && isMetronomePlaying()) {
                            setMetronomePlayPauseState(false, false, false)
                            dcWasPreviouslyPlaying = true
                        }
                    }
                    TelephonyManager.CALL_STATE_IDLE -> {
                        // Playback resumes only if this listener paused it and nothing has
                        // restarted it since.
                        if (dcWasPreviouslyPlaying && !isMetronomePlaying()) {
                            setMetronomePlayPauseState(true, false, false)
                            dcWasPreviouslyPlaying = false
                        }
                    }
                }
            }
        }

        try {
            @Suppress("DEPRECATION")
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
            // Stored only after listen succeeds, so a failed registration leaves null and a later
            // call retries.
            dcPhoneStateListener = listener
        } catch (_: Exception) { }
    }
}

internal fun MainService.unregisterPhoneCallListener() {
    synchronized(dcPhoneCallListenerLock) {
        val listener = dcPhoneStateListener
        if (listener == null) {
            // Cleared even when nothing is registered, so a later idle call state cannot resume
            // playback.
            dcWasPreviouslyPlaying = false
            return
        }

        val telephonyManager = applicationContext.getSystemService(TelephonyManager::class.java)
        try {
            @Suppress("DEPRECATION")
            telephonyManager?.listen(listener, PhoneStateListener.LISTEN_NONE)
        } catch (_: Exception) {
            // no-op
        } finally {
            // Cleared even if listen throws, so registering can be tried again.
            dcPhoneStateListener = null
            dcWasPreviouslyPlaying = false
        }
    }
}

/**
 * Broadcasts locally that searching for this device has started.
 */
private fun MainService.broadcastSearching(macAddress: String?) {
    val bundle = Bundle()
    bundle.putString("com.fendebex.pulse.DEVICE_ADDRESS", macAddress)
    ContextUtils.createIntentAndBroadcastLocally(
        applicationContext, "com.fendebex.pulse.ACTION_GATT_SEARCHING_STARTED", bundle, null
    )
}

internal fun coreFirstUseUnlockFollowUpPlan(
    outcome: CoreFirstUseUnlockOutcome,
    supportsContactTunerRecovery: Boolean
): CoreFirstUseUnlockFollowUpPlan {
    // A request follows only a required unlock submitted as LEGACY. Recovery is marked only with
    // that request, and the tuner preflight only when no unlock is required; e.g. not required
    // with recovery support gives (false, false, true).
    val shouldRequestFirstUseUnlock = outcome.unlockRequired &&
        outcome.submission == CoreOwnershipSubmission.LEGACY
    val shouldMarkRecoveryPending =
        shouldRequestFirstUseUnlock &&
            supportsContactTunerRecovery
    val shouldStartLegacyTunerPreflight =
        !outcome.unlockRequired &&
            supportsContactTunerRecovery
    return CoreFirstUseUnlockFollowUpPlan(
        shouldRequestFirstUseUnlock,
        shouldMarkRecoveryPending,
        shouldStartLegacyTunerPreflight,
    )
}

internal suspend fun executeCoreFirstUseUnlockRequest(
    unlockRequired: Boolean,
    requiresContactTunerRecovery: Boolean,
    serialNumber: String,
    markRecoveryPending: suspend (String) -> Boolean,
    submitOwnership: suspend () -> CoreOwnershipSubmission,
): CoreFirstUseUnlockOutcome {
    // Once started, marking recovery and submitting ownership run to completion even if the caller
    // is cancelled, so neither step is left half done.
    return withContext(NonCancellable) {
        if (requiresContactTunerRecovery) {
            // A blank serial number yields NONE without marking recovery or submitting ownership.
            val normalizedSerialNumber = serialNumber.takeIf { it.isNotBlank() }
                ?: return@withContext CoreFirstUseUnlockOutcome(
                    unlockRequired = unlockRequired,
                    submission = CoreOwnershipSubmission.NONE,
                )
            // Ownership is submitted only after recovery was marked pending; a false result stops
            // here with NONE.
            if (!markRecoveryPending(normalizedSerialNumber)) {
                return@withContext CoreFirstUseUnlockOutcome(
                    unlockRequired = unlockRequired,
                    submission = CoreOwnershipSubmission.NONE,
                )
            }
        }
        val submission = submitOwnership()
        CoreFirstUseUnlockOutcome(
            unlockRequired = unlockRequired,
            submission = submission,
        )
    }
}

internal suspend fun resolveCoreFirstUseUnlockSafely(
    resolveUnlockRequired: () -> Boolean,
    submit: suspend (Boolean) -> CoreFirstUseUnlockOutcome,
): CoreFirstUseUnlockOutcome {
    // Unlock is assumed to be required when it cannot be resolved
    var unlockRequired = true
    return try {
        // If resolving throws, unlockRequired stays true; if only submit throws, the resolved
        // value is kept in the NONE outcome.
        unlockRequired = resolveUnlockRequired()
        submit(unlockRequired)
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than turned into a NONE outcome, so the caller's
        // cancellation still propagates.
        throw e
    } catch (e: Exception) {
        CoreFirstUseUnlockOutcome(
            unlockRequired = unlockRequired,
            submission = CoreOwnershipSubmission.NONE,
        )
    }
}

internal suspend fun MainService.submitCoreFirstUseUnlockIfNeeded(
    macAddress: String?,
    userIdFromDevice: String?
): CoreFirstUseUnlockOutcome {
    // A failed lookup counts as unlock required; the submission here is always NONE.
    val unlockRequired = runCatching {
        ParseSbDeviceUtilities.shouldUnlockDevice(userIdFromDevice)
    }.getOrDefault(true)
    return CoreFirstUseUnlockOutcome(
        unlockRequired = unlockRequired,
        submission = CoreOwnershipSubmission.NONE,
    )
}
