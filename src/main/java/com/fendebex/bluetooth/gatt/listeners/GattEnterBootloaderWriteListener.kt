package com.fendebex.bluetooth.gatt.listeners

import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.ReadWriteListener
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.PulseProfile
import com.fendebex.bluetooth.dfu.eventbus.DfuEnterBootloaderEvent
import com.fendebex.bluetooth.gatt.GattManager
import org.greenrobot.eventbus.EventBus
import java.util.UUID

/**
 * Listener class that waits for the SystemOperation or pulse RX write, undiscovers the device
 * and reports whether entering the bootloader succeeded.
 */
class GattEnterBootloaderWriteListener(
    private val gattManager: GattManager,
    private val macAddress: String,
    private val data: ByteArray,
    deviceSupportsSystemOperationPacket: Boolean,
) : ReadWriteListener {

    val characteristicUuid: UUID =
        if (deviceSupportsSystemOperationPacket) CoreProfile.OperationService.SystemOperation.uuid
        else PulseProfile.PulseService.RxData.uuid

    override fun onEvent(readWriteEvent: ReadWriteListener.ReadWriteEvent?) {
        readWriteEvent?.let { event ->
            val targetCharacteristicMatches = gattManager.run {
                // Only a write of exactly this payload, to the chosen characteristic, on this
                // device, while the manager is switching to DFU mode, counts; anything else
                // returns without posting an event.
                event.data()?.contentEquals(data) == true &&
                    event.charUuid() == characteristicUuid &&
                    isChangingToDfuMode &&
                    event.device().macAddress == macAddress &&
                    event.isWrite
            }
            if (!targetCharacteristicMatches) return
            // A matching write that did not succeed reports failure and leaves the device discovered.
            // A timed-out write counts as written: the device restarts into the bootloader without
            // answering.
            if (!event.wasSuccess() && event.status() != ReadWriteListener.Status.TIMED_OUT) {
                EventBus.getDefault().post(DfuEnterBootloaderEvent(false))
                return
            }

            gattManager.getBleDevice(macAddress)?.apply {
                if (BleDevice.NULL !== this) {
                    clearName()
                    undiscover()
                }
            }
            // Success is posted even when no device object was found.
            EventBus.getDefault().post(DfuEnterBootloaderEvent(true))
        }
    }
}
