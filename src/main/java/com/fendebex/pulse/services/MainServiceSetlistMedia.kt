/*
 * Extension functions on MainService route setlist and media commands. A setlist song pick goes to
 * the metronome event hub. A media command goes either to the Nordic media session listener or to
 * a local broadcast aimed at SbNotificationBackgroundService, depending on
 * NordicServiceConnectivityPolicy. Setlist data and the exit command are sent on to devices.
 * Preset mode and the preset setlist live in file-level variables, so every MainService instance
 * shares them.
 */
package com.fendebex.pulse.services

import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoSetlistInfo
import com.fendebex.commons.util.ContextUtils
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub

private var smPresetMode: Boolean = false

private var smPresetSetlist: LoadedParseSetlist? = null

internal fun MainService.handleSetlistControlCommand(songPosition: Int) {
    MetronomeEventHub.emitSetlistControllerSelect(songPosition)
}

internal fun MainService.handleMediaControlCommand(mediaCommand: Int) {
    if (NordicServiceConnectivityPolicy.isEnabled) {
        // If the listener is null, the command is dropped and no fallback broadcast is sent.
        nordicMediaSessionListener?.mediaCommandReceived(this, mediaCommand)
    } else {
        val intent = Intent("com.fendebex.core.MEDIA_READ_SERVICE_ACTION").apply {
            setClass(this@handleMediaControlCommand, SbNotificationBackgroundService::class.java)
            this.putExtra("commandValue", mediaCommand)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}

internal fun MainService.sendSetlistControllerData(
    data: ProtoSetlistInfo,
    isPrelisten: Boolean = false,
) {
    // Prelisten data still reaches devices but is not stored, so protoSetlistInfo keeps the last
    // non-prelisten setlist.
    if (!isPrelisten) {
        this.protoSetlistInfo = data
    }
    sendSetlistDataToDevices(data)
}

internal fun MainService.sendSetlistExitCommandToAll() {
    sendSetlistControlToDevices(SetlistControlCommand.EXIT_SETLIST_MODE)
}

internal fun MainService.broadcastSongSwitchChange(direction: Byte) {
    val eventInfo = Bundle().apply {
        // The direction byte travels under this key inside the SONG_RECEIVED local broadcast.
        putByte("com.fendebex.pulse.SONG_CHANGE", direction)
    }
    ContextUtils.createIntentAndBroadcastLocally(
        this.applicationContext,
        "com.fendebex.pulse.SONG_RECEIVED",
        eventInfo,
        null
    )
}

internal fun MainService.setPresetMode(value: Boolean) {
    smPresetMode = value
}

internal fun MainService.setPresetSetlist(setlist: LoadedParseSetlist) {
    smPresetSetlist = setlist
}

internal fun MainService.isPresetMode(): Boolean = smPresetMode
