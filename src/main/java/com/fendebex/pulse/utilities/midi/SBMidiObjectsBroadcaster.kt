package com.fendebex.pulse.utilities.midi

import com.fendebex.commons.util.MiscUtils
import com.fendebex.pulse.data.model.pojos.MidiDeviceConnectionStatus
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.data.model.singleton.SBMidiObjectsLiveData
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum

class SBMidiObjectsBroadcaster(private val sbMidiObjectsLiveData: SBMidiObjectsLiveData?) {
    val TAG: String = javaClass.simpleName

    /**
     * Adds a new Midi device as a SBMidiObject, or replaces the equal entry already in the list
     */
    fun add(newMidiDevice: SBMidiObject) {
        // Devices with this exact name are never listed; the call does nothing for them.
        if (newMidiDevice.name != "The Metronome by Fendebex") {
            val midiObjects = sbMidiObjectsLiveData?.value as ArrayList<SBMidiObject>?
            if (midiObjects == null) {
                val midiObjectArray = ArrayList<SBMidiObject>()
                midiObjectArray.add(newMidiDevice)
                sbMidiObjectsLiveData?.set(midiObjectArray)
            } else {
                var alreadyDefined = false
                // No break: every entry equal to the new device is replaced, not only the first.
                for ((index, midiObject) in midiObjects.withIndex()) {
                    if (midiObject == newMidiDevice) {
                        sbMidiObjectsLiveData?.setAt(index, newMidiDevice)
                        alreadyDefined = true
                    }
                }
                // The device is appended only when no equal entry exists, so equal devices are not
                // added twice.
                if (!alreadyDefined) {
                    // Off the main thread the background variant is used instead.
                    if (MiscUtils.isMainThread()) {
                        sbMidiObjectsLiveData?.add(newMidiDevice)
                    } else {
                        sbMidiObjectsLiveData?.addInBackground(newMidiDevice)
                    }
                }
            }
        }
    }

    /**
     * Removes the given midi device from the list, using the last matching entry
     */
    fun remove(removedMidiDevice: SBMidiObject) {
        // Both a null list and no match give -1, so nothing is removed.
        val removedIndex = (sbMidiObjectsLiveData?.value as ArrayList<SBMidiObject>?)
            ?.indexOfLast {
                it == removedMidiDevice
            } ?: -1

        if (removedIndex >= 0) {
            sbMidiObjectsLiveData?.removeAt(removedIndex)
        }
    }

    /**
     * Updates the connection status of a Midi device for the given port type,
     * adding the device if it is not in the list yet.
     */
    fun updateStatus(
        updatedMidiDevice: SBMidiObject,
        newConnectionStatus: MidiDeviceConnectionStatus,
        portIoType: SBMidiPortIoTypeEnum
    ) {
        // A null live data or value counts as the device not being listed yet.
        val isDeviceAvailable =
            (sbMidiObjectsLiveData?.value as ArrayList<SBMidiObject>?)?.contains(updatedMidiDevice) ?: false
        if (!isDeviceAvailable) {
            // The status is set before adding so the new entry already carries it, though add
            // drops the metronome name.
            updatedMidiDevice.setConnectionStatusForPortIoType(portIoType, newConnectionStatus)
            add(updatedMidiDevice)
            return
        }
        val sbMidiObject = sbMidiObjectsLiveData?.value as ArrayList<SBMidiObject>?
        sbMidiObject?.forEachIndexed { index, sbMidiObject ->
            if (sbMidiObject == updatedMidiDevice) {
                // The stored entry is changed in place, then set again at its index so observers
                // see the update.
                sbMidiObject.setConnectionStatusForPortIoType(portIoType, newConnectionStatus)
                if (MiscUtils.isMainThread()) {
                    sbMidiObjectsLiveData?.setAt(index, sbMidiObject)
                } else {
                    sbMidiObjectsLiveData?.setAtInBackground(index, sbMidiObject)
                }
            }
        }
    }
}
