/*
 * Keeps one app-wide observable device list, created lazily by get(). Both set() and the private
 * listener replace the whole list, and the empty activity hooks do nothing as observers come and
 * go.
 */
package com.fendebex.pulse.data.model.singleton

import androidx.lifecycle.MutableLiveData
import com.fendebex.devices.SbDevice

class ConnectedDevicesLiveData private constructor() : MutableLiveData<List<SbDevice>>() {
    private val mListener = object : ConnectedDevicesListener {
        override fun onDevicesChanged(devices: List<SbDevice>) {
            value = devices
        }
    }

    fun set(devices: List<SbDevice>?) {
        // Writes to the shared instance rather than this object, through setValue, so it must run
        // on the main thread.
        instance?.value = devices
    }

    override fun onActive() {
    }

    override fun onInactive() {
    }

    companion object {

        private var instance: ConnectedDevicesLiveData? = null

        fun get(): MutableLiveData<List<SbDevice>> {
            if (instance == null) {
                instance = ConnectedDevicesLiveData()
            }

            return instance as MutableLiveData<List<SbDevice>>
        }
    }
}
