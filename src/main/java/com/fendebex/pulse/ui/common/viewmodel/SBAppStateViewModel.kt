/*
 * Hands observers the shared MIDI state through a lazily built MediatorLiveData whose value is the
 * SBMidiStateLiveData singleton. The first getObservableMidiState call creates the mediator,
 * stores the singleton in it and adds that singleton as a source. Every call returns the same
 * stored singleton.
 */
package com.fendebex.pulse.ui.common.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum
import com.fendebex.pulse.data.model.singleton.SBMidiStateLiveData

class SBAppStateViewModel : ViewModel() {

    init {
        SbLog.log(TAG, "init")
        addMediatorSources()
    }

    /**
     * Null until getObservableMidiState first runs; it holds the singleton holder, not a state
     * value.
     */
    private var midiStateObservableMediator: MediatorLiveData<SBMidiStateLiveData>? = null

    companion object {
        val TAG: String = SBAppStateViewModel::class.java.simpleName
    }
    private fun addMediatorSources() {
        SbLog.log(TAG, "midiStateObservableMediator is ${midiStateObservableMediator?.value}")
        // A no-op while the mediator is still null, as it is during init.
        midiStateObservableMediator?.addSource(SBMidiStateLiveData.get())
        {
            sbmse ->
            // The observer only declares this helper; it is never called.
            fun onChanged(model: SBAppStateViewModel, sbmse: SBMidiStateEnum) {
                model.midiStateObservableMediator?.value?.postValue(sbmse)
                SbLog.log(TAG, "midiStateObservableMediator value = $sbmse")
            }
        }
    }

    fun getObservableMidiState(): MutableLiveData<SBMidiStateEnum> {
        if (midiStateObservableMediator == null) {
            midiStateObservableMediator = MediatorLiveData()
            midiStateObservableMediator?.value = SBMidiStateLiveData.get()
            addMediatorSources()
        }
        // Hands back the singleton stored at creation, cast to MutableLiveData of SBMidiStateEnum.
        return (midiStateObservableMediator?.value as MutableLiveData<SBMidiStateEnum>)
    }

    override fun onCleared() {
        SbLog.log(TAG, "onCleared()")
        super.onCleared()
    }
}
