package com.fendebex.pulse.services

import android.media.midi.MidiDeviceService
import android.media.midi.MidiDeviceStatus
import android.media.midi.MidiReceiver

import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.utilities.midi.SBMidiFramer

/**
 * The OS binds this service as a virtual MIDI device. It has exactly one input port, and bytes
 * arriving on it go to a single SBMidiFramer.
 */
class SBVirtualMidiDeviceService: MidiDeviceService() {

    //region LifeCycle
    private val TAG = SBVirtualMidiDeviceService::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        SbLog.log(TAG,  "onCreate()")
    }
    //endregion

    //region MIDI function called by OS
    /**
     * Called when the status of the device's ports changes.
     * Logs when input port 0 has been opened.
     *
     * @param status the status of the device
     */
    override fun onDeviceStatusChanged(status: MidiDeviceStatus?) {
        status?.apply {
            // Only port 0 is checked, which matches the single receiver below. A null status is
            // ignored.
            if (this.isInputPortOpen(0)) {
                SbLog.log(TAG, "input port 0 is open now!")
            }
        }
    }

    /**
     * Returns the receivers for the input ports, one per port in port order.
     * Incoming MIDI bytes are handed to an [SBMidiFramer].
     *
     * @return the array of MidiReceiver, whose length is same with the number of input port count.
     */
    override fun onGetInputPortReceivers(): Array<MidiReceiver> = arrayOf(SBMidiFramer())
    //endregion
}
