/*
 * Keeps an in-memory registry of devices keyed by MAC address and answers questions about their
 * connection state and capabilities. Devices reach the main map in three ways: loaded records
 * through initializeDevicesIfNeeded, a scanned type through initializeDeviceIfNeeded, or directly
 * through setDeviceToMemory, which alone also adds them to newSync. updateStatus changes a stored
 * device's connection state, and a change to 0 drops it from newSync while it stays in the main
 * map. The active and connected views are rebuilt from the main map on each call.
 * deviceSupportsFeature turns a numeric transaction identifier into a type check on the stored
 * device.
 */
package com.fendebex.bluetooth.gatt

import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.ChargeableDevice
import com.fendebex.devices.arch.ConfigurableDevice
import com.fendebex.devices.arch.ConnectableDevice
import com.fendebex.devices.arch.MetronomeDevice
import com.fendebex.devices.arch.MidiDevice
import com.fendebex.devices.arch.NameableDevice
import com.fendebex.devices.arch.NotifyableDevice
import com.fendebex.devices.arch.PushNotificationDevice
import com.fendebex.devices.arch.ReadRespondingDevice
import com.fendebex.devices.arch.TunerDevice
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.SbDeviceType

class SbDevicesManager {

    private val TAG = this.javaClass.simpleName

    // Devices that support the new sync.
    val newSync: HashMap<String, SbDevice> = HashMap()

    val scanned: HashMap<String, SbDevice> = HashMap()

    /**
     * getToPlay returns this list itself, so callers share and change this same instance.
     */
    private val playList: ArrayList<String> = ArrayList()
    /**
     * getToPowerOff also returns this list itself, not a copy.
     */
    internal val toPowerOff: ArrayList<String> = ArrayList()
    val toDisconnect: ArrayList<String> = ArrayList()
    /**
     * Main store, keyed by the exact MAC string. Lookups are case-sensitive, so
     * findCanonicalMacAddress adds a case-insensitive fallback.
     */
    private val deviceList: HashMap<String, SbDevice> = HashMap()

    val intentionallyDisconnected: ArrayList<String> = ArrayList()
    val notRecognized: ArrayList<String> = ArrayList()

    /**
     * Counts every stored device, connected or not, including devices dropped from newSync after a
     * state change.
     */
    val devicesCount: Int
        get() = deviceList.size

    /**
     * Example: with the key "AA:BB" stored, a request for "aa:bb" misses the exact check and
     * returns "AA:BB"; a request that matches no key returns null. If several keys differ only in
     * case, the result depends on HashMap iteration order.
     */
    fun findCanonicalMacAddress(requestedMac: String): String? {
        if (deviceList.containsKey(requestedMac)) {
            // exact canonical mac address
            return requestedMac
        }
        // fallback to allowing for case insensitive equivalency.
        return deviceList.keys.firstOrNull { it.equals(requestedMac, ignoreCase = true) }
    }

