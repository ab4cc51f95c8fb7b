/*
 * Holds names and full UUIDs for a DFU service, its characteristic and the client characteristic
 * configuration descriptor, and maps a UUID back to a name.
 */
package com.fendebex.bluetooth.bledevices.profile

import com.fendebex.bluetooth.gatt.utils.toUuid
import java.util.UUID

object PulseDfuProfile {

    /**
     * Matches by UUID equality. ClientCharacteristicConfig is not listed, so its UUID yields
     * "Unknown".
     */
    fun getNameFromUuid(uuid: UUID): String = when (uuid) {
        DfuService.uuid -> DfuService.name
        DfuCharacteristic.uuid -> DfuCharacteristic.name
        else -> "Unknown"
    }

    object DfuService {
        const val name = "DFU Service"
        val uuid = "00060000-f8ce-11e4-abf4-0002a5d5c51b".toUuid()
    }

    object ClientCharacteristicConfig {
        const val name = "Client Characteristic Config"
        val uuid = "00002902-0000-1000-8000-00805f9b34fb".toUuid()
    }

    object DfuCharacteristic {
        const val name = "DFU Characteristic"
        val uuid = "00060001-f8ce-11e4-abf4-0002a5d5c51b".toUuid()
    }
}
