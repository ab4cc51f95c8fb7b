/*
 * Keeps one app-wide observable SBMidiStateEnum value, created lazily by get().
 */
package com.fendebex.pulse.data.model.singleton

import androidx.lifecycle.MutableLiveData
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum

class SBMidiStateLiveData private constructor() : MutableLiveData<SBMidiStateEnum>() {

    companion object {

        private var instance: SBMidiStateLiveData? = null

        fun get(): SBMidiStateLiveData {
            if (instance == null) {
                instance = SBMidiStateLiveData()
                // postValue applies UNKNOWN only when the main thread runs it, so a read made
                // right after the first get() sees null.
                instance?.postValue(SBMidiStateEnum.UNKNOWN)
            }
            return instance as SBMidiStateLiveData
        }
    }
}
