/*
 * Provides the shared connected-MIDI-device live data. The first call to
 * getObservableConnectedSbDevices builds a MediatorLiveData holding the SBMidiObjectsLiveData
 * singleton, registers that singleton as its source, and returns the held value cast to a mutable
 * list holder. The companion exposes one lazily built instance through Holder.
 */
package com.fendebex.pulse.ui.settings.app.midi

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.data.model.singleton.SBMidiObjectsLiveData

class MidiViewModel : ViewModel() {

    private var sbMidiObjectsObservableMediator: MediatorLiveData<SBMidiObjectsLiveData>? =
        null

    init {
        SbLog.log(TAG, "init")
        // At this point the mediator is still null, so the safe call adds no source; a source is
        // added only after the getter builds the mediator.
        addMediatorSources()
    }

    private fun addMediatorSources() {
        sbMidiObjectsObservableMediator?.addSource(SBMidiObjectsLiveData.get()) {
            // Declared but never invoked by the observer
            fun onChanged(list: ArrayList<SBMidiObject>) {
                sbMidiObjectsObservableMediator?.value?.set(list)
            }
        }
    }

    fun getObservableConnectedSbDevices(): MutableLiveData<ArrayList<SBMidiObject>> {
        // Setup runs only on the first call, while the mediator is null, so later calls return the
        // same held value without adding another source.
        if (sbMidiObjectsObservableMediator == null) {
            sbMidiObjectsObservableMediator = MediatorLiveData<SBMidiObjectsLiveData>().apply {
                value = SBMidiObjectsLiveData.get()
            }
            addMediatorSources()
        }
        return sbMidiObjectsObservableMediator?.value as MutableLiveData<ArrayList<SBMidiObject>>
    }

    companion object {
        val TAG: String = "MidiViewModel"
        val instance: MidiViewModel by lazy { Holder.instance }

    }

    private object Holder {
        val instance = MidiViewModel()
    }
}
