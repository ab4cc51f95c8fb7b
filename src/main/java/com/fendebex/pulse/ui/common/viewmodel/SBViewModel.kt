/*
 * Exposes observable device and login state, and each LiveData is built the first time its getter
 * is read. Devices stored in Parse are fetched on a background executor and come back through
 * onDevicesLoaded, which posts them to the shared LiveData. Connected devices are tied to the
 * ConnectedDevicesLiveData singleton through a mediator whose source is added in
 * addMediatorSources. The companion's lazy instance property gives one shared instance.
 */
package com.fendebex.pulse.ui.common.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.utilities.datastore.LoadDevicesListener
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.sbpulse.PulseDevice
import java.util.ArrayList
import java.util.concurrent.Executors

class SBViewModel : ViewModel(), LoadDevicesListener {

    private val whiteTheme: MutableLiveData<Boolean>? = null
    private var isUserLoggedInObservable: MutableLiveData<Boolean>? = null
    private var devicesInParseObservable: MutableLiveData<List<PulseDevice>>? = null
    internal var connectedDevicesObservableMediator: MediatorLiveData<ConnectedDevicesLiveData>? = null
    private val currentFragment: MutableLiveData<Int>? = null

    init {
        SbLog.log(TAG, "init")
        addMediatorSources()
    }

    // Devices in Parse
    val observablePulseDevicesInParse: MutableLiveData<List<PulseDevice>>
        get() {
            // The LiveData is created and the load started only on the first read, and later reads
            // return the same LiveData without starting another load.
            if (devicesInParseObservable == null) {
                devicesInParseObservable = MutableLiveData<List<PulseDevice>>()
                loadPulseDevices()
            }
            return devicesInParseObservable as MutableLiveData<List<PulseDevice>>
        }

    val observableConnectedPulseDevices: MutableLiveData<List<PulseDevice>>
        get() {
            if (connectedDevicesObservableMediator == null) {
                connectedDevicesObservableMediator = MediatorLiveData()
                // The mediator's value is the ConnectedDevicesLiveData singleton itself, and the
                // getter hands that value back as its result.
                connectedDevicesObservableMediator?.value = ConnectedDevicesLiveData.get() as ConnectedDevicesLiveData

                addMediatorSources()
            }
            return connectedDevicesObservableMediator?.value as MutableLiveData<List<PulseDevice>>
        }

    val observableIsUserLoggedIn: MutableLiveData<Boolean>
        get() {
            if (isUserLoggedInObservable == null) {
                isUserLoggedInObservable = MutableLiveData<Boolean>()
                loadIsUserLoggedIn()
            }

            return isUserLoggedInObservable as MutableLiveData<Boolean>
        }

    /**
     * Registers the ConnectedDevicesLiveData singleton as a source of the mediator, and while the
     * mediator is still null the safe calls make this do nothing.
     */
    private fun addMediatorSources() {

        SbLog.log(TAG, "connectedDevicesObservableMediator is " + connectedDevicesObservableMediator?.value.toString())
        connectedDevicesObservableMediator?.addSource(ConnectedDevicesLiveData.get(), object : Observer<List<PulseDevice>> {
            override fun onChanged(connectedDevices: List<PulseDevice>?) {
                // the update lambda is created but not invoked
                {
                    connectedDevicesObservableMediator?.value?.set(connectedDevices)
                    SbLog.log(TAG, "connectedDevicesObservableMediator value = " + connectedDevices)
                }
            }
        })
    }

    private fun loadPulseDevices() {
        // Each load makes its own single-thread executor, and shutdown lets the submitted Parse
        // query finish before the thread ends, with results arriving through onDevicesLoaded.
        val executor = Executors.newSingleThreadExecutor()
        executor.submit { ParseUtilities.getPulseDevices(this@SBViewModel) }
        executor.shutdown()
    }

    private fun loadIsUserLoggedIn() {
        isUserLoggedInObservable?.value = ParseUtilities.isUserLoggedIn()
        isUserLoggedInObservable?.postValue(ParseUtilities.isUserLoggedIn())
    }

    /**
     * The Parse callback may run off the main thread, so postValue is used, which hands the list
     * to observers on the main thread.
     */
    override fun onDevicesLoaded(devices: ArrayList<PulseDevice>) {
        devicesInParseObservable?.postValue(devices)
    }

    private object Holder {
        val viewModel = SBViewModel()
    }

    companion object {

        val TAG: String = SBViewModel::class.java.simpleName!!

        /**
         * The instance is built once, on first access through Holder, rather than through a
         * ViewModelProvider.
         */
        val instance: SBViewModel by lazy { Holder.viewModel }

    }
}
