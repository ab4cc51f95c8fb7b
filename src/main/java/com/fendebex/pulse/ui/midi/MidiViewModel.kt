/*
 * Exposes one shared MidiViewModel, built lazily through a holder object, that hands out the
 * SBMidiObjectsLiveData singleton cast to a MutableLiveData of device lists. The first
 * getObservableConnectedSbDevices call creates a MediatorLiveData, stores that singleton as its
 * value and registers it as a source with an empty observer; invokeOnChanged writes through the
 * stored value.
 */
package com.fendebex.pulse.ui.midi

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.data.model.singleton.SBMidiObjectsLiveData

class MidiViewModel : ViewModel() {

    private object Holder {
        val INSTANCE = MidiViewModel()
    }

    companion object {
        val instance: MidiViewModel by lazy { Holder.INSTANCE }
        val TAG = MidiViewModel::class.java.simpleName
    }

    init {
        SbLog.log(TAG, "init")
        // Init blocks and property initializers run in declaration order, so the mediator declared
        // below is still null at this call.
        addMediatorSources()
    }


    /**
     * this Observable Dataset is used to propagate changes
     */
    internal var sbMidiObjectsObservableMediator : MediatorLiveData<SBMidiObjectsLiveData>? = null

    private fun addMediatorSources() {
        sbMidiObjectsObservableMediator?.
                addSource(SBMidiObjectsLiveData.get()) {
                // changes are not forwarded here
            }
    }

    /**
     * The first call sets a LiveData value, so it must run on the main thread.
     */
    fun getObservableConnectedSbDevices() : MutableLiveData<ArrayList<SBMidiObject>> {
        if (sbMidiObjectsObservableMediator == null) {
            this.sbMidiObjectsObservableMediator = MediatorLiveData()
            this.sbMidiObjectsObservableMediator!!.value = SBMidiObjectsLiveData.get()

            addMediatorSources()
        }

        return sbMidiObjectsObservableMediator?.value as MutableLiveData<ArrayList<SBMidiObject>>
    }

    private fun invokeOnChanged(
        pulseInstrument: MidiViewModel,
        value: ArrayList<SBMidiObject>
    ) {
        pulseInstrument.sbMidiObjectsObservableMediator?.value?.set(value)
    }
}
