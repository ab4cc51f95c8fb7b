/*
 * Declares queries that an implementer answers synchronously with current metronome, rhythm and
 * count-in state, plus notifications for scan results, saved devices, sync interval changes,
 * device updates and tick colours.
 */
package com.fendebex.bluetooth.gatt.contracts

import com.fendebex.devices.Rhythm
import com.fendebex.devices.SbDevice

import java.util.ArrayList

interface GattManagerListener {

    fun isMidiClockInputSyncConnected(): Boolean

    fun onMetronomeBeatTimeRequested(): Double

    fun onMetronomeTimeStampRequested(): Float

    fun isMetronomePhaseAdjusting(): Boolean

    fun isMetronomePlaying(): Boolean

    fun isMetronomeInPreroll(): Boolean

    /**
     * The Rhythm result is nullable, so callers must handle a missing rhythm.
     */
    fun onRhythmAsked(): Rhythm?

    fun onCountInNumBarsAsked(): Int

    fun onCountInEnabledAsked(): Boolean

    fun onDevicesScanned(devices: ArrayList<SbDevice>?)

    fun onDeviceSaved(macAddress: String)

    fun setSBPSyncInterval(syncInterval: Float)

    fun onDevicesUpdate()

    fun onTickColorChanged(accent: Int, color: Int)
}