    fun initializeDeviceIfNeeded(
        name: String?,
        macAddress: String,
        sbDeviceType: SbDeviceType,
        isInRecoveryMode: Boolean
    ) {
        // An existing device is kept unless its name is the literal "NULL". In that case it is
        // rebuilt below and replaced, going into the main map only, not newSync.
        getDevice(macAddress)?.let {
            if (it.name != "NULL") {
                return
            }
        }
        // A null name falls back to a default for each type; for example, CORE2_DEVICE with a null
        // name becomes "Core 2".
        val device = when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                PulseDevice(macAddress, name ?: "Pulse")
            }
            SbDeviceType.CORE_DEVICE -> {
                CoreDevice(macAddress, name ?: "Core", CoreProductIdentifier.CORE, isInRecoveryMode)
            }
            SbDeviceType.CORE2_DEVICE -> {
                CoreDevice(macAddress, name ?: "Core 2", CoreProductIdentifier.CORE2, isInRecoveryMode)
            }
            SbDeviceType.SPARK_DEVICE -> {
                CoreDevice(macAddress, name ?: "Spark", CoreProductIdentifier.SPARK, isInRecoveryMode)
            }
            // Nothing is stored here, so an earlier "NULL"-named entry stays as it was.
            SbDeviceType.UNKNOWN_DEVICE -> {
                SbLog.logw(TAG, "Can't initialize device with UNKNOWN_TYPE: $macAddress")
                return
            }
        }

        set(device)
    }

    fun getActive(): HashMap<String, SbDevice> {
        val activeDevices: HashMap<String, SbDevice> = HashMap()
        // Any state other than 0 counts, so devices in intermediate states appear here but not in
        // getConnected.
        for ((key, value) in deviceList) {
            // 0 = disconnected
            if (value.connectionState != 0) {
                activeDevices[key] = value
            }
        }
        return activeDevices
    }

    /**
     * Filtering out states that are not 4 keeps exactly state 4. For example, {A:4, B:2, C:0}
     * yields only A. Each call returns a new HashMap.
     */
    fun getConnected(): HashMap<String, SbDevice> {
        // 4 = connected
        return deviceList.filterNot { it.value.connectionState != 4 }
            .toMap(HashMap())
    }

    /**
     * Returns the MAC only when exactly one connected device is a CoreDevice. With none, or with
     * two or more, it returns null.
     */
    fun getSingleConnectedCoreMacAddress(): String? {
        return with(getConnected().filter { it.value is CoreDevice }) {
            takeIf { it.size == 1 }?.keys?.first()
        }
    }

    fun getToPlay(): ArrayList<String> {
        return playList
    }

    fun getToPowerOff(): ArrayList<String> {
        return toPowerOff
    }

    /**
     * Each call builds a new array, so later changes to newSync don't affect it.
     */
    fun getAllNewSyncDevices(): Array<SbDevice> {
        return newSync.values.toTypedArray()
    }

    fun getDevice(macAddress: String): SbDevice? {
        return deviceList[macAddress]
    }

    /**
     * Entries with an empty MAC, or with one already stored, are skipped, so loaded records never
     * overwrite in-memory devices. Added devices go only into the main map, not newSync.
     */
    fun initializeDevicesIfNeeded(loadedDevices: ArrayList<SbDevice>) {
        var initializedCounter = 0
        for (device in loadedDevices) {
            val macAddress = device.macAddress
            if (macAddress.length > 0
                && getDevice(macAddress) == null
            ) {
                set(device)
                initializedCounter += 1
            }
        }
        if (initializedCounter > 0) {
            SbLog.log(TAG, "🚚 Loaded $initializedCounter SbDevices from local data base into memory (bluetooth module)")
        }
    }

    /**
     * Only the two maps change; the MAC stays in any address list such as playList or
     * toDisconnect.
     */
    fun remove(macAddress: String) {
        deviceList.remove(macAddress)
        newSync.remove(macAddress)
    }

    private fun set(device: SbDevice) {
        deviceList[device.macAddress] = device
    }

    /**
     * An INVALID variant is logged, but the device is still stored, overwriting any entry with the
     * same MAC. newSync only gains entries here, so an earlier newSync entry remains even if the
     * new device's supportsNewSync is false.
     */
    fun setDeviceToMemory(device: SbDevice) {
        if (device is CoreDevice && device.productVariant == CoreProductVariant.INVALID) {
            SbLog.loge(TAG, "Please don't add devices to the SbDevicesManager without a product variant")
        }
        set(device)
        if (device.supportsNewSync) {
            this.newSync[device.macAddress] = device
        }
    }

    /**
     * Removes the device from the new sync list once it gets disconnected.
     *
     * @param macAddress Mac address of the device whose state changed.
     * @param state The new connection state.
     */
    private fun setStateActions(macAddress: String, state: Int) {
        // Other states leave newSync untouched; a device only comes back into it through
        // setDeviceToMemory.
        if (state == 0) {
            newSync.remove(macAddress)
        }
    }

    /**
     * Set the device current connection status if the device is on the deviceList.
     *
     * @param macAddress The device MAC address.
     * @param state The connection status you want to set.
     * @return Boolean True if status was set, false if device not found on the deviceList or if the device already is in that status.
     */
    fun updateStatus(macAddress: String, state: Int): Boolean {
        val targetDevice = getDevice(macAddress)
        return if (targetDevice != null) {
            SbLog.logi(TAG, "updateStats() called (device: $macAddress, state: ${state})")
            // Example: a device at 4 updated to 0 changes state, leaves newSync and returns true.
            // A second update to 0 returns false without a warning, while repeating 4 logs one.
            if (targetDevice.connectionState != state) {
                targetDevice.connectionState = state
                setStateActions(macAddress, state)
                true
            } else {
                if (state != 0) {
                    SbLog.logw(TAG, "Can't set a state that is already set (device: $macAddress, $state)")
                }
                false
            }
        } else {
            SbLog.logw(TAG, "Can't set state for null device: $macAddress, state: ${state}")
            false
        }
    }

    fun deviceSupportsFeature(macAddress: String, bleIdentifier: Int): Boolean {
        // The lookup is exact, so a MAC that differs only in case is treated as a null device;
        // passing the result of findCanonicalMacAddress avoids that.
        val device = getDevice(macAddress)
        if (device == null) {
            SbLog.loge("Null device can not perform requested BleTransaction: $macAddress, $bleIdentifier")
            return false
        }
        // Maps each BLE transaction identifier to the device capability it requires.
        return when (bleIdentifier) {
            // Each branch is an is-check on the runtime type, so a device that implements several
            // interfaces passes several groups. For example, a MidiDevice that is not a
            // MetronomeDevice passes 7 and 31 but not 1.
            1, 2, 22, 24, 26, 175, 191, 207 -> device is MetronomeDevice
            4 -> device is ConnectableDevice
            5 -> device is NotifyableDevice
            7, 31 -> {
                device is MetronomeDevice || device is MidiDevice
            }
            13 -> device is ChargeableDevice
            // 15 and 255 return true for any stored device.
            15 -> true
            47, 95 -> device is ClassicSyncDevice
            159 -> {
                device is NameableDevice
            }
            223 -> {
                device is ConfigurableDevice
            }
            239 -> device is ReadRespondingDevice
            240 -> {
                device is PulseDevice
            }
            241 -> device is FendebexSyncDevice
            242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 254, 258, 259, 260, 261, 262 -> {
                device is CoreDevice
            }
            253 -> device is FendebexSyncDevice
            255 -> true
            256 -> device is TunerDevice
            257 -> device is PushNotificationDevice
            else -> {
                // Unlisted identifiers are logged and return false, so a new identifier must be
                // added to a branch before any device reports support for it.
                SbLog.loge("Device doesn't support BLE transaction: $macAddress,$bleIdentifier")
                SbLog.log("If nothing was matched or succeeded, return false.")
                false
            }
        }
    }

    companion object {
        // Feature identifiers are the BLE transaction identifiers checked in deviceSupportsFeature.
        const val SB_BLE_FEATURE_SYNC_ANIMATION = 47
        /**
         * So the 259 constant is supported only by a CoreDevice, and the 47 constant only by a
         * ClassicSyncDevice.
         */
        const val SB_BLE_FEATURE_SPOTIFY = 259
    }
}
