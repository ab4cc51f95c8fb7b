/*
 * Declares the callbacks an implementer receives when packets arrive, each one carrying the
 * received payload; the interface holds no state and sets no call order. Most callbacks name the
 * source by a device address string. The song switch, media control and setlist control callbacks
 * carry no address, and neither do the session callbacks for active-without-request, end, edit,
 * delete, pause and continue, so an implementer cannot tell from these arguments which device sent
 * them.
 */
package com.fendebex.bluetooth.gatt.contracts

import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.devices.arch.data.SbMetronomeData

interface GattFramerListener {

    fun onPlayPausePackageReceived(deviceAddress: String, isPlaying: Boolean)

    /**
     * Step records arrive as a list of the nested GattCoreFramer.StepRecord type, so implementers
     * depend on that class for the record layout.
     */
    fun onReceivedStepCounterData(deviceAddress: String, stepCountData: List<GattCoreFramer.StepRecord>)

    fun onUserInstallationIdReceived(deviceAddress: String, coreUserId: String)

    /**
     * BPM data is passed as a raw ByteArray rather than a number, so any parsing of it falls to
     * the implementer.
     */
    fun onBpmPackageReceived(deviceAddress: String, bpmData: ByteArray)

    fun onWheelPackageReceived(deviceAddress: String, impulses: Int)

    fun onTapPackageReceived(deviceAddress: String)

    fun onMetronomeConfigurationPackageReceived(deviceAddress: String, configuration: SbMetronomeData)

    /**
     * The sync callback receives the whole ProtoPractice message, while the active-session
     * callbacks below receive only its nested Session type.
     */
    fun onPTSyncSessionReceived(deviceAddress: String, session: ProtoPractice)

    fun onPTReceivedActiveSessionFromRequest(deviceAddress: String, session: ProtoPractice.Session)

    fun onPTReceivedActiveSessionNoRequest(session: ProtoPractice.Session)

    fun onPTReceivedEndSession(session: ProtoPractice.Session)

    fun onPTReceivedEditSession(editedSession: ProtoPractice.Session)

    fun onPTReceivedDeleteSession()

    fun onPTReceivedPauseSession()

    fun onPTReceivedContinueSession()

    fun onPTReceivedNoActiveSession(deviceAddress: String)

    fun onFendebexSyncTimestampSeriesCompleted(deviceAddress: String)

    fun onSongSwitchPackageReceived(value: Byte)

    fun onVoluntaryDisconnectionPackageReceived(deviceAddress: String)

    fun onMediaControlCommand(value: Int)

    fun onPlayRingToneCommand(macAddress: String)

    fun onSetlistControlCommand(index: Int)

    fun onDisconnectPackageReceived(deviceAddress: String)
}
