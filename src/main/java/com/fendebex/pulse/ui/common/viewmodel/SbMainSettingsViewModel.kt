/*
 * Keeps the settings screen's saved-device list, connected-device list and registration flag in
 * LiveData holders that are created lazily and shared through one lazily built instance. Each
 * device holder's value is a shared singleton LiveData, and callers observe that inner object
 * rather than the holder. Saved devices load on a background thread and return through
 * onDevicesLoaded, which merges them with the connected list by normalized MAC address before
 * posting. The first call of each getter sets LiveData values directly, so it must run on the main
 * thread.
 */
package com.fendebex.pulse.ui.common.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.SbDevice
import com.fendebex.devices.utilities.LoadDevicesListener
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.data.model.singleton.DevicesInParseLiveData
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.concurrent.Executors

class SbMainSettingsViewModel: ViewModel(), LoadDevicesListener {
    companion object {
        /**
         * The default lazy mode is synchronized, so the Holder instance is built once, on first
         * access from any thread.
         */
        val instance: SbMainSettingsViewModel by lazy { Holder.model }

        val TAG = "SbMainSettingsViewModel"
    }
    private var currentFragment: MutableLiveData<Int>? = null
    private var whiteTheme: MutableLiveData<Boolean>? = null
    private var connectedDevicesObservableMediator: MediatorLiveData<ConnectedDevicesLiveData>? = null
    private var devicesInParseObservable: MutableLiveData<DevicesInParseLiveData>? = null
    private var isUserRegisteredObservable: MutableLiveData<Boolean>? = null

    /**
     * One worker thread runs device loads one at a time in submission order, so repeated refreshes
     * queue up instead of overlapping.
     */
    private val devicesExecutor = Executors.newSingleThreadExecutor()

    private object Holder {
        val model = SbMainSettingsViewModel()
    }

    init {
        SbLog.log(TAG, "init")
        addMediatorSources()
    }

    override fun onCleared() {
        // After shutdown, loads already queued still run but later submits are rejected, so no
        // load may start once the model is cleared.
        devicesExecutor.shutdown()
        super.onCleared()
    }


    fun getObservableSbDevicesInParse(): MutableLiveData<List<SbDevice>> {
        if (devicesInParseObservable == null) {
            devicesInParseObservable = MediatorLiveData()
            // Load results are later posted into this shared saved-devices LiveData, not into the
            // holder itself.
            devicesInParseObservable?.value = DevicesInParseLiveData.get() as DevicesInParseLiveData
            loadSbDevices()
        }

        return devicesInParseObservable?.value as MutableLiveData<List<SbDevice>>
    }

    fun getObservableConnectedSbDevices(): MutableLiveData<List<SbDevice>> {
        if (connectedDevicesObservableMediator == null) {
            connectedDevicesObservableMediator = MediatorLiveData()
            connectedDevicesObservableMediator?.value = ConnectedDevicesLiveData.get() as ConnectedDevicesLiveData
            // Registers the shared connected-devices LiveData as a source now that the mediator
            // exists; the observer pushes each emitted list into the held value.
            addMediatorSources()
        }

        return connectedDevicesObservableMediator?.value as MutableLiveData<List<SbDevice>>
    }

    fun getObservableIsUserRegistered(): MutableLiveData<Boolean> {
        if (isUserRegisteredObservable == null) {
            isUserRegisteredObservable = MutableLiveData()
            loadIsUserRegistered()
        }

        return isUserRegisteredObservable!!
    }

    private fun addMediatorSources() {
        SbLog.log(TAG, "connectedDevicesObservableMediator is " + connectedDevicesObservableMediator?.value)
        connectedDevicesObservableMediator?.addSource(ConnectedDevicesLiveData.get(),
            Observer<List<SbDevice>> { sbDevices ->
                connectedDevicesObservableMediator?.value?.set(sbDevices)
                SbLog.log(TAG, "connectedDevicesObservableMediator value = " + sbDevices)
            })
    }

    private fun loadSbDevices() {
        // Passes this model as the listener, so results arrive through onDevicesLoaded.
        devicesExecutor.submit { ParseSbDeviceUtilities.getSbDevices(this) }
    }

