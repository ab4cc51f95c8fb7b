/*
 * Extension functions on MainService connect MIDI settings and Ableton Link to stored preferences,
 * native calls and the MIDI service manager. The setters write their preference key first and then
 * forward the value to native code, the manager, or both. setMidiEnabled re-applies the channel
 * and both clock directions from stored values. attachMidiStateObserver reacts to MIDI state
 * changes by updating the connected flag, the notification and the devices' metronome mode.
 * changeAbletonLinkConnectionAndPeersStatus keeps the peer count and posts the link status.
 */
package com.fendebex.pulse.services

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum
import com.fendebex.pulse.data.model.singleton.SBMidiStateLiveData
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker
import com.fendebex.pulse.utilities.midi.SBMidiServiceManager

// ── MIDI + Ableton Link ──────────────────────────────────────────────────────

fun MainService.attachMidiStateObserver(owner: LifecycleOwner) {
    val liveData: SBMidiStateLiveData? = SBMidiStateLiveData.get()
    // Without the live data singleton, nothing is observed and MIDI state changes never reach the
    // notification or devices.
    if (liveData == null) {
        return
    }

    liveData.observe(owner, Observer { newState ->
        if (newState == SBMidiStateEnum.CONNECTED_WITH_EXTERNAL_SYNC) {
            // The flag is set before refreshNotification so the value read back through
            // isMidiClockInputSyncConnected is already current.
            setMidiClockInputSyncConnectedFlag(true)
            refreshNotification(isMidiClockInputSyncConnected())
            sendMetronomeModeToDevices(4)
            // Input sync is only switched on when the stored flag is off, which skips a redundant
            // write and native call; the default here is false, while setMidiEnabled reads it with
            // a default of true.
            if (!SharedPreferencesUtils.getBoolean(this, "midi_clock_input_sync_enabled", false)) {
                setMidiClockInputSyncEnabled(true)
            }
            sendMidiClockInputSyncFlagToDevices()
        } else {
            // Every state other than CONNECTED_WITH_EXTERNAL_SYNC lands here and clears the flag,
            // but the stored input sync preference is left unchanged.
            setMidiClockInputSyncConnectedFlag(false)
            refreshNotification(isMidiClockInputSyncConnected())
            sendMetronomeModeToDevices(1)
            sendMidiClockInputSyncFlagToDevices()
        }
    })
}

fun MainService.setMidiEnabled(enabled: Boolean) {
    SharedPreferencesUtils.setBoolean(this, "midi_enabled", enabled)
    // Prefers the virtual MIDI service instance and falls back to one built from the application
    // context; if both are null, only the preference is written.
    val service = SBMidiServiceManager.getInstanceForVirtualMidiService()
        ?: SBMidiServiceManager.getInstance(applicationContext, this)
    service?.setMidiEnabled(enabled)
    // MIDI on: the channel and clock directions the MIDI settings page shows (both on unless set), as SBService's initMidi
    if (enabled) {
        setMidiChannelSelected(SharedPreferencesUtils.getInt(this, "midi_channel", 1))
        setMidiClockInputSyncEnabled(SharedPreferencesUtils.getBoolean(this, "midi_clock_input_sync_enabled", true))
        setMidiClockOutputSyncEnabled(SharedPreferencesUtils.getBoolean(this, "midi_clock_output_sync_enabled", true))
    }
}

fun MainService.setMidiClockInputSyncEnabled(enabled: Boolean) {
    // Stored before the native call so later preference reads, such as the observer's check, see
    // the new value.
    SharedPreferencesUtils.setBoolean(this, "midi_clock_input_sync_enabled", enabled)
    nativeSetMidiClockInputSyncEnabled(enabled)
    // There is no fallback instance here, so the manager is only told when the virtual service
    // exists.
    SBMidiServiceManager.getInstanceForVirtualMidiService()?.setMidiClockInputSyncEnabled(enabled)
}

fun MainService.setMidiClockOutputSyncEnabled(enabled: Boolean) {
    SharedPreferencesUtils.setBoolean(this, "midi_clock_output_sync_enabled", enabled)
    // Output sync goes to the native side only; the MIDI service manager is not told.
    nativeSetMidiClockOutputSyncEnabled(enabled)
}

private fun MainService.sendMidiClockInputSyncFlagToDevices() {
    try {
        // Rebuilt from the current rhythm on every call, so devices receive the whole
        // configuration rather than just the sync flag.
        val mSbMetronomeData = SbMetronomeData(getCurrentRhythm())
        sendMetronomeConfigurationToDevices(mSbMetronomeData, 0)
    } catch (e: Exception) {
        // Best-effort update; errors are ignored
    }
}

fun MainService.setMidiChannelSelected(channel: Int) {
    // Kept for the MIDI settings page and for MIDI turned on again (setMidiEnabled reads it back)
    SharedPreferencesUtils.setInt(this, "midi_channel", channel)
    SBMidiServiceManager.getInstanceForVirtualMidiService()?.setMidiChannelSelected(channel)
}

fun MainService.setMidiBleEnabled(enabled: Boolean) {
    SBMidiServiceManager.getInstanceForVirtualMidiService()?.setMidiBleEnabled(enabled, this)
}

fun MainService.retrieveMidiDevices() {
    SBMidiServiceManager.getInstanceForVirtualMidiService()?.retrieveMidiDevices()
}

fun MainService.connectToMidiDevice(connect: Boolean, sbMidiObject: SBMidiObject?, portIoType: SBMidiPortIoTypeEnum) {
    // Uses the same virtual-first lookup as setMidiEnabled; the connection request is dropped if
    // both lookups return null.
    val service = SBMidiServiceManager.getInstanceForVirtualMidiService()
        ?: SBMidiServiceManager.getInstance(applicationContext, this)
    service?.connectToMidiDevice(connect, sbMidiObject, portIoType)
}

fun MainService.setAbletonLinkEnabled(enabled: Boolean) {
    nativeEnableAbletonLink(enabled)
}

fun MainService.changeAbletonLinkConnectionAndPeersStatus(numPeersConnected: Int) {
    // Read from the old count before it is overwritten, so the tracking event fires only when the
    // count goes from zero to positive; for example 0→2 tracks, while 2→3 and 3→0 do not.
    val isPreviouslyConnected = abletonPeersConnectedCount > 0
    val hasNumPeersConnected = numPeersConnected > 0

    this.abletonPeersConnectedCount = numPeersConnected

    if (!isPreviouslyConnected && hasNumPeersConnected) {
        KlaviyoEventTracker.trackAbletonLinkPeerConnectedIfNeeded()
    }

    // Both values are posted on every call, even when the count has not changed.
    postAbletonLinkConnected(hasNumPeersConnected)
    postAbletonLinkNumPeersConnected(numPeersConnected)
}
