/*
 * Effect result that detaches each observer from its live data when the effect is disposed.
 * Removal only takes effect if these are the same observer instances that were registered.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

private class LiveDataObserversDisposable(
    private val parseDevicesLiveData: MutableLiveData<Any?>,
    private val parseDevicesObserver: Observer<Any?>,
    private val connectedDevicesLiveData: MutableLiveData<Any?>,
    private val connectedDevicesObserver: Observer<Any?>,
) : DisposableEffectResult {
    override fun dispose() {
        parseDevicesLiveData.removeObserver(parseDevicesObserver)
        connectedDevicesLiveData.removeObserver(connectedDevicesObserver)
    }
}
