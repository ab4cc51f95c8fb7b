/*
 * Keeps the service's foreground notification in place and passes service state to event hubs,
 * LiveData and a local broadcast. showOrRefreshNotification builds the player-control notification
 * and promotes the service to the foreground, using a type mask from foregroundServiceTypes.
 * refreshNotification removes the current foreground notification before showing it again. Most
 * post functions hand their arguments straight to MetronomeEventHub, AbletonLinkEventHub or
 * DeviceEventHub; postMetronomeData and postAbletonLinkBpmCallback first check a condition.
 */
package com.fendebex.pulse.services

import android.content.pm.ServiceInfo
import android.os.Bundle
import android.util.Log

import androidx.core.app.ServiceCompat
import androidx.lifecycle.MutableLiveData

import com.fendebex.commons.util.ContextUtils
import com.fendebex.devices.Rhythm
import com.fendebex.devices.SbDevice
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub
import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub
import com.fendebex.pulse.utilities.messages.NotificationUtils
import com.fendebex.pulse.utilities.messages.SbNotificationConstants
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * UI, notification, and event-hub publishing helpers for the metronome [MainService].
 */
internal fun MainService.showOrRefreshNotification(isMidiClockInputSyncConnected: Boolean) {
    // The play/pause button is left out whenever MIDI clock input sync is connected.
    val notification = NotificationUtils.getMetronomePlayerControlNotification(
        context = this,
        withPlayPauseButton = !isMidiClockInputSyncConnected
    )
    // A null notification starts nothing. Any exception from startForeground, such as a refused
    // start from the background, is logged at debug level and swallowed, so callers never see it.
    try {
        notification?.let {
            ServiceCompat.startForeground(this, SbNotificationConstants.NotificationId.FOREGROUND_SERVICE, it, foregroundServiceTypes())
        }
    } catch (e: Exception) {
        Log.d("MainServiceNotification", "cannot start service from background")
    }
}

/**
 * The connected-device bit is set only when all Bluetooth permissions are granted. Media playback
 * is added while playing, or as a fallback so the mask is never zero. For example, not playing and
 * without permissions gives MEDIA_PLAYBACK alone, while playing with permissions gives both bits.
 */
private fun MainService.foregroundServiceTypes(): Int {
    var types = 0
    if (SbPermissionUtils.allPermissionsForBluetoothAreGranted(this)) {
        types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
    }
    if (isPlaying || types == 0) {
        types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
    }
    return types
}

/**
 * Removing the foreground state first means the notification is rebuilt with the current button
 * and type mask. Errors from stopping are ignored, so the show step always runs.
 */
internal fun MainService.refreshNotification(isMidiClockInputSyncConnected: Boolean) {
    try {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    } catch (_: Exception) {
    }
    showOrRefreshNotification(isMidiClockInputSyncConnected)
}

internal fun MainService.stopForegroundNotification() {
    try {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    } catch (_: Exception) {
    }
}

internal fun MainService.postMetronomeData(
    presetSetlist: LoadedParseSetlist?,
    composeRhythm: Rhythm,
    loadRhythm: Rhythm,
    isPlaying: Boolean,
    presetMode: Boolean,
    isMetronomeRestored: Boolean
) {
    // Nothing is published until the metronome is restored, so observers never receive data from
    // before that point.
    if (isMetronomeRestored) {
        MetronomeEventHub.updateMetronomeData(
            MetronomeEventHub.MetronomeData(
                setlist = presetSetlist,
                composeRhythm = composeRhythm,
                loadRhythm = loadRhythm,
                isPlaying = isPlaying,
                isOnPreset = presetMode
            )
        )
    }
}

internal fun MainService.postDevicesSticky(
    activeDevices: HashMap<String, SbDevice>?,
    connectedDevicesLiveData: MutableLiveData<List<SbDevice>>?
) {
    // A null map becomes an empty list, so LiveData observers still get a value. DeviceEventHub
    // receives the original map, which may be null.
    val listSbDevices = if (activeDevices != null) arrayListOf(*activeDevices.values.toTypedArray()) else arrayListOf()
    connectedDevicesLiveData?.postValue(listSbDevices)
    DeviceEventHub.emitConnectedDevicesSnapshot(activeDevices)
}

internal fun MainService.postAbletonLinkNumPeersConnected(numPeers: Int) {
    AbletonLinkEventHub.emitNumPeersConnected(numPeers)
}

internal fun MainService.postAbletonLinkConnected(isConnected: Boolean) {
    AbletonLinkEventHub.emitConnected(isConnected)
}

internal fun MainService.postAbletonLinkBpmCallback(bpm: Float) {
    // Ableton Link BPM updates are not forwarded while prelisten is active.
    if (isPrelistenActive()) return
    AbletonLinkEventHub.emitBpmCallback(bpm)
}

internal fun MainService.postKeepTappingOnSBPTap() {
    MetronomeEventHub.emitKeepTappingHint()
}

internal fun MainService.postPrerollState(preroll: Boolean) {
    MetronomeEventHub.updatePrerollState(preroll = preroll)
}

internal fun MainService.postStartTapTimers(timerInterval: Int) {
    MetronomeEventHub.emitStartTapTimers(timerInterval)
}

internal fun MainService.postCountInState(state: Boolean) {
    MetronomeEventHub.updateCountInExecuting(state = state)
}

internal fun MainService.broadcastCountInBarProcessed(state: Boolean) {
    // The state travels as a boolean extra in a Bundle, sent through ContextUtils as a local
    // broadcast with MainActivity's class passed along.
    val bundle = Bundle()
    bundle.putBoolean("com.fendebex.pulse.COUNT_IN_BAR_PROCESSED", state)
    ContextUtils.createIntentAndBroadcastLocally(
        applicationContext,
        "com.fendebex.pulse.COUNT_IN_PROCESSED",
        bundle,
        MainActivity::class.java
    )
}
