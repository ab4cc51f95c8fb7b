/*
 * Holds the standard Device Information and Battery services that several device profiles share.
 * Each service and characteristic is a plain nested object with a name, a tag and a UUID made from
 * a 16-bit number through toUuid. These objects implement no profile interface, so callers read
 * members directly, for example DeviceInformationService.Model.uuid.
 */
package com.fendebex.bluetooth.bledevices.profile

import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
import com.fendebex.bluetooth.gatt.utils.toUuid
import java.util.UUID

/**
 * A class that contains shared Bluetooth profiles between different [SbBleDevice]s.
 *
 */
object SbDeviceCommonProfile {

    /**
     * The Device Information service.
     *
     */
    object DeviceInformationService {

        /**
         * Names and tags can be const because they are Strings, while each uuid must be a plain
         * val because a UUID object cannot be a compile-time constant.
         */
        const val name = "Device Information Service"
        val uuid: UUID = 0x180A.toUuid()
        const val tag = "Pulse"

        object SysId {

            const val name = "SysId"
            val uuid: UUID = 0x2A23.toUuid()
        }

        object Model {

            const val name = "Model"
            val uuid: UUID = 0x2A24.toUuid()
        }

        object FirmwareRevision {

            const val name = "FirmwareRevision"
            val uuid: UUID = 0x2A26.toUuid()
        }

        object Manufacturer {

            const val name = "Manufacturer"
            val uuid: UUID = 0x2A29.toUuid()
            @Suppress("unused")
            const val value = "ExampleMaker"
        }

        object SerialNumber {

            const val name = "SerialNumber"
            val uuid: UUID = 0x2A25.toUuid()
        }

        object HardwareRevision {

            const val name = "HardwareRevision"
            val uuid: UUID = 0x2A27.toUuid()
        }

        object SoftwareRevision {

            const val name = "SoftwareRevision"
            val uuid: UUID = 0x2A28.toUuid()
        }

        object IEEEReg {

            const val name = "IEEEReg"
            val uuid: UUID = 0x2A2A.toUuid()
        }

        object PNPId {

            const val name = "PNPId"
            val uuid: UUID = 0x2A50.toUuid()
        }

        object DeviceName {

            const val name = "DeviceName"
            val uuid: UUID = 0x2A00.toUuid()
        }
    }

    /**
     * The Battery service.
     *
     */
    object BatteryService {

        const val name = "Battery Service"
        val uuid: UUID = 0x180F.toUuid()
        const val tag = "Pulse"

        object Level {

            const val name = "Level"
            val uuid: UUID = 0x2A19.toUuid()
            /**
             * Pairs BatteryService.uuid with Level's own uuid. Kotlin initializes object
             * properties in declaration order, so uuid above is already set when this runs; moving
             * notify above uuid would make this.uuid read null.
             */
            val notify = BleNotify(
                serviceUuid = BatteryService.uuid,
                characteristicUuid = this.uuid
            )
        }
    }
}
