package com.fendebex.bluetooth

import com.cyritro.sweetblue.BleManagerState
import com.cyritro.sweetblue.ManagerStateListener
import com.fendebex.bluetooth.dfu.CoreDfuManager
import com.fendebex.commons.util.SbLog

class SbBluetoothStateListener(private val bluetoothManager: BaseBluetoothManager) : ManagerStateListener {

    override fun onEvent(e: ManagerStateListener.StateEvent?) {
        e?.also {
            // When Bluetooth turns off, the Core DFU manager drops its device and marks it
            // disconnected. Any other manager only logs the state.
            if (e.didEnter(BleManagerState.OFF)) {
                (bluetoothManager as? CoreDfuManager)?.disconnect(null)
            }
            SbLog.log(javaClass.simpleName, "Bluetooth state is now: " + it)
        }
    }
}
