/*
 * Routes GATT data from Fendebex devices by service UUID. Device Information Service values are
 * decoded as UTF-8 text, validated per characteristic and stored on the matching SbDevice, while
 * Battery Service data is accepted and left unparsed. Each known Device Information characteristic
 * ends in one call to GattManager.onProductDataFromDisSucceeded or onProductDataFromDisFailed,
 * tagged with its DeviceInformationServiceProperties value.
 */
package com.fendebex.bluetooth.gatt.framers

import com.fendebex.bluetooth.bledevices.profile.DeviceInformationServiceProperties
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile.BatteryService
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile.DeviceInformationService
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.bluetooth.gatt.utils.DeviceInformationUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.toUtf8String
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.constants.SbDeviceType

import java.util.UUID

/**
 * Parses the Device Information Service data received from Fendebex devices.
 */
class GattSbDeviceFramer(private val gattManager: GattManager) {

    val TAG = this.javaClass.simpleName

    /**
     * The device lookup runs before the null checks. Data is dropped unless the address, data,
     * characteristic UUID and a known device are all present. A null serviceUuid falls to the else
     * branch and is logged as an unknown service.
     */
    fun parseData(macAddress: String?, data: ByteArray?, serviceUuid: UUID?, characteristicUuid: UUID?) {
        val device = gattManager.getDevice(macAddress.orEmpty())
        if (macAddress != null && data != null && characteristicUuid != null && device != null) {

            when (serviceUuid) {

                BatteryService.uuid -> {
                    // not parsed here
                }

                DeviceInformationService.uuid -> {
                    parseProductDataFromDis(data, characteristicUuid, device)
                }

                else -> SbLog.loge(TAG, "Received package from unknown service: $serviceUuid")
            }
        }
    }

    private fun parseProductDataFromDis(
        data: ByteArray,
        characteristicUuid: UUID,
        device: SbDevice
    ) {

        // Decoded once and shared by every branch; the validators decide whether the text is
        // accepted.
        val dataAsString = data.toUtf8String()

        // The device type from the BleDevice comes first, and only an UNKNOWN_DEVICE result falls
        // back to the SbDevice's own type. When getBleDevice returns null, deviceType stays null,
        // skips the fallback, and reaches the model and software-revision checks as null.
        val bleDevice = gattManager.getBleDevice(device.macAddress)
        var deviceType = (bleDevice?.sbDeviceType())
        if (deviceType == SbDeviceType.UNKNOWN_DEVICE) {
            deviceType = gattManager.getDevice(device.macAddress)?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE
        }

        // An unrecognised characteristic only logs an error and reports neither success nor
        // failure to GattManager.
        when (characteristicUuid) {

            DeviceInformationService.Manufacturer.uuid -> {

                // This check ignores the device type, unlike the model and software-revision
                // checks.
                if (DeviceInformationUtils.isValidManufacturer(dataAsString)) {
                    SbLog.log(TAG, "Received DIS notification: Manufacturer")
                    device.productManufacturer = dataAsString
                    gattManager.onProductDataFromDisSucceeded(
                        device.macAddress,
                        DeviceInformationServiceProperties.MANUFACTURER
                    )
                } else {
                    gattManager.onProductDataFromDisFailed(
                        device.macAddress,
                        DeviceInformationServiceProperties.MANUFACTURER
                    )
                }
            }

            DeviceInformationService.Model.uuid -> {

                if (DeviceInformationUtils.isValidModel(deviceType, dataAsString)) {
                    SbLog.log(TAG, "Received DIS notification: Model")
                    device.productModelNumber = dataAsString
                    gattManager.onProductDataFromDisSucceeded(
                        device.macAddress,
                        DeviceInformationServiceProperties.DEVICE_MODEL
                    )
                } else {
                    gattManager.onProductDataFromDisFailed(
                        device.macAddress,
                        DeviceInformationServiceProperties.DEVICE_MODEL
                    )
                }
            }

            DeviceInformationService.FirmwareRevision.uuid -> {

                // Firmware and hardware revisions are checked only with
                // VersionUtils.isValidVersionByItsLength before SemanticVersion parses them.
                if (VersionUtils.isValidVersionByItsLength(dataAsString)) {
                    SbLog.log(TAG, "Received DIS notification: Firmware Revision")
                    device.firmwareRevision = SemanticVersion(dataAsString)
                    gattManager.onProductDataFromDisSucceeded(
                        device.macAddress,
                        DeviceInformationServiceProperties.FIRMWARE_REVISION
                    )
                } else {
                    gattManager.onProductDataFromDisFailed(
                        device.macAddress,
                        DeviceInformationServiceProperties.FIRMWARE_REVISION
                    )
                }
            }

            DeviceInformationService.HardwareRevision.uuid -> {

                if (VersionUtils.isValidVersionByItsLength(dataAsString)) {
                    SbLog.log(TAG, "Received DIS notification: Hardware Revision")
                    // GattPulseFramer reads this value through isRevisionTwoOrHigher when it
                    // handles accent colours.
                    device.hardwareRevision = SemanticVersion(dataAsString)
                    gattManager.onProductDataFromDisSucceeded(
                        device.macAddress,
                        DeviceInformationServiceProperties.HARDWARE_REVISION
                    )
                } else {
                    gattManager.onProductDataFromDisFailed(
                        device.macAddress,
                        DeviceInformationServiceProperties.HARDWARE_REVISION
                    )
                }
            }

            DeviceInformationService.SoftwareRevision.uuid -> {

                if (DeviceInformationUtils.isValidSoftwareRevision(deviceType, dataAsString)) {
                    SbLog.log(TAG, "Received DIS notification: Software Revision")
                    device.softwareRevision = SemanticVersion(dataAsString)
                    gattManager.onProductDataFromDisSucceeded(
                        device.macAddress,
                        DeviceInformationServiceProperties.SOFTWARE_REVISION
                    )
                } else {
                    gattManager.onProductDataFromDisFailed(
                        device.macAddress,
                        DeviceInformationServiceProperties.SOFTWARE_REVISION
                    )
                }
            }

            else -> SbLog.loge(
                TAG,
                "Received package from unknown DIS characteristic: $characteristicUuid"
            )
        }
    }
}
