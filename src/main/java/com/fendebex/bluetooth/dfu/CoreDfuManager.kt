/*
 * A firmware-update manager that scans for the CoreProfile DFU service UUID, connects without
 * bonding, and targets the MAC address one above the address it is given. When the device is ready
 * it posts a DfuReadyEvent carrying the native device on the default EventBus. Readiness comes
 * either from a successful connect event in the base class or from the state listener seeing the
 * target address enter CONNECTED. The companion constants set the reconnect filter's retry and
 * autoconnect thresholds, and setWakeLock pushes or pops the manager's wake lock.
 */
package com.fendebex.bluetooth.dfu

import android.content.Context
import com.cyritro.sweetblue.BleDeviceState
import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
import com.cyritro.sweetblue.DeviceConnectListener
import com.cyritro.sweetblue.DeviceStateListener
import com.cyritro.sweetblue.defaults.DefaultDeviceReconnectFilter
import com.fendebex.bluetooth.SbBleDeviceConfigWithoutBonding
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.dfu.eventbus.DfuReadyEvent
import com.fendebex.commons.util.SbLog
import java.util.Locale
import java.util.UUID
import org.greenrobot.eventbus.EventBus

class CoreDfuManager(context: Context?) : BaseDfuManager(context) {

    override var listOfScanUuids: List<UUID> = listOf(CoreProfile.DfuService.uuid)
    override var deviceReconnectFilter: DefaultDeviceReconnectFilter? = DefaultDeviceReconnectFilter(CORE_DFU_CONNECTION_RETRY, CORE_DFU_FAIL_COUNT_BEFORE_USING_AUTOCONNECT)
    override var coreNotifications = emptyArray<BleNotify>()
    override var pulseNotifications = emptyArray<BleNotify>()

    /**
     * Unlike the connect-event overload, this one first stores the device from the state event and
     * then posts.
     */
    private fun onDfuDeviceConnected(stateEvent: DeviceStateListener.StateEvent) {
        bleDeviceToUpgrade = stateEvent.device()
        EventBus.getDefault().post(DfuReadyEvent(null, bleDeviceToUpgrade?.getNative()))
    }

    /**
     * The base class calls this only on success, so the else branch runs only if it is called from
     * elsewhere.
     */
    override fun onDfuDeviceConnected(connectEvent: DeviceConnectListener.ConnectEvent) {
        if (connectEvent.wasSuccess()) {
            EventBus.getDefault().post(DfuReadyEvent(null, bleDeviceToUpgrade?.getNative()))
        } else {
            SbLog.logw(TAG, "Connection failed, but we will keep retrying for 10 times. Keep an eye open for the logs!")
        }
    }

    override var deviceStateListener: DeviceStateListener? = DeviceStateListener {
        // dfuMacAddress already holds the incremented address set by the base connect. For the
        // same connection, this listener and the connect listener may each post a DfuReadyEvent.
        if (it.device().macAddress == dfuMacAddress && it.didEnter(BleDeviceState.CONNECTED)) {
            onDfuDeviceConnected(it)
        }
    }

    override fun setWakeLock(isPlaying: Boolean) {
        if (isPlaying) {
            bleManager?.pushWakeLock()
        } else {
            bleManager?.popWakeLock()
        }
    }

    /**
     * Devices managed here use the configuration without bonding.
     */
    override fun getBestBleDeviceConfig() = SbBleDeviceConfigWithoutBonding()

    companion object {
        const val CORE_DFU_CONNECTION_RETRY = 9
        const val CORE_DFU_FAIL_COUNT_BEFORE_USING_AUTOCONNECT = 1

        /**
         * Increments the last byte of the MAC address by one, wrapping around at 0xFF.
         * Returns an empty string for a null or empty address.
         */
        fun incrementMacAddressByOne(macAddress: String?): String {
            if (macAddress.isNullOrEmpty()) {
                return ""
            }

            // The last two characters are parsed as hex, for example "0A" becomes 10.
            val macAddressLastByteToInt = macAddress.substring(macAddress.length - 2, macAddress.length).toInt(radix = 16)

            // For example, "AA:BB:CC:DD:EE:0A" gives 11, then "b", then "0B". "...:FF" gives 256
            // rem 256 = 0, padded to "00".
            return macAddress.dropLast(2) + (macAddressLastByteToInt + 1).rem(256).toString(radix = 16).padStart(2, '0').uppercase(Locale.ROOT)
        }
    }

    override fun connect(macAddress: String?, reconnecting: Boolean): Boolean {
        // The DFU device is reached under the MAC address with its last byte incremented by one
        return super.connect(incrementMacAddressByOne(macAddress), reconnecting)
    }
}
