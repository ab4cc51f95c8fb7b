/*
 * Declares read requests: per-address reads of battery, charger, settings and metronome data, and
 * per-BleDevice reads of Device Information Service properties, including a read by UUID. It also
 * declares callbacks for when one or all of those properties arrive. Two generic reads take a
 * transaction id, and one of them is gated on feature support.
 */
package com.fendebex.bluetooth.gatt.contracts.arch

import com.cyritro.sweetblue.BleDevice
import com.fendebex.bluetooth.bledevices.profile.DeviceInformationServiceProperties
import com.fendebex.devices.SbDevice

import java.util.UUID

interface GattReaderContract {
    fun readBatteryLevel(macAddress: String)

    fun readChargerState(macAddress: String)

    fun readUserInstallationId(macAddress: String)

    fun readDeviceSettings(macAddress: String)

    fun readMetronomeSettings(macAddress: String)

    fun readAllSettingsDataFromDevice(device: SbDevice)

    fun readFirmwareRevision(device: BleDevice)

    fun readHardwareRevision(device: BleDevice)

    fun readManufacturerName(device: BleDevice)

    fun readMetronomeConfiguration(macAddress: String)

    fun readNextMissingDisProperty(droid: BleDevice)

    fun readModelNumber(device: BleDevice)

    fun readProductDataFromDis(bleDevice: BleDevice, uuid: UUID)

    fun readSoftwareRevision(device: BleDevice)

    /**
     * Has the same signature as in GattConnectorContract, so GattManagerContract, which extends
     * both, has a single member that one implementation satisfies.
     */
    fun onProductDataFromDisSucceeded(deviceAddress: String, property: DeviceInformationServiceProperties)

    fun readFromDeviceIfFeatureIsSupported(macAddress: String, transactionId: Int)

    fun readFromDevice(macAddress: String, transactionId: Int)

    fun onAllProductDataFromDisSucceeded(deviceAddress: String)

    fun startReadingFromDis(droid: BleDevice)
}
