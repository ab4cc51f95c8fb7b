/*
 * Checks Device Information Service values read from a device against the values expected for its
 * SbDeviceType, logging each rejection. It also picks which DIS property to read next.
 * getNextDisPropertyToRead walks the SbDevice fields in a fixed order and names the first one
 * still holding its unread placeholder. Calling it after each read therefore steps through
 * manufacturer, model, firmware, hardware and software revision until it returns NO_PROPERTY. The
 * three validity checks are independent and share only TAG for logging.
 */
package com.fendebex.bluetooth.gatt.utils

import com.fendebex.bluetooth.bledevices.profile.DeviceInformationServiceProperties
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.VersionUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.constants.SbDeviceType

object DeviceInformationUtils {

    private val TAG = this::class.java.simpleName

    fun isValidManufacturer(
        manufacturerString: String
    ): Boolean {
        // Exact, case-sensitive match, so any other spelling or an empty string is rejected.
        val isValid = manufacturerString == "Fendebex"

        when {
            !isValid -> SbLog.log(TAG, "Invalid Manufacturer: $manufacturerString")
        }

        return isValid
    }

    fun isValidModel(
        sbDeviceType: SbDeviceType?,
        modelVersionString: String
    ): Boolean {
        // A null or unlisted type falls to else and is rejected, so a model string never passes
        // without a known type; for example, CORE2_DEVICE with "P01" gives false.
        val isValid = when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                (modelVersionString == "P01"
                    || modelVersionString == "P0"
                    || modelVersionString == "Pulse v1")
            }
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> {
                modelVersionString == "P02"
            }
            SbDeviceType.UNKNOWN_DEVICE -> false
            else -> false
        }

        when {
            !isValid -> SbLog.loge(TAG, "Invalid Model: $modelVersionString")
        }

        return isValid
    }

    fun isValidSoftwareRevision(
        sbDeviceType: SbDeviceType?,
        softwareRevisionString: String
    ): Boolean {
        val currentSoftwareRevision = SemanticVersion(softwareRevisionString)
        // The length check gates the comparison: a revision that fails it is rejected for every
        // type without comparing versions.
        var isValid = VersionUtils.isValidVersionByItsLength(softwareRevisionString)

        isValid = when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                if (isValid) {
                    val minimumValidSoftwareRevision = SemanticVersion("4.0.0")
                    isValid && minimumValidSoftwareRevision >= currentSoftwareRevision
                } else {
                    false
                }
            }
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> {
                if (isValid) {
                    val minimumValidSoftwareRevision = SemanticVersion("2.0.0")
                    isValid && minimumValidSoftwareRevision >= currentSoftwareRevision
                } else {
                    false
                }
            }
            SbDeviceType.UNKNOWN_DEVICE -> false
            else -> false
        }

        when {
            !isValid -> SbLog.loge(TAG, "Invalid Software Revision: $currentSoftwareRevision")
        }

        return isValid
    }

    fun getNextDisPropertyToRead(sbDevice: SbDevice): DeviceInformationServiceProperties {
        // Properties not read yet still hold these placeholder values
        val placeholderVersion = SemanticVersion("0.0.0")
        // The order of the branches sets the read order; for example, with the manufacturer read
        // but the model still "Invalid", this yields DEVICE_MODEL even if all revisions are also
        // unread.
        return when {
            sbDevice.productManufacturer == "Invalid" -> {
                DeviceInformationServiceProperties.MANUFACTURER
            }
            sbDevice.productModelNumber == "Invalid" -> {
                DeviceInformationServiceProperties.DEVICE_MODEL
            }
            sbDevice.firmwareRevision == placeholderVersion -> {
                DeviceInformationServiceProperties.FIRMWARE_REVISION
            }
            sbDevice.hardwareRevision == placeholderVersion -> {
                DeviceInformationServiceProperties.HARDWARE_REVISION
            }
            sbDevice.softwareRevision == placeholderVersion -> {
                DeviceInformationServiceProperties.SOFTWARE_REVISION
            }
            else -> {
                // Reached only once all five fields hold read values.
                DeviceInformationServiceProperties.NO_PROPERTY
            }
        }
    }
}
