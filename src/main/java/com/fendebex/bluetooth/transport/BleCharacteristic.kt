/*
 * Names a GATT characteristic by its service and characteristic UUIDs, compared by value.
 */
package com.fendebex.bluetooth.transport

import java.util.UUID

data class BleCharacteristic(
    val serviceUuid: UUID,
    val characteristicUuid: UUID
)