    fun refreshSbDevices() {
        if (devicesInParseObservable == null) {
            // The getter both creates the holder and starts the first load, so calling it here
            // avoids a second load.
            getObservableSbDevicesInParse()
        } else {
            loadSbDevices()
        }
    }

    private fun loadIsUserRegistered() {
        // Setting the value synchronously lets the getter return a filled flag; the post repeats
        // the same check and is delivered later on the main thread.
        isUserRegisteredObservable?.value = ParseUtilities.isRegistered()
        isUserRegisteredObservable?.postValue(ParseUtilities.isRegistered())
    }

    override fun onDevicesLoaded(devicesFromParse: ArrayList<SbDevice?>?) {
        // A null list becomes empty and null entries are dropped before merging. If the
        // saved-devices getter was never called, the holder is null and the result is discarded.
        // postValue lets this run from a non-main thread.
        devicesInParseObservable?.value?.postValue(
            sanitizeDevicesFromParseWithConnectedOnes(ArrayList(devicesFromParse.orEmpty().filterNotNull()))
        )
    }

    // Merges saved devices with connected ones by MAC address; a connected device replaces its saved entry.
    fun sanitizeDevicesFromParseWithConnectedOnes(devicesFromParse: ArrayList<SbDevice>,
                                                  connectedDevicesOverride: List<SbDevice>? = null): ArrayList<SbDevice> {
        SbLog.log(TAG, "sanitizeDevicesFromParseWithConnectedOnes() was called")

        // LinkedHashMap keeps first-seen order; a later saved device with the same key replaces
        // the value without moving its position.
        val devicesByMac = LinkedHashMap<String, SbDevice>()
        devicesFromParse.forEach { device ->
            val macKey = normalizedMacAddressKey(device) ?: return@forEach
            devicesByMac[macKey] = device
        }

        val connectedDevices =
            connectedDevicesOverride ?: connectedDevicesObservableMediator?.value?.value

        val connectedByMac = LinkedHashMap<String, SbDevice>()
        connectedDevices?.forEach { device ->
            val macKey = normalizedMacAddressKey(device) ?: return@forEach
            connectedByMac[macKey] = device
        }

        for (macKey in devicesByMac.keys.toList()) {
            val parseDevice = devicesByMac[macKey] ?: continue
            val resolvedDevice =
                connectedByMac[macKey] ?: parseDevice.also { it.connectionState = 0 }
            devicesByMac[macKey] = resolvedDevice
        }

        // Connected devices without a saved entry are appended after all saved ones, in connected
        // order.
        connectedByMac.forEach { (macKey, connectedDevice) ->
            if (!devicesByMac.containsKey(macKey)) {
                devicesByMac[macKey] = connectedDevice
            }
        }

        return ArrayList(devicesByMac.values)
    }

    fun removeDevice(deviceToRemove: SbDevice) {
        // A blank MAC matches nothing, so such a device is never removed.
        val targetMac = normalizedMacAddressKey(deviceToRemove) ?: return

        devicesInParseObservable?.value?.value?.let { currentDevices ->
            val updatedDevices = ArrayList(currentDevices)
            // removeAll drops every entry with the same key, duplicates included; posting only on
            // a change avoids needless observer notifications.
            val removedFromSaved = updatedDevices.removeAll { device ->
                normalizedMacAddressKey(device) == targetMac
            }
            if (removedFromSaved) {
                // The post is applied later on the main thread, so reading the list right after
                // this still returns the old contents.
                devicesInParseObservable?.value?.postValue(updatedDevices)
            }
        }

        connectedDevicesObservableMediator?.value?.value?.let { currentConnectedDevices ->
            val updatedConnected = ArrayList(currentConnectedDevices)
            val removedFromConnected = updatedConnected.removeAll { device ->
                normalizedMacAddressKey(device) == targetMac
            }
            if (removedFromConnected) {
                connectedDevicesObservableMediator?.value?.postValue(updatedConnected)
            }
        }
    }

    private fun normalizedMacAddressKey(device: SbDevice): String? {
        // Trimming and locale-independent uppercasing turn " aa:bb " and "AA:BB" into one key; an
        // empty result becomes null, and callers skip such devices.
        return device.macAddress.trim().uppercase().takeIf { it.isNotEmpty() }
    }

}
