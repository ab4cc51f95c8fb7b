/*
 * Extends BaseBluetoothManager.BleScanner with connection lifecycle operations, mostly keyed by
 * address. These cover starting connections with timeouts, initializing connected devices, reading
 * product data from the Device Information Service, refreshing the GATT database, handling battery
 * levels, and powering off or disconnecting one or all devices.
 */
package com.fendebex.bluetooth.gatt.contracts.arch

import com.cyritro.sweetblue.BleDevice
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.bledevices.profile.DeviceInformationServiceProperties
import com.fendebex.devices.SbDevice

interface GattConnectorContract : BaseBluetoothManager.BleScanner {

    fun onDeviceInitPackagesSent(device: SbDevice)

    fun onDeviceConnectedAndBondedInitializeIt(bleDevice: BleDevice?)

    fun powerOff(address: String)

    fun startConnectionAndSetupTimeout(address: String, isSmartReconnection: Boolean)

    fun startDiscoveryTimeout(address: String)

    fun startConnectingToDevice(address: String, isReconnect: Boolean)

    fun onProductDataFromDisSucceeded(deviceAddress: String, property: DeviceInformationServiceProperties)

    fun onProductDataFromDisFailed(deviceAddress: String, property: DeviceInformationServiceProperties)

    fun finishDeviceSetupIfNeeded(macAddress: String)

    fun powerOffAll()

    fun processNewBatteryValue(deviceAddress: String, newBatteryLevel: Int)

    /**
     * Both device arguments are nullable, so implementations must handle either being absent
     * before producing the Boolean result.
     */
    fun refreshGattDatabaseIfNeeded(sbDevice: SbDevice?, bleDevice: BleDevice?): Boolean

    fun disconnectAll()
}
