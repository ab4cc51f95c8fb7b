/*
 * Keeps one app-wide observable device list, created lazily by get() and replaced whole by set().
 */
package com.fendebex.pulse.data.model.singleton

import androidx.lifecycle.MutableLiveData
import com.fendebex.devices.SbDevice

class DevicesInParseLiveData private constructor() : MutableLiveData<List<SbDevice>>() {

    fun set(devices: List<SbDevice>?) {
        // Goes through the shared instance; if get() has not run yet, that instance is null and
        // nothing is stored.
        instance?.setValue(devices)
    }

    companion object {

        private var instance: DevicesInParseLiveData? = null

        fun get(): MutableLiveData<List<SbDevice>> {
            if (instance == null) {
                instance = DevicesInParseLiveData()
            }

            return instance as MutableLiveData<List<SbDevice>>
        }
    }
}
