/*
 * An abstract base for firmware-update managers that finds a target device by MAC address and
 * connects to it through the base Bluetooth manager. connect records dfuMacAddress, then either
 * connects right away or queues the address in devicesToConnect and starts a scan. The discovery
 * listener connects each device it reports that is not UNDISCOVERED with deviceConnectListener,
 * then stops the scan. A successful connect stores the device in bleDeviceToUpgrade and passes the
 * event to the subclass's onDfuDeviceConnected. A failure with no retry left posts a DfuErrorEvent
 * on the default EventBus.
 */
package com.fendebex.bluetooth.dfu

import android.bluetooth.BluetoothProfile
import android.content.Context
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.DeviceConnectListener
import com.cyritro.sweetblue.DiscoveryListener
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.dfu.eventbus.DfuErrorEvent
import com.fendebex.commons.R
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.SbDevice
import org.greenrobot.eventbus.EventBus

abstract class BaseDfuManager(context: Context?) : BaseBluetoothManager(context), BaseBluetoothManager.BleScanner {
    /**
     * Kept across calls. connect reuses it only when it is non-null and not the library's null
     * device; otherwise connect replaces it by looking the address up.
     */
    open var bleDeviceToUpgrade: BleDevice? = null
    internal var sbDeviceToUpgrade: SbDevice? = null
    override var TAG = javaClass.simpleName
    internal var dfuMacAddress: String? = null

    /**
     * Checked by connect together with isDeviceDiscovered, and cleared by connect whenever that
     * check passes.
     */
    private var wasScanPerformed = false

    override var discoveryListener: DiscoveryListener? = DiscoveryListener { e ->
        SbLog.logi(TAG, "DiscoveryListener: " + e)

        // Any lifecycle event other than UNDISCOVERED starts a connect and stops scanning.
        if (!e.was(DiscoveryListener.LifeCycle.UNDISCOVERED)) {
            SbLog.logi(TAG, "DiscoveryListener:Device: " + e.device().getListener_State())

            e.device().connect(deviceConnectListener)

            bleManager?.stopScan()
        }
    }

    override var deviceConnectListener: DeviceConnectListener? = DeviceConnectListener {
        it?.apply {
            if (wasSuccess()) {
                device()?.apply {
                    SbLog.logi(TAG, name_debug + " just initialized at SweetBlue level!")
                    bleDeviceToUpgrade = this

                    // This path reaches the subclass only for events where wasSuccess() is true.
                    onDfuDeviceConnected(it)
                }
            } else if (!it.isRetrying()) {
                SbLog.loge(TAG, "Device failed to connect. Fail Event: ${it.failEvent()}")

                context?.run {
                    broadcastFotaError(R.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_TITLE, R.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_MESSAGE)
                }
            }
        }
    }

    abstract fun onDfuDeviceConnected(connectEvent: DeviceConnectListener.ConnectEvent)

    /**
     * Returns true only after handing a device to super.connect. It returns false for a null
     * address, after starting a scan, or when the lookup yields the null device.
     */
    override fun connect(macAddress: String?, reconnecting: Boolean): Boolean {
        macAddress?.also {
            dfuMacAddress = it

            initScanCallback()

            // Device was already discovered or scanned for
            if (wasScanPerformed || isDeviceDiscovered(it)) {
                wasScanPerformed = false

                // Device has been discovered, lets check if it's valid
                if (bleDeviceToUpgrade?.isNull != false) {
                    bleDeviceToUpgrade = bleManager?.getDevice(it)
                }
                bleDeviceToUpgrade?.takeIf { !it.isNull }?.run {
                    // A device in any state other than DISCONNECTED is first disconnected through
                    // this class's disconnect, which also stops scanning and undiscovers it.
                    bleDeviceToUpgrade?.takeIf { !it.`is`(BleDeviceState.DISCONNECTED) }?.also {
                        SbLog.logw(TAG, "disconnecting before connecting for FOTA firmware")
                        this@BaseDfuManager.disconnect(it.macAddress)
                    }
                    // The address leaves the pending list because the device is now connected
                    // directly rather than through the scan.
                    devicesToConnect.remove(dfuMacAddress ?: "")
                    SbLog.log(TAG, "Connecting")

                    super.connect(bleDeviceToUpgrade)
                    return true
                }
                SbLog.loge(TAG, "bleDevice is NULL after scan inside the connect() fun")
            } else {
                // Device for OAD is not discovered yet, scan for it
                devicesToConnect.add(macAddress)
                // The discovery listener then continues the flow once the device is found.
                startScanSbDevices()
            }
        }
        return false
    }

    /**
     * Acts on bleDeviceToUpgrade rather than on its argument. It stops scanning, undiscovers and
     * disconnects that device, then marks sbDeviceToUpgrade as disconnected.
     */
    override fun disconnect(macAddress: String?) {
        stopScanSbDevices()

        bleDeviceToUpgrade?.apply {
            undiscover()
            super.disconnect(this.macAddress)
        }

        sbDeviceToUpgrade?.connectionState = BluetoothProfile.STATE_DISCONNECTED
    }

    fun setDeviceToUpdate(deviceToUpdate: SbDevice) {
        sbDeviceToUpgrade = deviceToUpdate
    }

    companion object {
        /**
         * Returns without posting when either resource id is null.
         */
        fun broadcastFotaError(errorTitleId: Int?, errorMessageId: Int?) {
            if (errorTitleId == null || errorMessageId == null) {
                return
            }

            val dfuErrorEvent = DfuErrorEvent(errorTitleId, errorMessageId)
            EventBus.getDefault().post(dfuErrorEvent)
        }
    }
}
