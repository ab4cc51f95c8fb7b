/*
 * Keeps one app-wide observable list of SBMidiObject, created lazily by get(). The helpers change
 * the held ArrayList in place and then hand the same list back, because an in-place change alone
 * notifies no observer. The Background variants post this work to the main thread.
 */
package com.fendebex.pulse.data.model.singleton

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.fendebex.pulse.data.model.pojos.SBMidiObject

class SBMidiObjectsLiveData private constructor() : MutableLiveData<ArrayList<SBMidiObject>>() {

    fun set(sbMidiObjects: ArrayList<SBMidiObject>?) {
        instance?.value = sbMidiObjects
    }

    fun setAt(index: Int, sbMidiObject: SBMidiObject) {
        val currentValues = instance?.value
        // An index outside 0 until size throws; if no list is held, nothing changes, but observers
        // are sent null again.
        currentValues?.set(index, sbMidiObject)
        instance?.set(currentValues)
    }

    /**
     * Posts from any thread; the list is changed on the main thread, before observers are told.
     */
    fun setAtInBackground(index: Int, sbMidiObject: SBMidiObject) {
        Handler(Looper.getMainLooper()).post { setAt(index, sbMidiObject) }
    }

    fun add(sbMidiObject: SBMidiObject) {
        val currentValues = instance?.value
        currentValues?.add(sbMidiObject)
        instance?.set(currentValues)
    }

    fun addInBackground(sbMidiObject: SBMidiObject) {
        Handler(Looper.getMainLooper()).post { add(sbMidiObject) }
    }

    fun removeAt(index: Int) {
        if (instance?.value != null){
            val currentValues = instance?.value
            currentValues?.removeAt(index)
            // postValue delays the notice to the main thread, although the list has already
            // shrunk.
            instance?.postValue(currentValues)
        }
    }

    companion object {

        private var instance: SBMidiObjectsLiveData? = null

        fun get(): SBMidiObjectsLiveData {
            if (instance == null) {
                instance = SBMidiObjectsLiveData()
            }

            return instance as SBMidiObjectsLiveData
        }
    }
}
